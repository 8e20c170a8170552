package com.tapsdk.tapad.internal.runtime.plugin;

import android.widget.PopupWindow;

/** A popup of a surface, keyed by its content view; dismissedByHost marks a dismissal the core asked for. */
public final class PopupEntry {
    public final int viewId;
    public final int priority;
    public final PopupWindow popup;
    public boolean dismissedByHost;

    public PopupEntry(int viewId, int priority, PopupWindow popup) {
        this.viewId = viewId;
        this.priority = priority;
        this.popup = popup;
    }
}
