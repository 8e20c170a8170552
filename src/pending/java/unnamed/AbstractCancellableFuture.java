/*
 * Runs doWork() once as a RunnableFuture and lets other threads wait for its outcome through two
 * latches: startedGate opens when work begins and doneGate when it ends. run() records the value
 * or exception, while cancel() either interrupts the running thread or, if work has not begun,
 * opens both gates itself so waiters are released. Both take stateLock, so cancel either stops the
 * task before it starts or sees it running or finished. get() waits on doneGate, then reports
 * cancellation first, then failure, then the result.
 */
package unnamed;

import android.os.SystemClock;

import java.io.IOException;
import java.util.concurrent.CancellationException;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.RunnableFuture;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;

public abstract class AbstractCancellableFuture implements RunnableFuture {
    // There are 2 gates:

    // Opened just before doWork() runs, or by cancel() if the task has not started.
    public final ConditionLatch startedGate = new ConditionLatch();
    // Opened just after doWork() has returned, or after onCancelled() if the task has not started.
    public final ConditionLatch doneGate = new ConditionLatch();

    public final Object stateLock = new Object();
    public Exception failure;
    public Object result;
    public Thread runner;
    public boolean cancelled;

    public abstract Object doWork() throws IOException;

    public void onCancelled() {}

    @Override
    public final void run() {
        synchronized (stateLock) {
            // Cancelled before starting: cancel() has already opened both gates, so nothing else
            // needs doing.
            if (cancelled) {
                return;
            }
            runner = Thread.currentThread();
        }
        startedGate.open();
        try {
            // Exceptions from doWork(), checked or not, are kept for get() to wrap in
            // ExecutionException; the finally block opens doneGate either way.
            result = doWork();
        } catch (Exception e) {
            failure = e;
        } finally {
            synchronized (stateLock) {
                doneGate.open();
                runner = null;
                // Clears any interrupt left by cancel(true) so it does not stay set on the runner
                // thread.
                Thread.interrupted(); // Clear interrupt.
            }
        }
    }

    public final void awaitDone() {
        doneGate.blockUninterruptibly();
    }

    @Override
    public final boolean cancel(boolean mayInterruptIfRunning) {
        synchronized (stateLock) {
            if (cancelled || isDone()) {
                return false;
            }

            cancelled = true;
            // Called while stateLock is held, before any interrupt is sent.
            onCancelled();

            // If the task is running, doneGate opens when doWork() returns; get() then throws
            // CancellationException even if the work succeeded.
            if (runner != null) {
                if (mayInterruptIfRunning) {
                    runner.interrupt();
                }
            } else {
                // Ensure that gates always open.
                startedGate.open();
                doneGate.open();
            }
        }
        return true;
    }

    @Override
    public final Object get() throws InterruptedException, ExecutionException {
        doneGate.block();
        if (cancelled) {
            throw new CancellationException();
        } else if (failure != null) {
            throw new ExecutionException(failure);
        }
        return result;
    }

    @Override
    public final Object get(long timeout, TimeUnit unit)
            throws InterruptedException, ExecutionException, TimeoutException {
        // The conversion truncates, so 500 microseconds becomes 0 ms and the call only checks the
        // gate once without waiting.
        long timeoutMs = TimeUnit.MILLISECONDS.convert(timeout, unit);
        boolean done;
        synchronized (doneGate) {
            if (timeoutMs <= 0L) {
                done = doneGate.isOpen;
            } else {
                long now = SystemClock.elapsedRealtime();
                long deadline = timeoutMs + now;
                if (deadline < now) {
                    // The deadline overflowed, so wait without a limit.
                    doneGate.block();
                } else {
                    // The clock is read again after each wait, so an early wakeup only waits for
                    // the time still left.
                    while (!doneGate.isOpen && now < deadline) {
                        doneGate.wait(deadline - now);
                        now = SystemClock.elapsedRealtime();
                    }
                }
                done = doneGate.isOpen;
            }
        }
        if (!done) {
            throw new TimeoutException();
        }
        if (cancelled) {
            throw new CancellationException();
        } else if (failure != null) {
            throw new ExecutionException(failure);
        }
        return result;
    }

    @Override
    public final boolean isCancelled() {
        return cancelled;
    }

    @Override
    public final boolean isDone() {
        synchronized (doneGate) {
            return doneGate.isOpen;
        }
    }
}
