package unnamed;

/**
 * The main-thread half of NativeBridge.refreshSession, posted when the account changed (authChanged)
 * or signed out under the same configuration (loggedOut): the activity's identity listener runs, as
 * the personalisation and privacy listeners run for their changes. The bridge's first refresh has
 * no previous session and reports no change, so a launch that reads the identity for the first
 * time is not cancelled by it. A bridge shut down meanwhile has released its listeners, so nothing
 * runs. version and the snapshot are the refresh's own record of what it saw.
 */
public final class SessionChangeTask implements Runnable {
    public final NativeBridge bridge;
    public final long version;
    public final AccountSession current;
    public final AccountSession previous;
    public final boolean authChanged;
    public final Object snapshot;
    public final boolean loggedOut;

    public SessionChangeTask(NativeBridge bridge, long version, AccountSession current, AccountSession previous,
            boolean authChanged, Object snapshot, boolean loggedOut) {
        this.bridge = bridge;
        this.version = version;
        this.current = current;
        this.previous = previous;
        this.authChanged = authChanged;
        this.snapshot = snapshot;
        this.loggedOut = loggedOut;
    }

    @Override
    public final void run() {
        if (previous == null || (!authChanged && !loggedOut)) {
            return;
        }
        Runnable listener;
        synchronized (bridge.stateMonitor) {
            if (bridge.disposed) {
                return;
            }
        }
        synchronized (bridge.startRetentionLock) {
            listener = bridge.identityListener;
        }
        if (listener != null) {
            listener.run();
        }
    }
}
