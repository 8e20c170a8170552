/*
 * Relays show and valid-show callbacks to the owning interstitial under fixed event names, and on
 * close resets its fallback flag before notifying close.
 */
package com.tapsdk.tapad.internal;

/**
 * Forwards interstitial interaction callbacks to the owner.
 */
public final class AdEventForwarder implements InteractionListener {
    public final PageCacheInterstitial owner;

    public AdEventForwarder(PageCacheInterstitial owner) {
        this.owner = owner;
    }

    @Override
    public void onShow() {
        owner.dispatchInteraction("onAdShow");
    }

    @Override
    public void onValidShow() {
        owner.dispatchInteraction("onAdValidShow");
    }

    @Override
    public void onClose() {
        // Reset first, so the flag is already false while notifyClose runs.
        owner.fallbackStarted = false;
        owner.notifyClose();
    }
}
