/*
 * Forwards each window-focus change of another window's root view to the owning
 * SurfaceWindowWatcher, whose refresh recomputes focus across all its windows. The listener is
 * added on construction and stays until release.
 */
package com.tapsdk.tapad.internal.runtime.plugin;

import android.view.View;
import android.view.ViewTreeObserver;

/** Another window's root (a dialog's decor view) whose focus counts for a watched surface. */
public final class ViewHandle implements ViewTreeObserver.OnWindowFocusChangeListener {
    public final SurfaceWindowWatcher plugin;
    public final View view;

    public ViewHandle(SurfaceWindowWatcher plugin, View view) {
        this.plugin = plugin;
        this.view = view;
        view.getViewTreeObserver().addOnWindowFocusChangeListener(this);
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        plugin.refresh();
    }

    public void release() {
        ViewTreeObserver observer = view.getViewTreeObserver();
        // A dead observer cannot be unregistered from; calling remove on it would throw.
        if (observer.isAlive()) {
            observer.removeOnWindowFocusChangeListener(this);
        }
    }
}
