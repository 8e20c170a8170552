package com.tapsdk.tapad.internal.install;

import android.content.Context;
import android.os.Build;

/** Whether this app may hand a downloaded APK to the system installer. */
public final class InstallSupport {
    private InstallSupport() {
    }

    /**
     * 2 before Android 8 (no per-app install permission exists), 1 when the user lets this app
     * install packages, 0 when not (or it cannot be asked).
     */
    public static int status(Context context) {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
            return 2;
        }
        try {
            return context.getPackageManager().canRequestPackageInstalls() ? 1 : 0;
        } catch (RuntimeException unavailable) {
            return 0;
        }
    }
}
