/*
 * Result for a cancelled continuation that also carries an atomically updated resumed flag.
 */
package unnamed;

import java.util.concurrent.CancellationException;
import java.util.concurrent.atomic.AtomicIntegerFieldUpdater;

public final class CancelledContinuation extends ExceptionResult2 {
    /** Updates the resumed flag, looked up by its field name. */
    public static final AtomicIntegerFieldUpdater resumedUpdater = AtomicIntegerFieldUpdater.newUpdater(
            CancelledContinuation.class, "_resumed$volatile");
    /**
     * Must stay a volatile int with exactly this name, or building resumedUpdater fails when the
     * class is initialized.
     */
    private volatile int _resumed$volatile = 0;

    public CancelledContinuation(CancellableContinuation continuation, Throwable cause, boolean handled) {
        // A null cause is replaced by a CancellationException that names the continuation.
        super(cause == null
                ? new CancellationException("Continuation " + continuation + " was cancelled normally")
                : cause, handled);
    }
}
