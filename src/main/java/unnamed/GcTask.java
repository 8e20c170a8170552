package unnamed;

/**
 * The CAS store's garbage collection run on its maintenance thread. Kind 0 is the deferred run
 * that scheduleGc plans, kind 1 the queued run of triggerGc, whose gcQueued flag it clears first
 * so that a trigger during the run queues another one.
 */
public final class GcTask implements Runnable {
    public final HostCasStore store;
    public final int kind;

    public GcTask(HostCasStore store, int kind) {
        this.store = store;
        this.kind = kind;
    }

    @Override
    public void run() {
        if (this.kind == 1) {
            this.store.gcQueued.set(false);
        }
        // evictExcept removes stale tmp files first, then evicts down to 85% once over maxBytes.
        this.store.evictExcept(null);
    }
}
