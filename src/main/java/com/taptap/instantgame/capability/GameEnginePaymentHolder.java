/*
 * Keeps the host's IInstantGamePayment in a static field so engine code can fetch it through
 * INSTANCE. getPayment returns null until init has run, and a later init replaces the stored
 * object.
 */
package com.taptap.instantgame.capability;

import com.taptap.instantgame.capability.interf.IInstantGamePayment;

public final class GameEnginePaymentHolder {
    private static IInstantGamePayment paymentInstance;
    public static final GameEnginePaymentHolder INSTANCE = new GameEnginePaymentHolder();

    private GameEnginePaymentHolder() {
    }

    public final IInstantGamePayment getPayment() {
        return paymentInstance;
    }

    public final void init(IInstantGamePayment iInstantGamePayment) {
        paymentInstance = iInstantGamePayment;
    }
}
