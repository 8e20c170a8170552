/*
 * Stateless zero-argument callback that the relation proxy runs when a queued listener
 * registration outlives its deadline or is failed on detach. Its only effect is a warning log, and
 * invoke returns Unit.
 */
package com.taptap.instantgame.capability.relation;

import unnamed.ContainerLog;
import kotlin.jvm.internal.Lambda;
import kotlin.jvm.functions.Function0;
import kotlin.Unit;

final class RegisterEventListenerExpiry extends Lambda implements Function0 {
    public static final RegisterEventListenerExpiry INSTANCE = new RegisterEventListenerExpiry();

    public RegisterEventListenerExpiry() {
        super(0);
    }

    @Override
    public Object invoke() {
        invokeExpired();
        return Unit.INSTANCE;
    }

    public final void invokeExpired() {
        ContainerLog.logger.w("RelationServiceProxy", "register event listener expired before binder attach");
    }
}
