package unnamed;

import com.tapsdk.tapad.internal.observability.TelemetryReporter;

import java.util.Map;

/**
 * A task handed to an executor, by kind. Kind 0 runs an analytics outbox task on the outbox's
 * own thread with syncMode set, so the outbox calls it makes from there run in place instead of
 * queueing behind themselves. Kind 10 is OaidHelper's worker: it answers the newest submitted
 * request until none is left. (Kind 8 belongs to StateNotifier, which waits in pending.)
 */
public final class EventRunnable implements Runnable {
    public final Object target;
    public final int kind;
    /** Kind 19: the event's fields (target is its name). */
    public final Object extra;

    public EventRunnable(Object target, int kind) {
        this.target = target;
        this.kind = kind;
        this.extra = null;
    }

    public EventRunnable(int kind, Object target, Object extra) {
        this.target = target;
        this.kind = kind;
        this.extra = extra;
    }

    @Override
    public void run() {
        switch (kind) {
            case 0:
                EventOutbox.syncMode.set(Boolean.TRUE);
                try {
                    ((Runnable) target).run();
                } finally {
                    EventOutbox.syncMode.remove();
                }
                return;
            case 10: {
                OaidHelper helper = (OaidHelper) target;
                while (true) {
                    QueuedOaidRequest request;
                    synchronized (helper.lock) {
                        request = helper.pendingRequest;
                        helper.pendingRequest = null;
                        // The next submit schedules a worker again.
                        if (request == null) {
                            helper.scheduled = false;
                            return;
                        }
                    }
                    helper.runRequest(request);
                }
            }
            case 19:
                // The ad SDK's business event, tracked from the runtime worker.
                TelemetryReporter.trackEvent((String) target, (Map<String, Object>) extra);
                return;
            default:
                throw new IllegalStateException("unknown task kind " + kind);
        }
    }
}
