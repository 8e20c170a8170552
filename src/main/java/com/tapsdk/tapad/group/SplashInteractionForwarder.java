/*
 * Relays a splash ad's interaction events to the SplashAutoShow listener. Clicks are passed on
 * only while the pooled ad is still current for the shell. Close, show and show-error events are
 * first reported to the shell through reportEvent, together with a follow-up action that notifies
 * the listener.
 */
package com.tapsdk.tapad.group;

import com.tapsdk.tapad.group.ads.DirichletSplashAd;

public final class SplashInteractionForwarder implements DirichletSplashAd.AdInteractionListener {

    public final SplashAutoShow state;
    public final PooledAd ad;
    public final DirichletSplashAd splashAd;

    public SplashInteractionForwarder(SplashAutoShow state, PooledAd v, DirichletSplashAd splashAd) {
        this.state = state;
        ad = v;
        this.splashAd = splashAd;
    }

    @Override
    public void onAdClick() {
        //忽略过期实例的回调
        if (!MediationAutoPoolShell.isCurrent(state.shell, ad)) {
            return;
        }
        DirichletAdNative.SplashAutoAdListener l = state.listener;
        if (l != null) {
            l.onAdClick();
        }
    }

    @Override
    public void onAdClose() {
        state.shell.reportEvent(ad.key, ad.poolId, ad.entryId, "close",
                false, this::closeListener);
    }

    public void closeListener() {
        DirichletAdNative.SplashAutoAdListener l = state.listener;
        if (l != null) {
            l.onAdClose();
        }
    }

    @Override
    public void onAdShow() {
        state.shell.reportEvent(ad.key, ad.poolId, ad.entryId, "shown",
                true, this::showListener);
    }

    public void showListener() {
        DirichletAdNative.SplashAutoAdListener l = state.listener;
        if (l != null) {
            l.onAdShow();
        }
    }

    @Override
    public void onAdShowError(final int code, final String message) {
        // The showable flag is read from the splash ad when the error happens, while close always
        // passes false and show always passes true.
        state.shell.reportEvent(ad.key, ad.poolId, ad.entryId, "show_failed",
                MediationAutoPoolShell.isShowable(splashAd), () -> notifyError(code, message));
    }

    /**
     * An exception from the listener is ignored so that state.onFailure still runs. The listener
     * therefore gets onAdShowError and then onError with the same code and message.
     */
    public void notifyError(int code, String message) {
        DirichletAdNative.SplashAutoAdListener l = state.listener;
        if (l != null) {
            try {
                l.onAdShowError(code, message);
            } catch (Throwable ignored) {
            }
        }
        state.onFailure(code, message);
    }
}
