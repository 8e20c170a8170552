/*
 * Adapts the round's generic AdFailureCallback to the reward video listener, with failure routed
 * through DirichletAdNativeImpl.notifyError as the other delivery classes do.
 */
package com.tapsdk.tapad.group;

import com.tapsdk.tapad.exceptions.ClientException;
import com.tapsdk.tapad.group.ads.DirichletRewardVideoAd;
import com.tapsdk.tapad.group.ads.RewardAdWrapper;
import com.tapsdk.tapad.internal.AdFailureCallback;

import java.util.List;

/** Hands a reward video round's first loaded ad, or its error, to the caller's listener. */
public final class RewardDelivery implements AdFailureCallback {
    public final DirichletAdNative.RewardVideoAdListener listener;

    public RewardDelivery(DirichletAdNative.RewardVideoAdListener listener) {
        this.listener = listener;
    }

    @Override
    public void onSuccess(List results) {
        // Only the first result counts; the list must be non-empty and start with a
        // RewardAdWrapper, or the index or the cast throws.
        listener.onRewardVideoAdLoad(new DirichletRewardVideoAd((RewardAdWrapper) results.get(0)));
    }

    @Override
    public void onFailure(ClientException error) {
        DirichletAdNativeImpl.notifyError(listener, error);
    }
}
