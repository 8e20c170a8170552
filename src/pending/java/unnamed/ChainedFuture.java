/*
 * Future that waits for an input future, maps its result through a function to a second future,
 * and finishes through the delegate once that second future does. run does the mapping after the
 * input is done: it stores the chained future and attaches a listener to it, or cancels it if this
 * future was cancelled meanwhile. In its finally block, run clears the function and input and
 * releases the latch. cancel and both get methods coordinate with run through shared fields: a
 * one-slot queue hands run the interrupt choice of a successful cancel, and the latch lets get
 * wait until run has set chainedFuture.
 */
package unnamed;

import java.util.concurrent.CancellationException;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.Future;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;
import java.lang.reflect.UndeclaredThrowableException;

public final class ChainedFuture extends FutureWrapper implements Runnable {
    public ResultMapper function;
    public AdSource inputFuture;
    /**
     * Volatile because run writes it while cancel and get read it on other threads.
     */
    public volatile AdSource chainedFuture;
    /**
     * Capacity one: holds the interrupt flag from a successful cancel, for run to read if it finds
     * the delegate cancelled.
     */
    public final LinkedBlockingQueue resultQueue = new LinkedBlockingQueue(1);
    /**
     * Counted down once, in run's finally block. get waits on it before reading chainedFuture.
     */
    public final CountDownLatch doneLatch = new CountDownLatch(1);

    public ChainedFuture(ResultMapper function, AdSource inputFuture) {
        this.function = function;
        inputFuture.getClass();
        this.inputFuture = inputFuture;
    }

    /**
     * Retries take after each interrupt and restores the thread's interrupt flag once it returns
     * or throws, so neither the value nor the interrupt is lost.
     */
    public static Object takeUninterruptibly(LinkedBlockingQueue queue) {
        boolean interrupted = false;
        while (true) {
            try {
                Object result = queue.take();
                if (interrupted)
                {
                    Thread.currentThread().interrupt();
                }
                return result;
            } catch (InterruptedException e) {
                interrupted = true;
            } catch (Throwable th) {
                if (interrupted)
                {
                    Thread.currentThread().interrupt();
                }
                throw th;
            }
        }
    }

    @Override
    public final boolean cancel(boolean interrupt) {
        // Only a cancel that succeeds on the delegate queues the flag and passes the cancel on to
        // the input and chained futures. Otherwise it returns false and does nothing else.
        boolean cancelled = this.delegate.cancel(interrupt);
        if (cancelled) {
            LinkedBlockingQueue queue = this.resultQueue;
            Boolean interrupt2 = interrupt ? Boolean.TRUE : Boolean.FALSE;
            boolean interrupted = false;
            while (true) {
                try {
                    queue.put(interrupt2);
                    if (interrupted)
                    {
                        Thread.currentThread().interrupt();
                    }
                    AdSource input = this.inputFuture;
                    if (input != null) {
                        ((Future)input).cancel(interrupt);
                    }
                    AdSource chained = this.chainedFuture;
                    if (chained != null) {
                        chained.cancel(interrupt);
                    }

                    break;
                } catch (InterruptedException e) {
                    interrupted = true;
                } catch (Throwable th) {
                    if (interrupted)
                    {
                        Thread.currentThread().interrupt();
                    }
                    throw th;
                }
            }
        }

        return cancelled;
    }

    @Override
    public final Object get() throws InterruptedException, ExecutionException {
        // If the delegate is already done, its result is returned directly. Otherwise get waits
        // for the input, then for run, then for the chained future, and an exception from either
        // future propagates from here.
        if (!this.delegate.isDone()) {
            AdSource input = this.inputFuture;
            if (input != null) {
                input.get();
            }

            this.doneLatch.await();
            AdSource chained = this.chainedFuture;
            if (chained != null) {
                chained.get();
            }
        }

        return this.delegate.get();
    }

    @Override
    public final Object get(long timeout, TimeUnit unit) throws InterruptedException, ExecutionException,
            TimeoutException {
        if (!this.delegate.isDone()) {
            TimeUnit timeUnit2 = TimeUnit.NANOSECONDS;
            long timeoutNanos = unit.toNanos(timeout);

            // Each stage consumes part of the remaining budget.
            long startTime;
            long elapsed;
            AdSource input = this.inputFuture;
            if (input != null) {
                startTime = System.nanoTime();
                input.get(timeoutNanos, timeUnit2);
                elapsed = System.nanoTime() - startTime;
                // Elapsed time is clamped at zero so the budget never grows. For example, a 100 ms
                // timeout is 100,000,000 ns; if the input takes 30 ms, 70,000,000 ns remain for
                // the latch and the chained future.
                timeoutNanos -= Math.max(0L, elapsed);
            }

            startTime = System.nanoTime();
            if (this.doneLatch.await(timeoutNanos, timeUnit2)) {
                elapsed = System.nanoTime() - startTime;
                timeoutNanos -= Math.max(0L, elapsed);
                AdSource chained = this.chainedFuture;
                if (chained != null) {
                    chained.get(timeoutNanos, timeUnit2);
                }
            } else {
                // The latch not being released in the remaining time means run has not finished
                // yet.
                throw new TimeoutException();
            }
            // The delegate is given only what remains of the budget, in nanoseconds.
            timeout = timeoutNanos;
            unit = timeUnit2;
        }

        return this.delegate.get(timeout, unit);
    }

    @Override
    public final void run() {
        try {
            Object inputResult;
            try {
                inputResult = FutureUtils.getDone(this.inputFuture);
            } catch (CancellationException e) {
                // A cancelled input cancels this future without interrupting.
                this.cancel(false);
                return;
            } catch (ExecutionException e) {
                // The input's failure is forwarded as its cause to the callback, which may be
                // null.
                Throwable cause = e.getCause();
                ManualFuture callback = this.callback;
                if (callback != null) {
                    callback.setException(cause);
                }
                return;
            }

            AdSource chainedFuture = this.function.apply(inputResult);
            this.chainedFuture = chainedFuture;
            // If this future was cancelled while the function ran, the new chained future is
            // cancelled with the flag that cancel stored, then dropped. takeUninterruptibly blocks
            // until that flag is present.
            if (this.delegate.isCancelled()) {
                chainedFuture.cancel((Boolean) takeUninterruptibly(this.resultQueue));
                this.chainedFuture = null;
            } else {
                // The direct executor runs the listener on whichever thread completes the chained
                // future.
                chainedFuture.addListener(new TaskRunnable(this, chainedFuture, 5, false), AppUtils.directExecutor());
            }
        } catch (UndeclaredThrowableException e) {
            Throwable cause = e.getCause();
            ManualFuture callback = this.callback;
            if (callback != null) {
                callback.setException(cause);
            }
        } catch (Exception e) {
            ManualFuture callback = this.callback;
            if (callback != null) {
                callback.setException(e);
            }
        } catch (Error e) {
            ManualFuture callback = this.callback;
            if (callback != null) {
                callback.setException(e);
            }
        } finally {
            // Clearing the function and input lets them be collected and makes a later cancel or
            // get skip the input. The latch is counted down last, so get sees chainedFuture
            // already set.
            this.function = null;
            this.inputFuture = null;
            this.doneLatch.countDown();
        }
    }
}
