package com.u3d.webglhost.util;

import android.content.pm.ActivityInfo;
import android.content.res.Configuration;

public final class OrientationUtil {
    private OrientationUtil() {
    }

    /**
     * Configuration.ORIENTATION_PORTRAIT (1) or ORIENTATION_LANDSCAPE (2).
     */
    public static int getOrientation() {
        return AppContextHolder.appContext.getResources().getConfiguration().orientation;
    }

    public static boolean isLandscape() {
        return getOrientation() == Configuration.ORIENTATION_LANDSCAPE;
    }

    /**
     * The current orientation as an activity's requested orientation.
     */
    public static int getCurrentOrientation() {
        return isLandscape() ? ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE : ActivityInfo.SCREEN_ORIENTATION_PORTRAIT;
    }

    /**
     * A game's "portrait", "landscape", "landscapeLeft" / "landscapeRight" or "landscapeReverse";
     * anything else leaves the orientation unspecified.
     */
    public static int toRequestedOrientation(String orientation) {
        if (orientation == null) {
            return ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED;
        }
        switch (orientation) {
            case "portrait":
                return ActivityInfo.SCREEN_ORIENTATION_PORTRAIT;
            case "landscape":
            case "landscapeLeft":
                return ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE;
            case "landscapeRight":
            case "landscapeReverse":
                return ActivityInfo.SCREEN_ORIENTATION_REVERSE_LANDSCAPE;
            default:
                return ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED;
        }
    }
}
