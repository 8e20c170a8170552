package com.tapsdk.tapad.internal.runtime.plugin;

import android.view.View;
import android.view.ViewParent;

import java.util.ArrayList;
import java.util.List;

/**
 * The renderer's focusable views, in the order they asked for focus. When one of them is shown or
 * hidden, focus goes to the first that is on screen.
 */
public final class FocusTracker {
    public final List<View> trackedViews = new ArrayList<>();

    /** True when view is ancestor itself or lies inside it. */
    public static boolean isAncestor(View view, View ancestor) {
        if (view == null || ancestor == null) {
            return false;
        }
        if (view == ancestor) {
            return true;
        }
        for (ViewParent parent = view.getParent(); parent != null; parent = parent.getParent()) {
            if (parent == ancestor) {
                return true;
            }
        }
        return false;
    }

    public void track(View view) {
        if (view != null && !trackedViews.contains(view)) {
            view.setFocusable(true);
            view.setFocusableInTouchMode(true);
            trackedViews.add(view);
        }
    }

    public void untrack(View view) {
        trackedViews.remove(view);
    }

    public void invalidate() {
        for (View view : trackedViews) {
            if (view.isShown()) {
                if (!view.hasFocus()) {
                    view.requestFocus();
                }
                return;
            }
        }
        for (View view : trackedViews) {
            if (view.hasFocus()) {
                view.clearFocus();
            }
        }
    }
}
