package com.tapsdk.tapad.internal.utils;

import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Process;

/**
 * Runtime permission lookups for device info collection.
 */
public final class PermissionUtils {

    private PermissionUtils() {
    }

    /** Whether this process holds the permission now; the grant can change between calls. */
    public static boolean isGranted(Context context, String permission) {
        return context.checkPermission(permission, Process.myPid(), Process.myUid())
                == PackageManager.PERMISSION_GRANTED;
    }
}
