package com.tapsdk.tapad.internal.runtime.plugin;

import android.view.View;
import android.view.ViewTreeObserver;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Watches the provider slots whose exposure is tracked: on each layout pass of the root it
 * records whether each is on screen (with onlyWhenShown, a view counts only while shown).
 */
public final class ViewTracker implements ViewTreeObserver.OnGlobalLayoutListener {
    public final View root;
    public final Map<View, Boolean> tracked = new LinkedHashMap<>();
    public final Map<View, Boolean> exposed = new LinkedHashMap<>();

    public ViewTracker(View root) {
        this.root = root;
        if (root != null) {
            root.getViewTreeObserver().addOnGlobalLayoutListener(this);
        }
    }

    public void track(View view, boolean onlyWhenShown) {
        tracked.put(view, onlyWhenShown);
        exposed.put(view, isExposed(view, onlyWhenShown));
    }

    @Override
    public void onGlobalLayout() {
        for (Map.Entry<View, Boolean> entry : tracked.entrySet()) {
            exposed.put(entry.getKey(), isExposed(entry.getKey(), entry.getValue()));
        }
    }

    private static boolean isExposed(View view, boolean onlyWhenShown) {
        return view.isAttachedToWindow() && (!onlyWhenShown || view.isShown()) && view.getWidth() > 0
                && view.getHeight() > 0;
    }

    public void release() {
        if (root != null && root.getViewTreeObserver().isAlive()) {
            root.getViewTreeObserver().removeOnGlobalLayoutListener(this);
        }
        tracked.clear();
        exposed.clear();
    }
}
