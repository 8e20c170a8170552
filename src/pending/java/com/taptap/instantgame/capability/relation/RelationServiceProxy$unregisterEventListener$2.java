package com.taptap.instantgame.capability.relation;

import unnamed.Logger3;
import unnamed.j04;
import unnamed.lp1;
import unnamed.sx0;
import unnamed.y43;
import unnamed.z04;

final class RelationServiceProxy$unregisterEventListener$2 extends lp1 implements sx0 {
    final IRelationEventCallback $callback;

    public RelationServiceProxy$unregisterEventListener$2(IRelationEventCallback callback) {
        super(1);
        this.$callback = callback;
    }

    @Override
    public Object invoke(Object arg) {
        invoke((IRelationService) arg);
        return z04.a;
    }

    /**
     * A failure is only logged. The callback has already left registeredCallbacks, so a later
     * attach won't register it again.
     */
    public final void invoke(IRelationService relationService) {
        Object proxy = RelationServiceProxy.INSTANCE;
        IRelationEventCallback callback = this.$callback;
        Object result;
        try {
            relationService.unregisterEventListener(callback);
            result = z04.a;
        } catch (Throwable th) {
            result = j04.m(th);
        }
        Throwable error = y43.a(result);
        if (error != null) {
            Logger3.logger.e("RelationServiceProxy", "unregister event listener failed", error);
        }
    }
}
