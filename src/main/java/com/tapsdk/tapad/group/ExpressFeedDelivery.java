package com.tapsdk.tapad.group;

import com.tapsdk.tapad.exceptions.ClientException;
import com.tapsdk.tapad.group.ads.DirichletExpressFeedAd;
import com.tapsdk.tapad.group.ads.ExpressFeedAdImpl;
import com.tapsdk.tapad.internal.AdFailureCallback;

import java.util.ArrayList;
import java.util.List;

/** Hands an express feed round's loaded ads, or its error, to the caller's listener. */
public final class ExpressFeedDelivery implements AdFailureCallback {
    public final DirichletAdNative.NativeExpressAdListener listener;

    public ExpressFeedDelivery(DirichletAdNative.NativeExpressAdListener listener) {
        this.listener = listener;
    }

    @Override
    public void onSuccess(List results) {
        // Every ad of the round is handed on, in load order.
        ArrayList<DirichletExpressFeedAd> ads = new ArrayList<>(results.size());
        for (Object ad : results) {
            ads.add(new DirichletExpressFeedAd((ExpressFeedAdImpl) ad));
        }
        listener.onExpressFeedAdLoad(ads);
    }

    @Override
    public void onFailure(ClientException error) {
        DirichletAdNativeImpl.notifyError(listener, error);
    }
}
