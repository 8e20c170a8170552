package com.u3d.webglhost.util;

/**
 * Game sizes are in CSS pixels; the screen's are device pixels.
 */
public final class PixelUtil {
    private PixelUtil() {
    }

    private static float density() {
        return AppContextHolder.appContext.getResources().getDisplayMetrics().density;
    }

    public static int toPx(float dp) {
        return Math.round(dp * density());
    }

    public static int toPixels(int dp) {
        return Math.round(dp * density());
    }
}
