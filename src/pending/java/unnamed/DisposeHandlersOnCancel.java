/*
 * On error, disposes each handler's handle in array order. A handler whose handle was never set
 * raises an uninitialized-property exception, which stops the loop and leaves the later handles
 * undisposed.
 */
package unnamed;

import kotlin.jvm.internal.Intrinsics;

public final class DisposeHandlersOnCancel implements ThrowableCallback {
    public final HandlerNode[] handlers;

    public DisposeHandlersOnCancel(HandlerNode[] handlers) {
        this.handlers = handlers;
    }

    @Override
    public final void onError(Throwable t) {
        this.disposeAll();
    }

    public final void disposeAll() {
        for (HandlerNode node : this.handlers) {
            final DisposableHandle handle = node.handle;
            if (handle == null) {
                Intrinsics.throwUninitializedPropertyAccessException("handle");
                throw null;
            }
            handle.dispose();
        }
    }

    @Override
    public final String toString() {
        // Concatenating the array prints its type and identity hash, not its elements.
        return "DisposeHandlersOnCancel[" + this.handlers + "]";
    }
}
