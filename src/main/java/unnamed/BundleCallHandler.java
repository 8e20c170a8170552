/*
 * Serves calls that pass and return a Bundle, and the type given to the constructor chooses the
 * work. Type 0 returns the signed-in account id read from the live NativeBridge. Type 1 writes or
 * reads boolean flags in the DebugConfig preferences. Any other type returns a device id kept in
 * the static installId and stored under installId in the nsh-game preferences. Type 0 and the
 * default need AppContextHolder.appContext to be set first, while type 1 uses only the Context
 * passed in.
 */
package unnamed;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import kotlin.jvm.internal.Intrinsics;

public final class BundleCallHandler {

    public static final BundleCallHandler GET_USER_ID = new BundleCallHandler(0);

    public static final BundleCallHandler DEBUG_CONFIG = new BundleCallHandler(1);

    public static final BundleCallHandler GET_DEVICE_ID = new BundleCallHandler(2);

    /**
     * The shared constants use 0, 1 and 2; any value other than 0 or 1 takes the device id branch.
     */
    public final int type;

    // The device id once read or made, so the preferences are read at most until it is known.
    public static volatile String installId;

    public BundleCallHandler(int type) {
        this.type = type;
    }

    /**
     * Returns a new Bundle for type 0 and the default. For type 1 it returns a Bundle only on a
     * getConfig call that names a key, and null for every other type 1 call. Only type 1 reads
     * extras and the passed context.
     */
    public final Bundle handleCall(Context context, Bundle extras) {
        switch (type) {
            case 0:
                Bundle bundle = new Bundle();
                if (AppContextHolder.appContext == null) {
                    Intrinsics.throwUninitializedPropertyAccessException("mMainDependency");
                    // throw null raises a NullPointerException if Intrinsics.throwUninitializedPropertyAccessException returns, so no bundle is
                    // built while mMainDependency is unset.
                    throw null;
                }
                // The home page's live bridge holds the signed-in account; with none, no user id.
                java.lang.ref.WeakReference<NativeBridge> current = NativeBridge.currentInstance;
                NativeBridge host = current != null ? current.get() : null;
                SessionSnapshot session = host != null ? host.buildSession() : null;
                // The user_id key is always put. It holds null when there is no bridge, no session
                // or the session is not logged in, so a present key with a null value means no
                // user.
                bundle.putString("user_id", session != null && session.loggedIn ? session.accountId : null);
                return bundle;
            case 1:
                String method = null;
                if (extras != null) {
                    method = extras.getString("method");
                }
                String key = null;
                if (extras != null) {
                    key = extras.getString("debugType");
                }
                Boolean value = null;
                if (extras != null) {
                    // Bundle.getBoolean gives false for a missing key, so when extras is non-null
                    // value is never null, and a setConfig without configValue stores false.
                    value = extras.getBoolean("configValue");
                }
                Bundle result = null;
                // "setConfig" writes the debug flag, "getConfig" reads it back.
                if (Intrinsics.areEqual(method, "setConfig")) {
                    if (key != null && value != null) {
                        SharedPreferences prefs = null;
                        if (context != null) {
                            // Mode 0 is Context.MODE_PRIVATE.
                            prefs = context.getSharedPreferences("DebugConfig", 0);
                        }
                        if (prefs != null) {
                            SharedPreferences.Editor editor = prefs.edit().putBoolean(key, value);
                            if (editor != null) {
                                // apply() updates the in-memory preferences at once and writes to
                                // disk in the background, so a following getConfig already sees
                                // the new value.
                                editor.apply();
                            }
                        }
                    }
                } else if (Intrinsics.areEqual(method, "getConfig")) {
                    if (key != null) {
                        // When a key is given the caller always gets a Bundle. configValue is
                        // absent from it when the flag was never set, which tells an unset flag
                        // apart from one stored as false.
                        result = new Bundle();
                        SharedPreferences prefs = null;
                        if (context != null) {
                            prefs = context.getSharedPreferences("DebugConfig", 0);
                        }
                        if (prefs != null && prefs.contains(key)) {
                            SharedPreferences prefs2 = null;
                            if (context != null) {
                                prefs2 = context.getSharedPreferences("DebugConfig", 0);
                            }
                            if (prefs2 != null) {
                                result.putBoolean("configValue", prefs2.getBoolean(key, false));
                            }
                        }
                    }
                }
                return result;
            default:
                Bundle bundle3 = new Bundle();
                Context appContext = AppContextHolder.appContext;
                if (appContext == null) {
                    Intrinsics.throwUninitializedPropertyAccessException("mMainDependency");
                    throw null;
                }
                String deviceId = installId;
                if (deviceId == null) {
                    // Reuse the stored install id, or create and store a new one.
                    SharedPreferences gamePrefs = appContext.getSharedPreferences("nsh-game", 0);
                    deviceId = gamePrefs.getString("installId", null);
                    // An empty stored id counts as missing and is replaced with a new one.
                    if (deviceId != null && deviceId.length() != 0) {
                        installId = deviceId;
                    } else {
                        deviceId = MiscUtils.saveWithNewId("toString(...)");
                        // The new id is saved so that later processes read it instead of making
                        // another.
                        gamePrefs.edit().putString("installId", deviceId).apply();
                        installId = deviceId;
                    }
                }
                bundle3.putString("deviceId", deviceId);
                return bundle3;
        }
    }
}
