/*
 * Adapts an AdSource to the FutureWrapper type so callers can rely on one class. wrap returns its
 * argument unchanged when it is already a FutureWrapper, so wrapping twice adds no second layer.
 * The no-argument constructor builds its own delegate from AppContextHolder2.createFuture, handing
 * it a DelegatingHolder that refers back to this instance.
 */
package unnamed;

import java.util.Objects;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.Executor;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;

/**
 * Forwards every call to a wrapped {@link AdSource}.
 */
public class FutureWrapper implements AdSource {
    public final AdSource delegate;
    public ManualFuture callback;

    public static FutureWrapper wrap(AdSource cs) {
        return (cs instanceof FutureWrapper) ? (FutureWrapper) cs : new FutureWrapper(cs);
    }

    public FutureWrapper() {
        // The holder receives this before the constructor has finished and the delegate field is
        // assigned.
        this.delegate = AppContextHolder2.createFuture(new DelegatingHolder(this, 19));
    }

    public FutureWrapper(AdSource delegate) {
        // A null delegate fails here rather than on the first forwarded call.
        this.delegate = Objects.requireNonNull(delegate);
    }

    @Override
    public final void addListener(Runnable listener, Executor exec) {
        this.delegate.addListener(listener, exec);
    }

    @Override
    public boolean cancel(boolean mayInterruptIfRunning) {
        return this.delegate.cancel(mayInterruptIfRunning);
    }

    @Override
    public Object get() throws InterruptedException, ExecutionException {
        return this.delegate.get();
    }

    @Override
    public final boolean isCancelled() {
        return this.delegate.isCancelled();
    }

    @Override
    public final boolean isDone() {
        return this.delegate.isDone();
    }

    @Override
    public Object get(long timeout, TimeUnit unit) throws InterruptedException, ExecutionException, TimeoutException {
        return this.delegate.get(timeout, unit);
    }
}
