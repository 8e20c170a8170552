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
        // Kind 0 and 1 pick the first two helpers; any other value uses the last one.
        switch (kind) {
            case 0:
                com.tapsdk.tapad.internal.runtime.image.n.c(task);
                break;
            case 1:
                com.tapsdk.tapad.internal.runtime.image.n.a(task);
                break;
            default:
                com.tapsdk.tapad.group.ads.NoticeReporter.runSafely(task);
                break;
        }
    }
}
