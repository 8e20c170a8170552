package com.tapsdk.tapad.internal.selfrender;

import android.view.View;

import java.util.List;

/**
 * Performs a provider's standard click: on the clicked view when there is one, else on the first
 * view of the attribution path that takes clicks.
 */
public final class ClickPerformer {
    private ClickPerformer() {
    }

    public static boolean performClick(View clickedView, List path) {
        if (clickedView != null && clickedView.isAttachedToWindow()) {
            return clickedView.performClick();
        }
        if (path != null) {
            for (Object target : path) {
                if (target instanceof View && ((View) target).isAttachedToWindow()
                        && ((View) target).isClickable()) {
                    return ((View) target).performClick();
                }
            }
        }
        return false;
    }
}
