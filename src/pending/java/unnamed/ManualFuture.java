/*
 * A one-shot completion handle. set or setException completes the completer's future, and a
 * successful completion drops tag, completer and delegate. finalize fails a still-pending future
 * with a message naming the tag.
 */
package unnamed;

import java.util.concurrent.Executor;

public final class ManualFuture {
    public Object tag;
    public FutureSink completer;
    public SettableResult delegate;
    public boolean wasSet;

    public final void addListener(Runnable runnable, Executor executor) {
        SettableFuture settableResult = this.delegate;
        if (settableResult != null) {
            settableResult.addListener(runnable, executor);
        }
    }

    public final boolean set(Object obj) {
        boolean z = true;
        // Marked even when completion fails, which stops finalize from calling
        // delegate.trySet(null).
        this.wasSet = true;
        FutureSink completer = this.completer;
        if (completer != null) {
            SinkFuture future = completer.future;
            // Null is stored as NULL_VALUE because null means not yet completed; the
            // compare-and-set from null lets only the first completion win, and later calls return
            // false.
            Object value = obj == null ? SettableFuture.NULL_VALUE : obj;
            if (SettableFuture.VALUE_UPDATER.compareAndSet(future, null, value)) {
                SettableFuture.complete(future);
            } else {
                z = false;
            }
        } else {
            z = false;
        }
        if (z) {
            this.tag = null;
            this.completer = null;
            this.delegate = null;
        }
        return z;
    }

    public final boolean setException(Throwable th) {
        this.wasSet = true;
        FutureSink completer = this.completer;
        boolean z = completer != null && completer.future.setException(th);
        if (z) {
            this.tag = null;
            this.completer = null;
            this.delegate = null;
        }
        return z;
    }

    @Override
    public final void finalize() {
        FutureSink completer = this.completer;
        if (completer != null) {
            SettableFuture delegate = completer.future;
            if (!delegate.isDone()) {
                StringBuilder sb = new StringBuilder("The completer object was garbage collected - this future would otherwise never complete. The tag was: ");
                sb.append(this.tag);
                delegate.setException(new FutureException(sb.toString(), 2));
            }
        }
        // Runs only when neither set nor setException was ever called.
        if (!this.wasSet && this.delegate != null) {
            this.delegate.trySet(null);
        }
    }
}
