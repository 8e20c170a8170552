/*
 * handle is the entry point. Type 0 checks the options, may open the unknown-sources settings, and
 * starts the system installer, then posts watch to mainHandler. Type 1 posts unwatch. Receivers
 * are added and removed in tasks posted to mainHandler and in onReceive, and watch unregisters
 * first, so each actionId keeps at most one receiver.
 */
package com.tapsdk.tapad.internal.runtime.install;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.Handler;
import android.provider.Settings;
import android.text.TextUtils;
import android.util.SparseArray;

import com.tapsdk.tapad.internal.TapADFileProvider;
import com.tapsdk.tapad.internal.install.InstallSupport;
import com.tapsdk.tapad.internal.runtime.DirichletRuntime;

import org.json.JSONObject;

import java.io.File;

/**
 * Installs the APKs the core downloaded. Type 0 hands options.filePath to the system installer
 * (through the SDK's file provider) and, with options.packageName, watches for that package to be
 * added: the core hears [actionId, 1] as event 1 once it is. Type 1 stops watching for actionId.
 * Returns 1 when started, 0 when this app may not install packages (the settings page is opened),
 * -1 on bad options or failure.
 */
public final class InstallHost {
    public final Context context;
    public final Handler mainHandler;
    /** Package-added receivers by the action id they report to. */
    public final SparseArray<BroadcastReceiver> receivers = new SparseArray<>();

    public InstallHost(Context context, Handler mainHandler) {
        // Keeps the application context when one exists; the NEW_TASK flags below let activities
        // start from it.
        this.context = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        this.mainHandler = mainHandler;
    }

    public int handle(int installType, int actionId, String optionsJson) {
        switch (installType) {
            case 0:
                return install(actionId, optionsJson);
            case 1:
                // Returns 1 at once. The unwatch runs later and does nothing when no receiver
                // exists for actionId.
                mainHandler.post(() -> unwatch(actionId));
                return 1;
            default:
                return -1;
        }
    }

    private int install(int actionId, String optionsJson) {
        JSONObject options;
        try {
            // Null options read as an empty object; malformed JSON returns -1.
            options = new JSONObject(optionsJson == null ? "{}" : optionsJson);
        } catch (Throwable e) {
            return -1;
        }
        // A missing filePath gives new File(""), which is not a file, so that case returns -1 too.
        File apk = new File(options.optString("filePath", ""));
        if (!apk.isFile()) {
            return -1;
        }
        // On status 0 the settings page for this package is opened, any failure to open it is
        // ignored, and 0 is returned without starting the installer.
        if (InstallSupport.status(context) == 0) {
            try {
                Intent settings = new Intent(Settings.ACTION_MANAGE_UNKNOWN_APP_SOURCES,
                        Uri.parse("package:" + context.getPackageName()));
                settings.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                context.startActivity(settings);
            } catch (Throwable ignored) {
            }
            return 0;
        }
        try {
            // The authority is the package name plus ".com.tds.ad.fileprovider". The read grant
            // lets the installer open the content URI.
            Uri uri = TapADFileProvider.getUriForFile(context, context.getPackageName() + ".com.tds.ad.fileprovider", apk);
            Intent intent = new Intent(Intent.ACTION_VIEW);
            intent.setDataAndType(uri, "application/vnd.android.package-archive");
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_GRANT_READ_URI_PERMISSION);
            context.startActivity(intent);
        } catch (Throwable e) {
            return -1;
        }
        String packageName = options.optString("packageName", "");
        // Without a package name or with a negative actionId, install still returns 1 but no event
        // will follow.
        if (!TextUtils.isEmpty(packageName) && actionId >= 0) {
            mainHandler.post(() -> watch(actionId, packageName));
        }
        return 1;
    }

    private void watch(int actionId, String packageName) {
        // Replaces any earlier receiver for the same actionId.
        unwatch(actionId);
        BroadcastReceiver receiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context c, Intent intent) {
                Uri data = intent.getData();
                // PACKAGE_ADDED arrives for every package. The scheme-specific part of
                // "package:com.example" is "com.example", and any other package is ignored.
                if (data == null || !packageName.equals(data.getSchemeSpecificPart())) {
                    return;
                }
                // Unregistering before dispatching makes the event fire at most once per watch.
                unwatch(actionId);
                DirichletRuntime.getInstance().dispatchArrayEvent(1, new int[]{actionId, 1}, packageName);
            }
        };
        IntentFilter filter = new IntentFilter(Intent.ACTION_PACKAGE_ADDED);
        filter.addDataScheme("package");
        try {
            context.registerReceiver(receiver, filter);
            // The receiver is recorded only when registration succeeded.
            receivers.put(actionId, receiver);
        } catch (Throwable ignored) {
        }
    }

    private void unwatch(int actionId) {
        BroadcastReceiver receiver = receivers.get(actionId);
        // Removing a missing key is harmless, and unregister failures are ignored.
        receivers.remove(actionId);
        if (receiver != null) {
            try {
                context.unregisterReceiver(receiver);
            } catch (Throwable ignored) {
            }
        }
    }
}
