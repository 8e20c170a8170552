/*
 * Passes an interstitial load's outcome to the public listener, wrapping the implementation ad in
 * the public DirichletInterstitialAd type.
 */
package com.tapsdk.tapad.group;

import com.tapsdk.tapad.exceptions.ClientException;
import com.tapsdk.tapad.group.ads.DirichletInterstitialAd;
import com.tapsdk.tapad.group.ads.InterstitialAdImpl;
import com.tapsdk.tapad.internal.AdFailureCallback;

import java.util.List;

/** Hands an interstitial round's first loaded ad, or its error, to the caller's listener. */
public final class InterstitialDelivery implements AdFailureCallback {
    public final DirichletAdNative.InterstitialAdListener listener;

    public InterstitialDelivery(DirichletAdNative.InterstitialAdListener listener) {
        this.listener = listener;
    }

    @Override
    public void onSuccess(List results) {
        // Only the first result is used; the list must be non-empty and hold an
        // InterstitialAdImpl, otherwise the cast or get(0) throws.
        listener.onInterstitialAdLoad(new DirichletInterstitialAd((InterstitialAdImpl) results.get(0)));
    }

    @Override
    public void onFailure(ClientException error) {
        // Failures pass through the shared notifyError helper, as the banner and express feed
        // deliveries do.
        DirichletAdNativeImpl.notifyError(listener, error);
    }
}
