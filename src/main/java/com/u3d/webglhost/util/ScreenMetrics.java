package com.u3d.webglhost.util;

import android.util.DisplayMetrics;

public final class ScreenMetrics {
    private ScreenMetrics() {
    }

    public static int getScreenWidth() {
        DisplayMetrics metrics = AppContextHolder.appContext.getResources().getDisplayMetrics();
        return metrics.widthPixels;
    }

    public static int getScreenHeight() {
        DisplayMetrics metrics = AppContextHolder.appContext.getResources().getDisplayMetrics();
        return metrics.heightPixels;
    }
}
