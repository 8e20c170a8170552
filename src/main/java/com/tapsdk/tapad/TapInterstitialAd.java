/*
 * Declares a loaded interstitial's contract: bid notices and price, extra info, a listener for
 * show, click, close and error events, showing it in an Activity, and disposal.
 */
package com.tapsdk.tapad;

import android.app.Activity;

import java.util.Map;

/**
 * A loaded interstitial ad of the ad network.
 */
public interface TapInterstitialAd {
    boolean isValid();

    void sendWinNotification(Map<String, Object> mediaInfo);

    void sendLossNotification(Map<String, Object> mediaInfo);

    long getPrice();

    Map<String, Object> getMediaExtraInfo();

    void setInteractionListener(InterstitialAdInteractionListener listener);

    void show(Activity activity);

    void dispose();

    interface InterstitialAdInteractionListener {
        void onAdShow();

        void onAdValidShow();

        void onAdClick();

        void onAdClose();

        void onAdError();
    }
}
