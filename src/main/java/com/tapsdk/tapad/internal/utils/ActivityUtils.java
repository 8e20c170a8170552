package com.tapsdk.tapad.internal.utils;

import android.app.Activity;

/** Checks on the activities ads are shown over or watched in. */
public final class ActivityUtils {
    private ActivityUtils() {
    }

    public static boolean isDestroyed(Activity activity) {
        return activity.isDestroyed();
    }

    /** Null, finishing or destroyed: nothing can be shown in it or captured from it. */
    public static boolean isActivityGone(Activity activity) {
        return activity == null || activity.isFinishing() || activity.isDestroyed();
    }

    /** An activity that is going away is not watched. */
    public static boolean shouldSkip(Activity activity) {
        return isActivityGone(activity);
    }
}
