package unnamed;

import android.os.Handler;
import android.os.SystemClock;
import android.util.Log;

import com.taptap.sdk.themis.lite.Themis;

import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * kind decides both the behaviour and the type target must have: 0 needs iv3, 1 needs
 * ForegroundTracker, and any other value needs Handler.
 */
public final class ThemisTaskRunner implements Runnable {

    public final int kind;

    public final Object target;

    public ThemisTaskRunner(Object obj, int i) {
        this.kind = i;
        this.target = obj;
    }

    @Override
    public final void run() {
        switch (this.kind) {
            case 0: {
                // Runs queued tasks on this thread until the queue has none left.
                iv3 taskQueue = (iv3) this.target;
                QueuedTask task;
                // These run under the queue's lock, so the counter update and the first fetch
                // happen together.
                synchronized (taskQueue) {
                    taskQueue.g++;
                    task = taskQueue.b();
                }
                if (task == null) {
                    return;
                }
                Thread curThread = Thread.currentThread();
                String name = curThread.getName();
                try {
                    while (true) {
                        // The worker thread takes the task's name while the task runs. The finally
                        // block restores the original name, even when the task throws.
                        curThread.setName(task.name);
                        Logger logger = taskQueue.b;
                        TaskOwner owner = task.owner;
                        CommonUtils2.checkNotNull(owner);
                        boolean isLoggable = logger.isLoggable(Level.FINE);
                        long startNanos;
                        if (isLoggable) {
                            startNanos = System.nanoTime();
                            AppUtils.logFormatted(logger, task, owner, "starting");
                        } else {
                            // -1 is only a placeholder. Elapsed time is computed only when
                            // isLoggable is true.
                            startNanos = -1L;
                        }
                        long delayNanos;
                        try {
                            delayNanos = task.runOnce();
                        } catch (Throwable error) {
                            if (isLoggable) {
                                AppUtils.logFormatted(logger, task, owner, "failed a run in " + AppUtils.formatDuration(System.nanoTime() - startNanos));
                            }
                            // The failure is logged and rethrown, so the outer catch still sees
                            // it.
                            throw error;
                        }
                        if (isLoggable) {
                            AppUtils.logFormatted(logger, task, owner, "finished run in " + AppUtils.formatDuration(System.nanoTime() - startNanos));
                        }
                        synchronized (taskQueue) {
                            // The run's result and the fetch of the next task happen under one
                            // lock.
                            iv3.a(taskQueue, task, delayNanos, true);
                            task = taskQueue.b();
                        }
                        if (task == null) {
                            return;
                        }
                    }
                } catch (Throwable error) {
                    synchronized (taskQueue) {
                        // The failing task is reported with -1 and false instead of a delay.
                        iv3.a(taskQueue, task, -1L, false);
                    }
                    if (!(error instanceof InterruptedException)) {
                        throw error;
                    }
                    // An interrupt ends the loop quietly, but the interrupt flag is set again so
                    // the thread's owner can still see it. Any other error propagates.
                    Thread.currentThread().interrupt();
                    return;
                } finally {
                    curThread.setName(name);
                }
            }
            case 1:
                // Re-reads the process foreground state once no activity is tracked.
                if (((ForegroundTracker) this.target).foregroundActivities.isEmpty()) {
                    Themis.updateAppForeground(Themis.readProcessForeground());
                    return;
                }
                return;
            default:
                // Main thread heartbeat that reschedules itself every 500 ms.
                Themis.s_lastMainThreadHeartbeat = SystemClock.uptimeMillis();
                Handler handler = (Handler) this.target;
                // The same runnable is re-posted, so kind and handler stay the same. A false
                // return means the post was rejected, and the heartbeat then stops for good.
                if (handler.postDelayed(this, 500L)) {
                    return;
                }
                Themis.s_mainThreadWatchAvailable = false;
                String str = "main_thread_watch=unavailable, reason=heartbeat_post_failed";
                Themis.anrMessageString = str;
                Log.w("THEMIS-LITE", str);
        }
    }
}
