/*
 * Sets system-bar flags and colours on a full-screen ad activity's current window and decor view,
 * either an immersive translucent layout, bar colours, or a hidden navigation bar.
 */
package com.tapsdk.tapad.internal.runtime.plugin.utils;

import android.app.Activity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

/** System-bar styling of the full-screen ad activities. */
public final class ScreenOrientation {
    private ScreenOrientation() {
    }

    /** Both bars hidden over a translucent page; extra system UI flags are added. */
    public static void applyImmersiveTranslucent(Activity activity, int flags) {
        Window window = activity.getWindow();
        // Translucent bars let the page draw beneath both system bars.
        window.addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS
                | WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION);
        // Replaces the decor's system UI flags with the immersive set plus the caller's flags, so
        // flags set earlier are dropped.
        window.getDecorView().setSystemUiVisibility(immersive() | flags);
    }

    public static void applyStatusBar(Activity activity, int color) {
        Window window = activity.getWindow();
        // Without this flag the window does not draw the bar background, so the colour set below
        // would not show.
        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        window.setStatusBarColor(color);
    }

    public static void applyNavigationBar(Activity activity, int color) {
        Window window = activity.getWindow();
        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        window.setNavigationBarColor(color);
    }

    public static void hideNavigationBar(Activity activity) {
        View decor = activity.getWindow().getDecorView();
        // Adds to the flags already set rather than replacing them; sticky immersive lets a swipe
        // show the bar briefly before it hides again.
        decor.setSystemUiVisibility(decor.getSystemUiVisibility() | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
                | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY);
    }

    private static int immersive() {
        return View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
                | View.SYSTEM_UI_FLAG_FULLSCREEN | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY;
    }
}
