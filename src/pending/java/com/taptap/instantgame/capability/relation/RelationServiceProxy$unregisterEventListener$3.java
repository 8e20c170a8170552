package com.taptap.instantgame.capability.relation;

import unnamed.Logger3;
import unnamed.lp1;
import unnamed.qx0;
import unnamed.z04;

/**
 * Expiry only logs. The callback is already out of registeredCallbacks, so a later attach won't
 * register it again.
 */
final class RelationServiceProxy$unregisterEventListener$3 extends lp1 implements qx0 {
    public static final RelationServiceProxy$unregisterEventListener$3 INSTANCE = new RelationServiceProxy$unregisterEventListener$3();

    public RelationServiceProxy$unregisterEventListener$3() {
        super(0);
    }

    @Override
    public Object invoke() {
        invokeExpired();
        return z04.a;
    }

    public final void invokeExpired() {
        Logger3.logger.w("RelationServiceProxy", "unregister event listener expired before binder attach");
    }
}
