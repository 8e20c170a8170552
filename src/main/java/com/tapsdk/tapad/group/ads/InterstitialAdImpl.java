package com.tapsdk.tapad.group.ads;

import android.view.View;

import com.tapsdk.tapad.group.adapter.AdapterHostedInterstitialSession;
import com.tapsdk.tapad.group.adapter.AdapterInterstitialSession;
import com.tapsdk.tapad.group.adapter.AdapterNativeRewardSession;
import com.tapsdk.tapad.internal.selfrender.SelfRenderHost;

import unnamed.CallbackDispatcher3;

/**
 * Interstitial session. A network-hosted ad (adapterSession) is shown by the network; a core-hosted
 * one (selfRenderHost, the native full-screen material) is drawn by the SDK's self-render host.
 * Listener callbacks are posted to the main handler.
 */
public final class InterstitialAdImpl extends AdSessionBase {
    public volatile DirichletInterstitialAd.InterstitialAdInteractionListener interactionListener;
    public final AdapterHostedInterstitialSession adapterSession;
    public final AdapterNativeRewardSession selfRenderHost;
    public final SelfRenderData selfRenderData;
    /** The host drawing the ad once shown. */
    public SelfRenderHost selfRenderHolder;

    public InterstitialAdImpl(AdapterInterstitialSession session) {
        super(session);
        this.adapterSession = session instanceof AdapterHostedInterstitialSession ? (AdapterHostedInterstitialSession) session : null;
        this.selfRenderHost = session instanceof AdapterNativeRewardSession ? (AdapterNativeRewardSession) session : null;
        this.selfRenderData = selfRenderHost == null ? null : new SelfRenderData(this, selfRenderHost);
    }

    /** The show was refused: the listener hears it as a show error. */
    public final void notifyRejected(int code, String message) {
        DirichletInterstitialAd.InterstitialAdInteractionListener listener = interactionListener;
        if (listener != null) {
            MAIN_HANDLER.post(new CallbackDispatcher3(listener, code, message, 27));
        }
    }

    /** Listener exceptions are swallowed. */
    public static void invokeShowError(DirichletInterstitialAd.InterstitialAdInteractionListener listener, int code, String message) {
        try {
            listener.onAdShowError(code, message);
        } catch (Throwable ignored) {
        }
    }

    @Override
    public final void onShow(View view) {
        super.onShow(view);
        DirichletInterstitialAd.InterstitialAdInteractionListener listener = interactionListener;
        if (listener != null) {
            MAIN_HANDLER.post(listener::onAdShow);
        }
    }

    @Override
    public final void onClick(View view) {
        super.onClick(view);
        DirichletInterstitialAd.InterstitialAdInteractionListener listener = interactionListener;
        if (listener != null) {
            MAIN_HANDLER.post(listener::onAdClick);
        }
    }

    @Override
    public final void onClose() {
        // Marked closed and freed before the listener hears of the close.
        markClosed();
        releaseResources();
        DirichletInterstitialAd.InterstitialAdInteractionListener listener = interactionListener;
        if (listener != null) {
            MAIN_HANDLER.post(listener::onAdClose);
        }
    }
}
