/*
 * Stateless zero-argument callback that the relation proxy runs when a queued listener removal
 * outlives its deadline or is failed on detach. Its only effect is a warning log, and invoke
 * returns Unit.
 */
package com.taptap.instantgame.capability.relation;

import unnamed.ContainerLog;
import kotlin.jvm.internal.Lambda;
import kotlin.jvm.functions.Function0;
import kotlin.Unit;

final class UnregisterEventListenerExpiry extends Lambda implements Function0 {
    public static final UnregisterEventListenerExpiry INSTANCE = new UnregisterEventListenerExpiry();

    public UnregisterEventListenerExpiry() {
        super(0);
    }

    @Override
    public Object invoke() {
        invokeExpired();
        return Unit.INSTANCE;
    }

    public final void invokeExpired() {
        ContainerLog.logger.w("RelationServiceProxy", "unregister event listener expired before binder attach");
    }
}
