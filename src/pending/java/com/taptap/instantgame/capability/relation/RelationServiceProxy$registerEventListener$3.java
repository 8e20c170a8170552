package com.taptap.instantgame.capability.relation;

import unnamed.Logger3;
import unnamed.lp1;
import unnamed.qx0;
import unnamed.z04;

/**
 * Expiry only logs. The callback is still in registeredCallbacks, so a later attach registers it
 * anyway.
 */
final class RelationServiceProxy$registerEventListener$3 extends lp1 implements qx0 {
    public static final RelationServiceProxy$registerEventListener$3 INSTANCE = new RelationServiceProxy$registerEventListener$3();

    public RelationServiceProxy$registerEventListener$3() {
        super(0);
    }

    @Override
    public Object invoke() {
        invokeExpired();
        return z04.a;
    }

    public final void invokeExpired() {
        Logger3.logger.w("RelationServiceProxy", "register event listener expired before binder attach");
    }
}
