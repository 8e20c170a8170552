/*
 * Routes the stored callback and view by kind. A kind of 0 casts the callback to ConsoleFlusher
 * and flushes, and any other kind casts it to ConsoleLogExporter and exports. A callback of the
 * wrong type throws ClassCastException.
 */
package com.u3d.webglhost;

import android.view.View;

public final class HostCallbackRunnable implements Runnable {
    public final Runnable callback;
    public final View view;
    public final int kind;

    public HostCallbackRunnable(Runnable callback, View view, int kind) {
        this.kind = kind;
        this.callback = callback;
        this.view = view;
    }

    @Override
    public final void run() {
        switch (this.kind) {
            case 0:
                Host.ConsoleFlusher.invokeFlush((Host.ConsoleFlusher) callback, view);
                break;
            default:
                Host.ConsoleLogExporter.invokeExport((Host.ConsoleLogExporter) callback, view);
        }
    }
}
