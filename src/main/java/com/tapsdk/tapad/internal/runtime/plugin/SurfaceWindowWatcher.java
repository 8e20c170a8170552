package com.tapsdk.tapad.internal.runtime.plugin;

import android.view.View;
import android.view.ViewTreeObserver;

import com.tapsdk.tapad.R;

import java.util.ArrayList;
import java.util.List;

/**
 * Watches where a surface is shown: its container's window and any further windows it opened
 * (views). The container carries the watcher as its window-focus tag, so the surface's
 * controllers find it. The callback hears each change of focus across those windows.
 */
public final class SurfaceWindowWatcher implements View.OnAttachStateChangeListener,
        ViewTreeObserver.OnWindowFocusChangeListener {
    public final View container;
    public final PluginCallback callback;
    public final List<ViewHandle> views = new ArrayList<>();
    public boolean released;
    private boolean focused;

    public SurfaceWindowWatcher(View container, PluginCallback callback) {
        this.container = container;
        this.callback = callback;
        container.setTag(R.id.tapad_dirichlet_surface_window_focus_tag, this);
        container.addOnAttachStateChangeListener(this);
        if (container.isAttachedToWindow()) {
            container.getViewTreeObserver().addOnWindowFocusChangeListener(this);
        }
        refresh();
    }

    /** Attached to a window and not released. */
    public boolean isReady() {
        return !released && container.isAttachedToWindow();
    }

    /** Shown on screen with a size. */
    public boolean isVisible() {
        return isReady() && container.isShown() && container.getWindowVisibility() == View.VISIBLE
                && container.getWidth() > 0 && container.getHeight() > 0;
    }

    /** Recomputes the focus across the surface's windows; a change goes to the callback. */
    public void refresh() {
        if (released) {
            return;
        }
        boolean nowFocused = isReady() && container.hasWindowFocus();
        for (int i = 0; !nowFocused && i < views.size(); i++) {
            nowFocused = views.get(i).view.hasWindowFocus();
        }
        if (nowFocused != focused) {
            focused = nowFocused;
            if (callback != null) {
                callback.onFocusChanged(nowFocused);
            }
        }
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        refresh();
    }

    @Override
    public void onViewAttachedToWindow(View view) {
        view.getViewTreeObserver().addOnWindowFocusChangeListener(this);
        refresh();
    }

    @Override
    public void onViewDetachedFromWindow(View view) {
        view.getViewTreeObserver().removeOnWindowFocusChangeListener(this);
        refresh();
    }

    public void release() {
        if (released) {
            return;
        }
        released = true;
        container.removeOnAttachStateChangeListener(this);
        ViewTreeObserver observer = container.getViewTreeObserver();
        if (observer.isAlive()) {
            observer.removeOnWindowFocusChangeListener(this);
        }
        if (container.getTag(R.id.tapad_dirichlet_surface_window_focus_tag) == this) {
            container.setTag(R.id.tapad_dirichlet_surface_window_focus_tag, null);
        }
        for (ViewHandle handle : views) {
            handle.release();
        }
        views.clear();
    }
}
