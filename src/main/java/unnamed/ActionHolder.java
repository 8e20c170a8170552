/*
 * Holds a callback together with an optional pending Runnable and a pending flag, which start as
 * null and false.
 */
package unnamed;

import kotlin.jvm.functions.Function1;

public final class ActionHolder {
    public final Function1 callback;
    public Runnable pendingAction;
    public boolean pending;

    public ActionHolder(Function1 callback) {
        this.callback = callback;
        this.pendingAction = null;
        this.pending = false;
    }
}
