package com.tapsdk.tapad.internal.utils;

import android.content.Context;
import android.provider.Settings;

/** Whether the device is in a developer state: developer options or USB debugging switched on. */
public final class DeviceStateChecker {
    private DeviceStateChecker() {
    }

    public static boolean check(Context context) {
        return Settings.Global.getInt(context.getContentResolver(), Settings.Global.DEVELOPMENT_SETTINGS_ENABLED, 0) != 0
                || Settings.Global.getInt(context.getContentResolver(), Settings.Global.ADB_ENABLED, 0) != 0;
    }
}
