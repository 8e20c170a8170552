/*
 * Static helpers that read the given context's current display metrics, so each value follows
 * whatever resources that context carries at call time.
 */
package com.tapsdk.tapad.group.adapter;

import android.content.Context;
import android.util.DisplayMetrics;

/** Screen sizes and dp conversion for adapters that size network views. */
public final class AdapterViewSupport {
    private AdapterViewSupport() {
    }

    public static int screenWidthPx(Context context) {
        return context.getResources().getDisplayMetrics().widthPixels;
    }

    public static int screenHeightPx(Context context) {
        return context.getResources().getDisplayMetrics().heightPixels;
    }

    public static float screenWidthDp(Context context) {
        return pxToDp(context, screenWidthPx(context));
    }

    /**
     * Divides the pixel count by the display density: for example, 1080 px at density 3.0 gives
     * 360 dp. A density of zero or below returns px unchanged instead of dividing.
     */
    public static float pxToDp(Context context, int px) {
        DisplayMetrics metrics = context.getResources().getDisplayMetrics();
        return metrics.density <= 0 ? px : px / metrics.density;
    }
}
