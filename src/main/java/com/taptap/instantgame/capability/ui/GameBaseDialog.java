/*
 * Base for bottom-sheet dialogs that take the whole screen. Each subclass supplies its content
 * through onCreateView. onCreate first sets full-screen window flags, then installs that view,
 * then styles the sheet container it finds by its design id. In landscape the sheet is narrowed to
 * the screen's smaller side and given a peek height from it, and the navigation bar is made
 * transparent. In portrait the bar takes a theme color with light styling. The bottomSheetBehavior
 * field is filled only on the landscape path and is exposed through a getter and setter.
 */
package com.taptap.instantgame.capability.ui;

import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Color;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.google.android.material.bottomsheet.BottomSheetBehavior;
import com.taptap.instantgame.capability.dependency.R;
import com.taptap.instantgame.capability.dependency.ui.NavigationBarHelperKt;

import com.google.android.material.bottomsheet.BottomSheetDialog;
import androidx.core.content.ContextCompat;
import kotlin.jvm.internal.Intrinsics;

public abstract class GameBaseDialog extends BottomSheetDialog {
    /**
     * Set only by the landscape branch of onCreate or by the setter; otherwise it stays null.
     */
    @Nullable
    private BottomSheetBehavior<View> bottomSheetBehavior;

    /**
     * The theme is fixed to GameBottomSheetDialogTheme, so callers can choose only the context.
     */
    public GameBaseDialog(@NonNull Context context) {
        super(context, R.style.GameBottomSheetDialogTheme);
        Intrinsics.checkNotNullParameter(context, "context");
    }

    /**
     * Called once from onCreate, after the window flags are set; the returned view becomes the
     * whole dialog content.
     */
    public abstract View onCreateView();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        View decor = null;
        Window window = getWindow();
        if (window != null) {
            decor = window.getDecorView();
        }
        if (decor != null) {
            // Requests a full-screen, sticky-immersive layout before any content is installed; the
            // landscape branch below later overwrites these flags.
            decor.setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                    | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                    | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                    | View.SYSTEM_UI_FLAG_FULLSCREEN
                    | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY
            );
        }
        Window window1 = getWindow();
        if (window1 != null) {
            window1.addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        }


        // Dynamically set dialog layout
        setContentView(onCreateView());

        // Look for bottom sheet in regular layout
        Window window2 = getWindow();
        // The container id comes from the Material bottom-sheet layout; if it is not found, the
        // dialog keeps its default background, size and bar colors.
        View bottomSheet = window2 == null ? null : window2.findViewById(com.taptap.lite.R.id.design_bottom_sheet);

        if (bottomSheet != null) {
            bottomSheet.setBackgroundResource(R.drawable.ig_bottom_sheet);

            DisplayMetrics displayMetrics = getContext().getResources().getDisplayMetrics();
            int deviceHeight = displayMetrics.heightPixels;
            int deviceWidth = displayMetrics.widthPixels;
            boolean isLandscape = getContext().getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE;

            // Handle landscape specifically
            if (isLandscape) {
                // Example: a 2340×1080 landscape screen gives 1080 for the sheet width and
                // (int)(1080 × 0.722) = 779 pixels for the peek height.
                int smallerDimension = Math.min(deviceHeight, deviceWidth);

                // Peek height derived from the smaller dimension
                bottomSheetBehavior = BottomSheetBehavior.from(bottomSheet);
                bottomSheetBehavior.setPeekHeight((int) (smallerDimension * 0.722f));

                // Set smaller dimension as width
                bottomSheet.getLayoutParams().width = smallerDimension;

                Window window4 = getWindow();
                if (window4 != null) {
                    NavigationBarHelperKt.setNavBarColor(window4, Color.TRANSPARENT);
                    NavigationBarHelperKt.setNavBarDividerColor(window4, Color.TRANSPARENT);
                    // This replaces the flags set at the top of onCreate rather than adding to
                    // them, so FULLSCREEN and IMMERSIVE_STICKY no longer apply in landscape.
                    window4.getDecorView().setSystemUiVisibility(
                            View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                                    | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                                    | View.SYSTEM_UI_FLAG_LAYOUT_STABLE);
                }
            }
            // Default to portrait mode if not in landscape
            else {
                Window window5 = getWindow();
                if (window5 != null) {
                    // Portrait keeps the default sheet width and peek height and only restyles the
                    // navigation bar: it takes a themed background color, a transparent divider
                    // and light styling.
                    NavigationBarHelperKt.setNavBarColor(window5, ContextCompat.getColor(window5.getContext(), R.color.ig_v3_extension_shadow_bg_white));
                    NavigationBarHelperKt.setNavBarDividerColor(window5, Color.TRANSPARENT);
                    NavigationBarHelperKt.setNavBarLightDark(window5);
                }
            }
        }
    }

    /**
     * Null until onCreate has run in landscape, and it stays null in portrait unless the setter is
     * called.
     */
    @Nullable
    public final BottomSheetBehavior<View> getBottomSheetBehavior() {
        return bottomSheetBehavior;
    }

    public final void setBottomSheetBehavior(@Nullable BottomSheetBehavior<View> bottomSheetBehavior) {
        this.bottomSheetBehavior = bottomSheetBehavior;
    }
}
