/*
 * Stores one flag, whether the capsule navigation auto-hides, in a private SharedPreferences file
 * and keeps a copy in a process-wide volatile cache. The first read loads the flag from
 * preferences, with false as the default, and caches it, so later reads skip storage. A write
 * updates the cache first and then saves through apply, which is asynchronous, so reads see the
 * new value at once, even before it reaches disk.
 */
package com.taptap.instantgame.capability.dependency.ui.menu;

import android.content.Context;
import android.content.SharedPreferences;

import kotlin.jvm.internal.Intrinsics;

public final class CapsuleNavigationPreference {
    private static final String PREF_NAME = "instant_game_capsule_navigation";
    private static final String KEY_AUTO_HIDE_NAVIGATION = "auto_hide_navigation";
    public static final CapsuleNavigationPreference INSTANCE = new CapsuleNavigationPreference();
    /**
     * Null until the first read or write in this process.
     */
    private static volatile Boolean cachedAutoHideEnabled;

    private CapsuleNavigationPreference() {
    }

    public final boolean isAutoHideNavigationEnabled(Context context) {
        Intrinsics.checkNotNullParameter(context, "context");

        Boolean boolCache = cachedAutoHideEnabled;
        if (boolCache != null) {
            return boolCache;
        }

        SharedPreferences preferences = context.getApplicationContext().getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE);
        boolean enable = preferences.getBoolean(KEY_AUTO_HIDE_NAVIGATION, false);
        cachedAutoHideEnabled = enable;
        return enable;
    }

    public final void setAutoHideNavigationEnabled(Context context, boolean enable) {
        Intrinsics.checkNotNullParameter(context, "context");
        cachedAutoHideEnabled = enable;
        SharedPreferences preferences = context.getApplicationContext().getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE);
        preferences.edit().putBoolean(KEY_AUTO_HIDE_NAVIGATION, enable).apply();
    }
}
