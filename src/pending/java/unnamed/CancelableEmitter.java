/*
 * Wraps a Callback3 so that completions reach the delegate until cancel is called and are dropped
 * after that. The flag is an AtomicBoolean so that cancel and onComplete can run on different
 * threads.
 */
package unnamed;

import java.util.concurrent.atomic.AtomicBoolean;

/** Forwards to the delegate until cancelled. */
public final class CancelableEmitter implements Callback3 {

    public final Callback3 delegate;
    public final AtomicBoolean cancelled = new AtomicBoolean(false);

    public CancelableEmitter(Callback3 delegate) {
        this.delegate = delegate;
    }

    @Override
    public final void onComplete(SessionConfigHolder holder) {
        if (!cancelled.get()) {
            delegate.onComplete(holder);
        }
    }

    public final void cancel() {
        cancelled.set(true);
    }
}
