package unnamed;

/**
 * The reporter's final flush at shutdown, queued on its executor ahead of shutdown() (kind 0).
 * The reporter keeps no queue of its own (the SDK sends), so the flush ends what is marked
 * pending or flushing.
 */
public final class ShutdownFlushTask implements Runnable {
    public final TapDbReporter reporter;
    public final int kind;

    public ShutdownFlushTask(TapDbReporter reporter, int kind) {
        this.reporter = reporter;
        this.kind = kind;
    }

    @Override
    public void run() {
        synchronized (reporter.lock) {
            reporter.pending = null;
            reporter.flushing = false;
        }
    }
}
