package unnamed;

/**
 * A task handed to an executor, by kind. Kind 0 runs an analytics outbox task on the outbox's
 * own thread with syncMode set, so the outbox calls it makes from there run in place instead of
 * queueing behind themselves. (Kinds 8 and 10 belong to StateNotifier and OaidHelper, which wait
 * in pending.)
 */
public final class EventRunnable implements Runnable {
    public final Object target;
    public final int kind;

    public EventRunnable(Object target, int kind) {
        this.target = target;
        this.kind = kind;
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
            default:
                throw new IllegalStateException("unknown task kind " + kind);
        }
    }
}
