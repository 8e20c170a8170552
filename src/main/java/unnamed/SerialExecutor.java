/*
 * Runs submitted tasks on a delegate executor one at a time, in submission order. execute wraps
 * each task and queues the wrapper, and it starts the queue only when nothing is marked running.
 * All access to the queue and to the running state happens under lock.
 */
package unnamed;

import kotlin.jvm.internal.Intrinsics;
import java.util.ArrayDeque;
import java.util.concurrent.Executor;
import kotlin.jvm.internal.Intrinsics;

public final class SerialExecutor implements Executor {
    public final Executor delegate;
    public final Object lock;
    /**
     * Wrapper last handed to the delegate; null means idle, so the next execute starts work at
     * once.
     */
    public Runnable running;
    public final ArrayDeque<Runnable> tasks;

    public SerialExecutor(Executor executor) {
        Intrinsics.checkNotNullParameter(executor, "executor");
        this.delegate = executor;
        this.tasks = new ArrayDeque<>();
        this.lock = new Object();
    }

    /**
     * running stays set until a poll finds the queue empty, so execute calls made while it is set
     * only enqueue.
     */
    public final void runNext() {
        synchronized (this.lock) {
            Runnable runnablePoll = this.tasks.poll();
            this.running = runnablePoll;
            if (runnablePoll != null) {
                this.delegate.execute(runnablePoll);
            }
        }
    }

    @Override
    public final void execute(Runnable runnable) {
        Intrinsics.checkNotNullParameter(runnable, "command");
        synchronized (this.lock) {
            this.tasks.offer(new DispatchRunnable5(22, runnable, this));
            if (this.running == null) {
                runNext();
            }
        }
    }
}
