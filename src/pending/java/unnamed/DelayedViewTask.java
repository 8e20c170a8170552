/*
 * Runs one of four static plugin methods on a stored view and task array, chosen by kind when the
 * task is executed.
 */
package unnamed;

import android.view.View;

public final class DelayedViewTask implements Runnable {
    public final int kind;
    public final View view;
    public final Runnable[] tasks;

    public DelayedViewTask(View view, Runnable[] tasks, int i) {
        this.kind = i;
        this.view = view;
        this.tasks = tasks;
    }

    @Override
    public final void run() {
        // kind 0, 1 and 2 pick c, d and b; any other value, negative ones included, falls to a.
        // Each gets the same view and array.
        switch (this.kind) {
            case 0:
                com.tapsdk.tapad.internal.runtime.plugin.l.c(this.view, this.tasks);
                break;
            case 1:
                com.tapsdk.tapad.internal.runtime.plugin.l.d(this.view, this.tasks);
                break;
            case 2:
                com.tapsdk.tapad.internal.runtime.plugin.l.b(this.view, this.tasks);
                break;
            default:
                com.tapsdk.tapad.internal.runtime.plugin.l.a(this.view, this.tasks);
                break;
        }
    }
}
