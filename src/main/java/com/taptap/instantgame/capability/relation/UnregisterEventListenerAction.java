/*
 * Takes one event callback off the relation service it is handed. The untyped invoke casts its
 * argument, so a wrong type throws ClassCastException. A null passes the cast, and the
 * NullPointerException it then causes is caught and logged like any other failure.
 */
package com.taptap.instantgame.capability.relation;

import unnamed.ContainerLog;
import kotlin.ResultKt;
import kotlin.jvm.internal.Lambda;
import kotlin.jvm.functions.Function1;
import kotlin.Result;
import kotlin.Unit;

final class UnregisterEventListenerAction extends Lambda implements Function1 {
    final IRelationEventCallback callback;

    public UnregisterEventListenerAction(IRelationEventCallback callback) {
        super(1);
        this.callback = callback;
    }

    @Override
    public Object invoke(Object arg) {
        invoke((IRelationService) arg);
        return Unit.INSTANCE;
    }

    /**
     * A failure is only logged. The callback has already left registeredCallbacks, so a later
     * attach won't register it again.
     */
    public final void invoke(IRelationService relationService) {
        Object proxy = RelationServiceProxy.INSTANCE;
        IRelationEventCallback callback = this.callback;
        Object result;
        try {
            relationService.unregisterEventListener(callback);
            result = Unit.INSTANCE;
        } catch (Throwable th) {
            // Any throw from the binder call, RemoteException included, becomes a Result.Failure
            // and does not propagate.
            result = ResultKt.createFailure(th);
        }
        // Only a Failure carries an exception, and only that is logged.
        Throwable error = result instanceof Result.Failure ? ((Result.Failure) result).exception : null;
        if (error != null) {
            ContainerLog.logger.e("RelationServiceProxy", "unregister event listener failed", error);
        }
    }
}
