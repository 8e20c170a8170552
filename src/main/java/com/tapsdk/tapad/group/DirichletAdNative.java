/*
 * Declares the host-facing load API: six load calls that each pair a DirichletAdRequest with a
 * format's own listener, a preload with no listener, and four show...AutoAd calls that load and
 * show in one step. Every listener extends CommonListener, so a failure arrives as onError(code,
 * message) and a success arrives through one format-specific method. The auto listeners take the
 * ad's interaction callbacks instead of a load callback, because the caller is never handed the
 * ad.
 */
package com.tapsdk.tapad.group;

import android.app.Activity;
import android.view.ViewGroup;

import com.tapsdk.tapad.group.ads.DirichletBannerAd;
import com.tapsdk.tapad.group.ads.DirichletExpressFeedAd;
import com.tapsdk.tapad.group.ads.DirichletInterstitialAd;
import com.tapsdk.tapad.group.ads.DirichletRewardVideoAd;
import com.tapsdk.tapad.group.ads.DirichletSplashAd;

import java.util.List;

/**
 * What the host loads ads through (DirichletAdManager.createAdNative): one load call a format,
 * the preload, and the auto-ads that load and show in one call. Each listener hears the loaded ad
 * or an error.
 */
public interface DirichletAdNative {

    void loadBannerAd(DirichletAdRequest adRequest, BannerAdListener l);

    void loadExpressFeedAd(DirichletAdRequest adRequest, NativeExpressAdListener l);

    void loadInterstitialAd(DirichletAdRequest adRequest, InterstitialAdListener l);

    void loadNativeFeedAd(DirichletAdRequest adRequest, NativeFeedAdListener l);

    void loadRewardVideoAd(DirichletAdRequest adRequest, RewardVideoAdListener l);

    void loadSplashAd(DirichletAdRequest adRequest, SplashAdListener l);

    /**
     * adFormat chooses the format to preload; with no listener, the outcome is not reported to the
     * caller.
     */
    void preLoad(DirichletAdRequest adRequest, int adFormat);

    /**
     * root is the container the banner is shown in.
     */
    void showBannerAutoAd(DirichletAdRequest adRequest, ViewGroup root, BannerAutoAdListener l);

    void showInterstitialAutoAd(DirichletAdRequest adRequest, Activity activity, InterstitialAutoAdListener l);

    void showRewardVideoAutoAd(DirichletAdRequest adRequest, Activity activity, RewardVideoAutoAdListener l);

    void showSplashAutoAd(DirichletAdRequest adRequest, ViewGroup root, SplashAutoAdListener l);

    /**
     * Shared by every listener below, so each one can report a failure the same way.
     */
    interface CommonListener {
        void onError(int code, String message);
    }

    interface BannerAdListener extends CommonListener {
        void onBannerAdLoad(DirichletBannerAd ad);
    }

    interface NativeExpressAdListener extends CommonListener {
        void onExpressFeedAdLoad(List<DirichletExpressFeedAd> ads);
    }

    interface InterstitialAdListener extends CommonListener {
        void onInterstitialAdLoad(DirichletInterstitialAd ad);
    }

    interface NativeFeedAdListener extends CommonListener {
        /**
         * The list is raw, unlike the express feed listener's typed list.
         */
        void onNativeFeedAdLoad(List ads);
    }

    interface RewardVideoAdListener extends CommonListener {
        void onRewardVideoAdLoad(DirichletRewardVideoAd ad);
    }

    interface SplashAdListener extends CommonListener {
        void onSplashAdLoad(DirichletSplashAd ad);
    }

    /**
     * The auto listeners add no members of their own: onError covers a failed load, and the
     * inherited interaction methods cover the ad once it is shown.
     */
    interface BannerAutoAdListener extends CommonListener, DirichletBannerAd.BannerInteractionListener {
    }

    interface InterstitialAutoAdListener extends CommonListener, DirichletInterstitialAd.InterstitialAdInteractionListener {
    }

    interface RewardVideoAutoAdListener extends CommonListener, DirichletRewardVideoAd.RewardAdInteractionListener {
    }

    /** An auto splash: its error, then the splash's show, click, close and show error. */
    interface SplashAutoAdListener extends CommonListener {
        void onAdShow();

        void onAdClick();

        void onAdClose();

        /**
         * Reports a splash that loaded but could not be shown, which is separate from onError for
         * a failed load.
         */
        void onAdShowError(int code, String message);
    }
}
