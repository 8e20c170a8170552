/*
 * Reports whether the app currently holds several system capabilities. Notifications are checked
 * through the app-level enable switch; location, microphone, camera, Bluetooth and calendar
 * writing are checked as runtime permissions. Each answer is computed fresh on every call, and
 * nothing is cached.
 */
package com.taptap.instantgame.capability.dependency.utils;

import android.content.Context;

import androidx.annotation.NonNull;
import androidx.core.app.NotificationManagerCompat;
import androidx.core.content.ContextCompat;

/**
 * 获取当前应用是否对某些系统组件拥有权限
 */
public final class AppAuthorizeUtil {

    public static final AppAuthorizeUtil INSTANCE = new AppAuthorizeUtil();

    private AppAuthorizeUtil() {
    }

    /**
     * 是否允许发送通知
     */
    public final boolean isNotificationAuthorized(@NonNull Context context) {
        // Asks whether notifications are enabled for the app as a whole, not whether a runtime
        // permission was granted.
        return NotificationManagerCompat.from(context).areNotificationsEnabled();
    }

    /**
     * 是否允许定位
     */
    public final boolean isLocationAuthorized(@NonNull Context context) {
        // 0 is PackageManager.PERMISSION_GRANTED. Only fine location is checked, so an app granted
        // just coarse location gets false.
        return ContextCompat.checkSelfPermission(context, "android.permission.ACCESS_FINE_LOCATION") == 0;
    }

    /**
     * 是否允许录音
     */
    public final boolean isMicrophoneAuthorized(@NonNull Context context) {
        return ContextCompat.checkSelfPermission(context, "android.permission.RECORD_AUDIO") == 0;
    }

    /**
     * 是否允许相机拍摄
     */
    public final boolean isCameraAuthorized(@NonNull Context context) {
        return ContextCompat.checkSelfPermission(context, "android.permission.CAMERA") == 0;
    }

    /**
     * 是否允许蓝牙
     */
    public final boolean isBluetoothAuthorized(@NonNull Context context) {
        return ContextCompat.checkSelfPermission(context, "android.permission.BLUETOOTH") == 0;
    }

    /**
     * 是否允许同步到日历
     */
    public final boolean isPhoneCalendarAuthorized(@NonNull Context context) {
        return ContextCompat.checkSelfPermission(context, "android.permission.WRITE_CALENDAR") == 0;
    }
}
