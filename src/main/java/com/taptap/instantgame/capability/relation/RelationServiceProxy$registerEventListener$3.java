package com.taptap.instantgame.capability.relation;

import unnamed.Logger3;
import kotlin.jvm.internal.Lambda;
import kotlin.jvm.functions.Function0;
import kotlin.Unit;

/**
 * Expiry only logs. The callback is still in registeredCallbacks, so a later attach registers it
 * anyway.
 */
final class RelationServiceProxy$registerEventListener$3 extends Lambda implements Function0 {
    public static final RelationServiceProxy$registerEventListener$3 INSTANCE = new RelationServiceProxy$registerEventListener$3();

    public RelationServiceProxy$registerEventListener$3() {
        super(0);
    }

    @Override
    public Object invoke() {
        invokeExpired();
        return Unit.INSTANCE;
    }

    public final void invokeExpired() {
        Logger3.logger.w("RelationServiceProxy", "register event listener expired before binder attach");
    }
}
