package unnamed;

/**
 * Holds a callback plus an optional pending action; it starts with nothing pending.
 */
public final class ActionHolder {
    public final ValueFunction callback;
    public SampleRunnable pendingAction;
    public boolean pending;

    public ActionHolder(ValueFunction callback) {
        this.callback = callback;
        this.pendingAction = null;
        this.pending = false;
    }
}
