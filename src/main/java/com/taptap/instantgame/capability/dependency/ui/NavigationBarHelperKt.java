/*
 * Static helpers that style a window's system navigation bar: its background color, its divider
 * color, and whether its icons are drawn for a light or a dark bar depending on night mode. Each
 * helper checks the platform API level first and does nothing at all on older devices, so callers
 * need no version checks of their own.
 */
package com.taptap.instantgame.capability.dependency.ui;

import android.os.Build;
import android.view.View;
import android.view.Window;

import com.taptap.instantgame.capability.dependency.utils.TapEnvUtil;

import kotlin.jvm.internal.Intrinsics;

public final class NavigationBarHelperKt {

    public static final void setNavBarColor(Window window, int color) {
        Intrinsics.checkNotNullParameter(window, "<this>");
        // Below API 26 this call is skipped, so the color is not applied there.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            window.setNavigationBarColor(color);
        }
    }

    public static final void setNavBarDividerColor(Window window, int color) {
        Intrinsics.checkNotNullParameter(window, "<this>");
        // Below API 28 the divider color is left unchanged.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            window.setNavigationBarDividerColor(color);
        }
    }

    public static final void setNavBarLightDark(Window window) {
        Intrinsics.checkNotNullParameter(window, "<this>");
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            View decorView = window.getDecorView();
            Intrinsics.checkNotNullExpressionValue(decorView, "getDecorView(...)");
            int systemUiVisibility = decorView.getSystemUiVisibility();
            // Light navigation bar flag (0x10) is set outside night mode and cleared in it
            decorView.setSystemUiVisibility(!TapEnvUtil.INSTANCE.isNightMode() ? systemUiVisibility | 16 : systemUiVisibility & -17);
        }
    }
}
