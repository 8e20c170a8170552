/*
 * Connects the internal load's failure callback to the public banner listener by wrapping the
 * implementation ad in the public DirichletBannerAd type.
 */
package com.tapsdk.tapad.group;

import com.tapsdk.tapad.exceptions.ClientException;
import com.tapsdk.tapad.group.ads.BannerAdImpl;
import com.tapsdk.tapad.group.ads.DirichletBannerAd;
import com.tapsdk.tapad.internal.AdFailureCallback;

import java.util.List;

/** Hands a banner round's first loaded ad, or its error, to the caller's banner listener. */
public final class BannerDelivery implements AdFailureCallback {
    public final DirichletAdNative.BannerAdListener listener;

    public BannerDelivery(DirichletAdNative.BannerAdListener listener) {
        this.listener = listener;
    }

    @Override
    public void onSuccess(List results) {
        // Only the first result is used, so the list must be non-empty and hold a BannerAdImpl.
        listener.onBannerAdLoad(new DirichletBannerAd((BannerAdImpl) results.get(0)));
    }

    @Override
    public void onFailure(ClientException error) {
        // Errors pass through the shared notifyError helper, as the other deliveries do.
        DirichletAdNativeImpl.notifyError(listener, error);
    }
}
