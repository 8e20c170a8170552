package com.tapsdk.tapad;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

import com.tapsdk.tapad.internal.runtime.RuntimeState;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** The ad network's entry: its per-context ad natives and the runtime permissions its ads use. */
public final class TapAdManager {
    private static final TapAdManager INSTANCE = new TapAdManager();

    private TapAdManager() {
    }

    /**
     * Starts the network with the config TapTapADNManagerHolder builds from the adapter's: accepted
     * (true) with a context and a media id. Its ads keep no state of their own (createAdNative), so
     * nothing else is set up.
     */
    public static boolean init(Context context, TapAdConfig config) {
        return context != null && config != null && config.mediaId > 0L;
    }

    public static TapAdManager get() {
        return INSTANCE;
    }

    /** An ad native for the context; it holds nothing of its own, so disposing it frees nothing. */
    public TapAdNative createAdNative(Context context) {
        return () -> {
        };
    }

    /**
     * Asks for the phone-state permission, and with includeLocation the location permission, as
     * far as the privacy controller allows them and the app declares and lacks them. Only an
     * Activity can ask; other contexts ask nothing.
     */
    public void requestPermissionIfNecessary(Context context, boolean includeLocation) {
        if (!(context instanceof Activity)) {
            return;
        }
        TapAdCustomController controller = RuntimeState.privacyController;
        if (controller == null) {
            return;
        }
        List<String> wanted = new ArrayList<>();
        if (controller.isCanUsePhoneState()) {
            wanted.add(Manifest.permission.READ_PHONE_STATE);
        }
        if (includeLocation && controller.isCanUseLocation()) {
            wanted.add(Manifest.permission.ACCESS_COARSE_LOCATION);
            wanted.add(Manifest.permission.ACCESS_FINE_LOCATION);
        }
        Activity activity = (Activity) context;
        List<String> missing = new ArrayList<>();
        try {
            PackageInfo info = activity.getPackageManager()
                    .getPackageInfo(activity.getPackageName(), PackageManager.GET_PERMISSIONS);
            List<String> declared = info.requestedPermissions == null
                    ? new ArrayList<>() : Arrays.asList(info.requestedPermissions);
            for (String permission : wanted) {
                if (declared.contains(permission)
                        && activity.checkSelfPermission(permission) != PackageManager.PERMISSION_GRANTED) {
                    missing.add(permission);
                }
            }
        } catch (PackageManager.NameNotFoundException ignored) {
            return;
        }
        if (!missing.isEmpty()) {
            activity.requestPermissions(missing.toArray(new String[0]), 0);
        }
    }
}
