/*
 * Thread factory whose kind chooses the thread: 0 gives a WorkerThread, 1 a named daemon thread
 * from CodeUtils, and any other value, including negatives, a daemon thread that runs the task
 * through PrewarmRunnable.
 */
package unnamed;

import java.util.concurrent.ThreadFactory;

public final

class ThreadFactorySelector implements ThreadFactory {
    public final int kind;

    public ThreadFactorySelector(int kind) {
        this.kind = kind;
    }

    @Override
    public final Thread newThread(Runnable paramRunnable) {
        switch (this.kind) {
            case 0:
                return new WorkerThread(paramRunnable);
            case 1:
                return CodeUtils.newDaemonThread(paramRunnable, "dradabex-cas-maintain", true);
            default:
                Thread t = new Thread(new PrewarmRunnable(1, paramRunnable), "dradabex-idle-prewarm");
                t.setDaemon(true);
                return t;
        }
    }
}
