/*
 * Base continuation that keeps its own coroutine context and wraps itself for dispatch when that
 * context holds an interceptor. intercepted builds the wrapper once and caches it.
 * releaseIntercepted undoes that: it waits for any reusable claim on the wrapper to clear,
 * detaches a pending CancellableTask, and replaces the cached value with CompletedMarker.
 * getContext throws through NullChecks when no context was given.
 */
package unnamed;

import java.util.concurrent.atomic.AtomicReferenceFieldUpdater;
import kotlin.coroutines.jvm.internal.ContinuationImpl;
import kotlin.coroutines.Continuation;

public abstract class BaseContinuation extends ContinuationImpl {
    private final CoroutineContext2 _context;
    private transient Continuation intercepted;

    public BaseContinuation(Continuation completion, CoroutineContext2 context) {
        super(completion);
        this._context = context;
    }

    /**
     * Borrows the context of the completion; a null completion leaves the context null, so a later
     * getContext call fails its null check.
     */
    public BaseContinuation(Continuation completion) {
        this(completion, completion != null ? completion.getContext() : null);
    }

    /**
     * Without an interceptor the continuation is its own intercepted form. Once released, the
     * field holds CompletedMarker, which is not null, so this method then returns the marker
     * instead of building a new wrapper.
     */
    public final Continuation intercepted() {
        Continuation intercepted = this.intercepted;
        if (intercepted == null) {
            Interceptor interceptor = (Interceptor) getContext().get(JobKey.INTERCEPTOR_KEY);
            Continuation continuation;
            if (interceptor != null) {
                BaseConfig dispatcher = (BaseConfig) interceptor;
                continuation = new InterceptedContinuation(dispatcher, this);
            } else {
                continuation = this;
            }
            this.intercepted = continuation;
            return continuation;
        }
        return intercepted;
    }

    @Override
    public void releaseIntercepted() {
        Continuation intercepted = this.intercepted;
        // Only a real wrapper needs releasing; a null field means intercepted was never called,
        // and a field equal to this means no interceptor was found.
        if (intercepted != null && intercepted != this) {
            ContextElement element = getContext().get(JobKey.INTERCEPTOR_KEY);
            NullChecks.checkNotNull(element);
            Interceptor interceptor = (Interceptor) element;
            InterceptedContinuation interceptedContinuation = (InterceptedContinuation) intercepted;
            AtomicReferenceFieldUpdater updater = InterceptedContinuation.REUSABLE_UPDATER;
            // Spin until no other thread holds the reusable claim
            while (updater.get(interceptedContinuation) == Claim.REUSABLE_CLAIMED_SENTINEL) {
            }
            // After the spin, the field holds either the wrapper's reusable state or something
            // else; only a CancellableTask is detached from its parent.
            Object state = updater.get(interceptedContinuation);
            CancellableTask task;
            if (state instanceof CancellableTask) {
                task = (CancellableTask) state;
            } else {
                task = null;
            }
            if (task != null) {
                task.detachChild();
            }
        }
        // Set on every path, including when nothing was intercepted.
        this.intercepted = CompletedMarker.INSTANCE;
    }

    @Override
    public CoroutineContext2 getContext() {
        CoroutineContext2 context = this._context;
        NullChecks.checkNotNull(context);
        return context;
    }
}
