/*
 * Exposes a PageCacheInterstitial through the public TapInterstitialAd interface; each call reads
 * or forwards to the owner, and the wrapper keeps no state of its own.
 */
package com.tapsdk.tapad.internal;

import android.app.Activity;

import com.tapsdk.tapad.TapInterstitialAd;

import java.util.HashMap;
import java.util.Map;

/** Public interstitial ad handle that delegates to its owner. */
public final class InterstitialAdWrapper implements TapInterstitialAd {
    public final PageCacheInterstitial owner;

    public InterstitialAdWrapper(PageCacheInterstitial owner) {
        this.owner = owner;
    }

    @Override
    public boolean isValid() {
        return owner.isReady();
    }

    @Override
    public void sendWinNotification(Map<String, Object> mediaInfo) {
        // Win and loss share one owner method, told apart by the boolean.
        PageCacheInterstitial.notifyBidResult(owner, true, mediaInfo);
    }

    @Override
    public void sendLossNotification(Map<String, Object> mediaInfo) {
        PageCacheInterstitial.notifyBidResult(owner, false, mediaInfo);
    }

    @Override
    public long getPrice() {
        return owner.bidPrice;
    }

    @Override
    public Map<String, Object> getMediaExtraInfo() {
        // Copies under the map's monitor, so callers get a snapshot apart from later changes.
        synchronized (owner.requestParams) {
            return new HashMap<>(owner.requestParams);
        }
    }

    @Override
    public void setInteractionListener(InterstitialAdInteractionListener listener) {
        // Replaces any earlier listener on the owner.
        owner.interactionListener = listener;
    }

    @Override
    public void show(Activity activity) {
        owner.showAd(activity);
    }

    @Override
    public void dispose() {
        // Disposing releases the owner itself.
        owner.release();
    }
}
