/*
 * Adapts a Callable into a one-shot RunnableScheduledFuture tied to an absolute wall-clock
 * deadline. Delay and ordering come from that deadline. Results and cancellation go through a
 * FutureSink built around a handler-bound session, and run completes a ManualFuture taken from
 * completer.
 */
package unnamed;

import android.os.Handler;

import java.util.concurrent.Callable;
import java.util.concurrent.Delayed;
import java.util.concurrent.RunnableScheduledFuture;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;
import java.util.concurrent.atomic.AtomicReference;

public final class TimedCallableFuture implements RunnableScheduledFuture {
    public final Callable callable;
    public final FutureSink future;
    /**
     * Milliseconds on the System.currentTimeMillis() clock.
     */
    public final long deadline;
    public final AtomicReference completer = new AtomicReference<>(null);

    public TimedCallableFuture(Handler handler, long deadline, Callable callable) {
        this.deadline = deadline;
        this.callable = callable;
        FutureSink sink = Sink.future(new AdSession2(this, handler, callable, 17));
        this.future = sink;
    }

    @Override
    public final boolean cancel(boolean mayInterruptIfRunning) {
        return future.cancel(mayInterruptIfRunning);
    }

    @Override
    public final int compareTo(Object obj) {
        Delayed delayed = (Delayed) obj;
        TimeUnit timeUnit = TimeUnit.MILLISECONDS;
        // Ordering by remaining delay puts the earliest deadline first.
        return Long.compare(getDelay(timeUnit), delayed.getDelay(timeUnit));
    }

    @Override
    public final Object get() {
        return future.delegate.get();
    }

    @Override
    public final long getDelay(TimeUnit timeUnit) {
        // Example: a deadline 5500 ms ahead gives getDelay(SECONDS) of 5, because convert
        // truncates. After the deadline passes, the delay is negative.
        return timeUnit.convert(deadline - System.currentTimeMillis(), TimeUnit.MILLISECONDS);
    }

    @Override
    public final boolean isCancelled() {
        return future.isCancelled();
    }

    @Override
    public final boolean isDone() {
        return future.delegate.isDone();
    }

    @Override
    public final boolean isPeriodic() {
        return false;
    }

    @Override
    public final void run() {
        // getAndSet(null) takes the pending ManualFuture atomically, so repeated or concurrent run
        // calls invoke the callable at most once for it. While completer is empty, run does
        // nothing, and a thrown exception completes the future exceptionally.
        ManualFuture mf = (ManualFuture) completer.getAndSet(null);
        if (mf != null) {
            try {
                mf.set(callable.call());
            } catch (Exception e) {
                mf.setException(e);
            }
        }
    }

    @Override
    public final Object get(long timeout, TimeUnit timeUnit) throws InterruptedException, TimeoutException {
        return future.delegate.get(timeout, timeUnit);
    }
}
