/*
 * When called, fails the fallback ManualFuture with a TimeoutException that names the future and
 * the timeout, and returns the result of setException.
 */
package unnamed;

import java.util.concurrent.Callable;
import java.util.concurrent.TimeoutException;

public final class TimeoutCallable implements Callable {
    public final ManualFuture fallback;
    public final AdSource future;
    public final long timeoutMs;


    public TimeoutCallable(ManualFuture fallback, AdSource future, long timeoutMs) {
        this.fallback = fallback;
        this.future = future;
        this.timeoutMs = timeoutMs;
    }


    @Override
    public final Object call() {

        // Does not check whether the future has finished; the message uses the future's toString
        // and the timeout in milliseconds.
        TimeoutException timeoutException = new TimeoutException("Future[" + this.future + "] is not done within " + this.timeoutMs + " ms.");
        return this.fallback.setException(timeoutException);
    }
}
