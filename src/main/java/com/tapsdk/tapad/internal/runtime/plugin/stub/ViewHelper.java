package com.tapsdk.tapad.internal.runtime.plugin.stub;

import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;

/** Takes a provider view out of its current parent, so a renderer can place it again. */
public final class ViewHelper {
    private ViewHelper() {
    }

    public static void releaseView(View view) {
        if (view == null) {
            return;
        }
        ViewParent parent = view.getParent();
        if (parent instanceof ViewGroup) {
            ((ViewGroup) parent).removeView(view);
        }
    }
}
