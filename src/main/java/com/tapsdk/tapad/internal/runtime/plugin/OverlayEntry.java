package com.tapsdk.tapad.internal.runtime.plugin;

import android.app.Dialog;

/**
 * One overlay of a surface: its style, the template it was made for, the dialog that shows it and
 * the callback its dismissal reports to (event 17: callback, overlay id, reason).
 */
public final class OverlayEntry {
    public final int id;
    public OverlayStyle style;
    public final int templateHandle;
    public Dialog dialog;
    public int contentViewId = -1;
    public int callbackId = -1;
    public boolean dismissed;
    public int dismissReason;

    public OverlayEntry(int id, OverlayStyle style, int templateHandle) {
        this.id = id;
        this.style = style;
        this.templateHandle = templateHandle;
    }
}
