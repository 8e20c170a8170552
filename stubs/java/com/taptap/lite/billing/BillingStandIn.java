package com.taptap.lite.billing;

import android.app.Activity;

import com.taptap.instantgame.capability.interf.IInstantGamePayment;
import com.taptap.instantgame.capability.openapis.internal.resultcode.TapPaymentResponseCode;

import java.util.Map;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.functions.Function2;

/**
 * Stand-in for the host's billing service (the app store's checkout and its real-name check) that
 * mini-games pay through. There is no store here, so nothing is ever paid: every payment answers
 * billing unavailable, and real-name verification, which it cannot do, fails.
 */
public final class BillingStandIn implements IInstantGamePayment {

    @Override
    public void directPay(Activity activity, Map<String, ?> params, Function2<? super Integer, ? super String, Unit> callback) {
        callback.invoke(TapPaymentResponseCode.BILLING_UNAVAILABLE.getValue(), "billing unavailable");
    }

    @Override
    public void realNameAuth(Function0 onSuccess, Function0 onError, Function0 onCancel) {
        onError.invoke();
    }
}
