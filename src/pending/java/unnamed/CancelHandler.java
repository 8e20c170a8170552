/*
 * Error callback with three behaviours picked by kind: 0 cancels a ScheduledFuture without
 * interrupting it, 1 passes the cause to a user-supplied ValueFunction, and any other kind
 * disposes a DisposableHandle. toString labels each case the same way.
 */
package unnamed;

import java.util.concurrent.ScheduledFuture;

public final class CancelHandler implements ThrowableCallback {
    public final int kind;
    /**
     * Its runtime type must match kind, or the casts in onError and toString throw
     * ClassCastException.
     */
    public final Object handle;

    public CancelHandler(Object handle, int kind) {
        this.kind = kind;
        this.handle = handle;
    }

    @Override
    public final void onError(Throwable cause) {
        switch (kind) {
            case 0:
                ((ScheduledFuture) handle).cancel(false);
                return;
            case 1:
                ((ValueFunction) handle).invoke(cause);
                return;
            default:
                ((DisposableHandle) handle).dispose();
                return;
        }
    }

    @Override
    public final String toString() {
        int i = kind;
        Object obj = handle;
        switch (i) {
            case 0:
                return "CancelFutureOnCancel[" + ((ScheduledFuture) obj) + "]";
            case 1:
                return "CancelHandler.UserSupplied[" + AudioHeaderParser2.classSimpleName((ValueFunction) obj) + "@" + AudioHeaderParser2.hexAddress(this) + "]";
            default:
                return "DisposeOnCancel[" + ((DisposableHandle) obj) + "]";
        }
    }
}
