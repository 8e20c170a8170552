/*
 * Shows an auto interstitial once the pool hands one over and routes its close and show-error
 * events back through the pool.
 */
package com.tapsdk.tapad.group;

import android.app.Activity;

import com.tapsdk.tapad.group.ads.DirichletInterstitialAd;

/** Waits for the pool's auto interstitial and shows it; the pool takes the ad back once it closed or failed to show. */
public final class InterstitialAutoShow implements AdState {
    public final MediationAutoPoolShell shell;
    public final Activity activity;
    public final DirichletAdNative.InterstitialAutoAdListener listener;

    public InterstitialAutoShow(MediationAutoPoolShell shell, Activity activity, DirichletAdNative.InterstitialAutoAdListener l) {
        this.shell = shell;
        this.activity = activity;
        this.listener = l;
    }

    @Override
    public void onFailure(int code, String message) {
        listener.onError(code, message);
    }

    @Override
    public void onReady(Object rawAd, final PooledAd entry) {
        // The pool delivers an interstitial for this state, so the cast holds.
        DirichletInterstitialAd ad = (DirichletInterstitialAd) rawAd;
        final DirichletAdNative.InterstitialAutoAdListener l = listener;
        // The listener is set before show, so the ad's first show event reaches the caller.
        ad.setInteractionListener(new DirichletInterstitialAd.InterstitialAdInteractionListener() {
            @Override
            public void onAdShow() {
                // Show and click events go straight to the caller without passing through the
                // pool.
                l.onAdShow();
            }

            @Override
            public void onAdClick() {
                l.onAdClick();
            }

            @Override
            public void onAdClose() {
                // The ad is reported with keep set to false, so the pool destroys it and then
                // calls onAdClose on the main thread; if the pool no longer holds the entry, the
                // caller's onAdClose is not called.
                shell.reportEvent(entry.key, entry.poolId, entry.entryId, "close", false, l::onAdClose);
            }

            @Override
            public void onAdShowError(int code, String detail) {
                // This follows the same path as close, so a failed show also gives the ad back
                // before the caller hears the error.
                shell.reportEvent(entry.key, entry.poolId, entry.entryId, "show_failed", false,
                        () -> l.onAdShowError(code, detail));
            }
        });
        ad.show(activity);
    }
}
