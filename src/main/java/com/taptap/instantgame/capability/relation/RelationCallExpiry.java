/*
 * Fails a single relation call that never reached a service. The proxy runs it when the queued
 * call passes its 10-second deadline, or when detach fails all pending work.
 */
package com.taptap.instantgame.capability.relation;

import kotlin.jvm.internal.Lambda;
import kotlin.jvm.functions.Function0;
import kotlin.Unit;

final class RelationCallExpiry extends Lambda implements Function0 {
    final IRelationCallback callback;

    public RelationCallExpiry(IRelationCallback callback) {
        super(0);
        this.callback = callback;
    }

    @Override
    public Object invoke() {
        invokeFailure();
        return Unit.INSTANCE;
    }

    public final void invokeFailure() {
        try {
            IRelationCallback callback = this.callback;
            if (callback != null) {
                // This is the same -2 code used for a remote call that throws, so callers cannot
                // tell a timeout from a call failure by the code alone.
                callback.onFailure(-2L, "relation binder unavailable or timeout");
            }
        } catch (Throwable th) {
            throw sneakyThrow(th);
        }
    }

    // Rethrows checked exceptions such as RemoteException without declaring them.
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
