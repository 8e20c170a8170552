/*
 * Carries one DownloadTask update from the thread that makes it to the place where run() is
 * called; the public constructors fix the kind and fill in the fields that kind does not use with
 * zero or null, and run() hands everything to the task's listener.
 */
package unnamed;

/** Hands one of a DownloadTask's updates to its listener (kinds as in DownloadTask.Listener). */
public final class StateUpdateTask implements Runnable {
    private final DownloadTask task;
    private final int kind;
    private final long done;
    private final Long total;
    private final String code;
    private final String detail;

    private StateUpdateTask(DownloadTask task, int kind, long done, Long total, String code, String detail) {
        this.task = task;
        this.kind = kind;
        this.done = done;
        this.total = total;
        this.code = code;
        this.detail = detail;
    }

    public StateUpdateTask(DownloadTask task, int kind) {
        this(task, kind, 0L, null, null, null);
    }

    /**
     * Progress is always kind 0; for example, (task, 512L, 1024L) delivers kind 0, done 512, total
     * 1024, with null code and detail.
     */
    public StateUpdateTask(DownloadTask task, long done, Long total) {
        this(task, 0, done, total, null, null);
    }

    /**
     * Errors are always kind 3, with done 0 and a null total.
     */
    public StateUpdateTask(DownloadTask task, String code, String detail) {
        this(task, 3, 0L, null, code, detail);
    }

    @Override
    public void run() {
        // With no listener set, the update is dropped.
        if (task.listener != null) {
            task.listener.onUpdate(task, kind, done, total, code, detail);
        }
    }
}
