package com.tapsdk.tapad.internal.ionia;

import android.content.Context;
import android.util.Log;

/**
 * Applies the security-update manifest from the SDK config.
 * Format not in the first commit: reports unavailable. The signed security bundle and how it is
 * fetched and staged are not there, so an enabled manifest is only logged and nothing is staged;
 * the manager keeps its current or asset module.
 */
public final class SecurityUpdater {
    private static final String TAG = "SecurityUpdater";
    private static volatile SecurityUpdater instance;

    private SecurityUpdater() {
    }

    public static SecurityUpdater of(Context context) {
        if (instance == null) {
            synchronized (SecurityUpdater.class) {
                if (instance == null) {
                    instance = new SecurityUpdater();
                }
            }
        }
        return instance;
    }

    public void apply(UpdateManifest manifest) {
        if (manifest != null && manifest.enabled) {
            Log.w(TAG, "security update " + manifest.bundleVersion + ": bundle format unavailable");
        }
    }
}
