package unnamed;

import android.os.Process;

/** Body of the idle prewarm thread: the wrapped work runs at the lowest thread priority. */
public final class PrewarmRunnable implements Runnable {
    public final int kind;
    public final Runnable target;

    public PrewarmRunnable(int kind, Runnable target) {
        this.kind = kind;
        this.target = target;
    }

    @Override
    public void run() {
        try {
            Process.setThreadPriority(Process.THREAD_PRIORITY_LOWEST);
        } catch (RuntimeException e) {
            // The priority is a hint; the work runs either way.
        }
        target.run();
    }
}
