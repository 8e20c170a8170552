package com.tapsdk.tapad.group.ads;

import android.view.ViewGroup;

import java.lang.ref.WeakReference;

/**
 * Splash ad facade handed to the host: set its listener, show it in a container, destroy it.
 */
public class DirichletSplashAd {

    private final SplashAdImpl ad;

    public DirichletSplashAd(SplashAdImpl ad) {
        this.ad = ad;
        // Held weakly, so the impl does not keep this facade alive.
        ad.facade = new WeakReference<>(this);
    }

    public void setSplashInteractionListener(AdInteractionListener listener) {
        ad.adListener = listener;
    }

    public void show(ViewGroup container) {
        ad.showInGroup(container);
    }

    public void destroy() {
        ad.release();
    }

    public interface AdInteractionListener {
        void onAdShow();

        void onAdClick();

        void onAdClose();

        default void onAdShowError(int code, String message) {
        }
    }
}
