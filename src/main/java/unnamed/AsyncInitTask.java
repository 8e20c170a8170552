/*
 * Starts one piece of work on an executor and holds a one-count latch that callers can wait on.
 */
package unnamed;

import java.util.concurrent.CountDownLatch;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.RejectedExecutionException;

public final class AsyncInitTask {

    public final CountDownLatch readyLatch;
    public volatile Thread workerThread;

    public AsyncInitTask(ExecutorService executorService, EventTask eventTask) {
        this.readyLatch = new CountDownLatch(1);
        if (executorService != null) {
            try {
                executorService.execute(new MultiTask(0, this, eventTask));
                return;
            } catch (RejectedExecutionException ignored) {
            }
        }
        // Reached when there is no executor or it rejects the task, so the latch opens at once and
        // nobody waits for work that was never queued.
        this.readyLatch.countDown();
    }
}
