/*
 * Like the reward delivery, success wraps only the first result, a SplashAdImpl, in a
 * DirichletSplashAd, and failure goes through DirichletAdNativeImpl.notifyError.
 */
package com.tapsdk.tapad.group;

import com.tapsdk.tapad.exceptions.ClientException;
import com.tapsdk.tapad.group.ads.DirichletSplashAd;
import com.tapsdk.tapad.group.ads.SplashAdImpl;
import com.tapsdk.tapad.internal.AdFailureCallback;

import java.util.List;

/** Hands a splash round's first loaded ad, or its error, to the caller's listener. */
public final class SplashDelivery implements AdFailureCallback {
    public final DirichletAdNative.SplashAdListener listener;

    public SplashDelivery(DirichletAdNative.SplashAdListener listener) {
        this.listener = listener;
    }

    @Override
    public void onSuccess(List results) {
        // An empty list, or a first element of another type, makes the index or the cast throw.
        listener.onSplashAdLoad(new DirichletSplashAd((SplashAdImpl) results.get(0)));
    }

    @Override
    public void onFailure(ClientException error) {
        DirichletAdNativeImpl.notifyError(listener, error);
    }
}
