/*
 * Runs one of three deferred actions on an EventOutbox, chosen by kind when the task is posted.
 */
package unnamed;

import java.util.concurrent.Executor;
import java.util.concurrent.Future;
import java.util.concurrent.RejectedExecutionException;

public final class DeferredTask implements Runnable {
    public final int kind;
    public final EventOutbox owner;

    public DeferredTask(EventOutbox eventOutbox, int kind) {
        this.kind = kind;
        this.owner = eventOutbox;
    }

    @Override // java.lang.Runnable
    public final void run() {
        // kind 0 reschedules a flush, 1 hands a flush to the executor, and any other value
        // restarts the periodic flush.
        switch (this.kind) {
            case 0:
                EventOutbox eventOutbox = this.owner;
                // A closed outbox is left alone, so nothing is scheduled after close.
                if (!eventOutbox.closed) {
                    eventOutbox.rescheduleFlush();
                    break;
                }
                break;
            case 1:
                EventOutbox eventOutbox2 = this.owner;
                try {
                    Executor executor = eventOutbox2.executor;
                    FlushTask flushTask = new FlushTask(eventOutbox2, 1);
                    executor.execute(new EventRunnable(flushTask, 0));
                } catch (RejectedExecutionException unused) {
                    break;
                }
                break;
            default:
                EventOutbox eventOutbox3 = this.owner;
                if (!eventOutbox3.closed) {
                    Future future = eventOutbox3.periodicFlush;
                    if (future != null) {
                        // cancel(false) lets a flush that is already running finish. The field is
                        // then cleared before a new schedule starts.
                        future.cancel(false);
                    }
                    eventOutbox3.periodicFlush = null;
                    eventOutbox3.startPeriodicFlush();
                    break;
                }
                break;
        }
    }
}
