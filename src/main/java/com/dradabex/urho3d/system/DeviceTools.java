/*
 * Computes how far a display cutout reaches in from each screen edge, as a left, top, right,
 * bottom array. On API 28 and above, getDisplayCutoutInsetsWithPO reads the cutout safe insets
 * from the decor view's root window insets. On API 26 exactly, a device-specific
 * MiniAppRuntimeHelper gives one inset value. That helper is chosen by manufacturer or system
 * property and kept on a lazily created singleton. The value is cached in a static field and
 * placed on the edge named by the orientation. Any other API level gets all zeros.
 */
package com.dradabex.urho3d.system;

import android.app.Activity;
import android.graphics.Rect;
import android.os.Build;
import android.text.TextUtils;
import android.view.DisplayCutout;
import android.view.Window;
import android.view.WindowInsets;

import unnamed.MiniAppRuntimeHelper;
import unnamed.NotchHeightProvider;

/**
 * 设备尺寸获取 提供平台操作公用类
 */
public class DeviceTools {

    public static final int sdkInt = android.os.Build.VERSION.SDK_INT;

    public MiniAppRuntimeHelper insetProvider;

    /**
     * -1 means not yet computed. Once set on API 26, the value is reused for every later call,
     * whatever the activity or orientation.
     */
    public static int cachedInset = -1;

    public static DeviceTools instance;

    /**
     * 安全显示域（非刘海屏高度值）
     */
    public static int[] getSafeInsets(Activity activity, int orientation) {
        // Index order is left, top, right, bottom. Any index not assigned below stays 0.
        int[] insets = {0, 0, 0, 0};
        // P 是指Android 9.0
        int PLATFORM_VERSION_CODES = sdkInt;
        if (PLATFORM_VERSION_CODES >= Build.VERSION_CODES.P) {
            WindowInsets p_insets = activity.getWindow().getDecorView().getRootWindowInsets();
            // getRootWindowInsets returns null while the view is not attached, and then no inset
            // is reported.
            Rect rect = p_insets == null ? new Rect(0, 0, 0, 0) : getDisplayCutoutInsetsWithPO(p_insets);
            insets[0] = rect.left;
            insets[1] = rect.top;
            insets[2] = rect.right;
            insets[3] = rect.bottom;
        } else if (PLATFORM_VERSION_CODES == Build.VERSION_CODES.O) {
            Window window = activity.getWindow();
            if (cachedInset == -1) {
                // Creates the singleton under a class lock and checks again inside the lock, so
                // two threads cannot both assign it.
                if (instance == null) {
                    synchronized (DeviceTools.class) {
                        if (instance == null) {
                            instance = new DeviceTools();
                        }
                    }
                }
                MiniAppRuntimeHelper provider = instance.insetProvider;
                // The first matching check picks the provider, in this order. The MIUI and vivo
                // checks read system properties rather than the manufacturer string.
                if (provider == null) {
                    String manufacturer = Build.MANUFACTURER;
                    if (!TextUtils.isEmpty(manufacturer) && manufacturer.contains("HUAWEI")) {
                        provider = new NotchHeightProvider(0);
                    } else if (!TextUtils.isEmpty(MiniAppRuntimeHelper.getSystemProperty("ro.miui.ui.version.name"))) {
                        provider = new NotchHeightProvider(1);
                    } else if ("oppo".equalsIgnoreCase(manufacturer)) {
                        provider = new NotchHeightProvider(2);
                    } else if ("samsung".equalsIgnoreCase(manufacturer)) {
                        provider = new NotchHeightProvider(3);
                    } else if (!TextUtils.isEmpty(MiniAppRuntimeHelper.getSystemProperty("ro.vivo.os.name"))) {
                        provider = new NotchHeightProvider(4);
                    } else {
                        provider = new MiniAppRuntimeHelper(29);
                    }
                    instance.insetProvider = provider;
                }
                cachedInset = provider.defaultInset(window.getContext());
            }
            // Only one edge receives the inset: orientation 0 sets top, 1 sets left, 2 sets bottom
            // and 3 sets right. Any other value leaves all four at 0.
            int height = cachedInset;
            if (orientation == 0) {
                insets[1] = height;
            } else if (orientation == 1) {
                insets[0] = height;
            } else if (orientation == 2) {
                insets[3] = height;
            } else if (orientation == 3) {
                insets[2] = height;
            }
        }
        return insets;
    }

    private static Rect getDisplayCutoutInsetsWithPO(WindowInsets insets) {
        DisplayCutout displayCutout = insets.getDisplayCutout();
        // A missing cutout or bounding-rect list yields a zero rect rather than null, so the
        // caller can read its fields without a check.
        if (displayCutout == null || displayCutout.getBoundingRects() == null) {
            return new Rect(0, 0, 0, 0);
        } else {
            return new Rect(displayCutout.getSafeInsetLeft(),
                    displayCutout.getSafeInsetTop(),
                    displayCutout.getSafeInsetRight(),
                    displayCutout.getSafeInsetBottom());
        }
    }

}
