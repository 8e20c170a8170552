package unnamed;

/**
 * Outbox work run on its executor, by kind: 0 the flush scheduleFlush queued (it may be queued
 * again from here on), 1 the periodic flush, 2 the reset flushAsync began, finished off the
 * caller's thread.
 */
public final class FlushTask implements Runnable {
    public final EventOutbox outbox;
    public final int kind;

    public FlushTask(EventOutbox outbox, int kind) {
        this.outbox = outbox;
        this.kind = kind;
    }

    @Override
    public void run() {
        switch (kind) {
            case 0:
                outbox.flushQueued = false;
                outbox.periodicTick(new SimpleJsonParser());
                return;
            case 1:
                outbox.periodicTick(new SimpleJsonParser());
                return;
            default:
                outbox.tryReset(true);
                outbox.refreshQueuedCount();
        }
    }
}
