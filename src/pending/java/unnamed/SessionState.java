/*
 * Holds the state of one session: the host and scheduler fixed at construction, a lock object, a
 * buffer, an optional pending request, and started and released flags, both initially false.
 */
package unnamed;

public final class SessionState {
    public final SessionHost callbacks;
    public final Executor2 scheduler;
    public final Object lock = new Object();
    public SessionBuffer buffer = new SessionBuffer(0);
    public ManualFuture pendingRequest = null;
    public boolean started = false;
    public boolean released = false;

    public SessionState(SessionHost sessionHost, Executor2 executor2) {
        this.callbacks = sessionHost;
        this.scheduler = executor2;
    }
}
