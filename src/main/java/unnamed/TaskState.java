package unnamed;

/**
 * A PreDownloadTaskStub state picked by kind: 1 the new task, 7 failed, 9 succeeded. Starting a
 * failed or finished task does nothing; the new task's download step is not in the code (see the
 * helper report), so its start only notes the start time.
 */
public final class TaskState implements PreDownloadState {
    public final PreDownloadTaskStub task;
    public final int kind;

    public TaskState(int kind) {
        this(null, kind);
    }

    public TaskState(PreDownloadTaskStub task, int kind) {
        this.task = task;
        this.kind = kind;
    }

    @Override
    public void start() {
        if (kind == 1 && task != null) {
            task.startTimeMillis = System.currentTimeMillis();
        }
    }
}
