package unnamed;

// Runs the wrapped task through one of the SDK's dispatch helpers, selected by kind.
public final class RunnableDispatcher implements Runnable {
    public final int kind;
    public final Runnable task;

    public RunnableDispatcher(int kind, Runnable task) {
        this.kind = kind;
        this.task = task;
    }

    @Override public final void run() {
        // Every kind runs the task through NoticeReporter.runSafely.
        switch (kind) {
            default:
                com.tapsdk.tapad.group.ads.NoticeReporter.runSafely(task);
                break;
        }
    }
}
