package com.tapsdk.tapad.group.ads;

import android.app.Activity;

import java.lang.ref.WeakReference;

/**
 * Reward video ad facade handed to the host: show it, follow it through its listener (show, click,
 * close, reward verification), destroy it.
 */
public class DirichletRewardVideoAd {

    private final RewardAdWrapper ad;

    public DirichletRewardVideoAd(RewardAdWrapper ad) {
        this.ad = ad;
        // Held weakly, so the wrapper does not keep this facade alive.
        ad.facade = new WeakReference<>(this);
    }

    public void setRewardAdInteractionListener(RewardAdInteractionListener listener) {
        ad.rewardListener = listener;
    }

    public void showRewardVideoAd(Activity activity) {
        ad.showOnMainThread(activity);
    }

    /** Valid while the ad can still be shown and the show admission has its slot ready. */
    public boolean isValid() {
        boolean valid = ad.hasValidState();
        return MediationShowAdmissionBridge.isReady(ad, 1, valid);
    }

    public void destroy() {
        ad.destroy();
    }

    public interface RewardAdInteractionListener {
        void onAdShow();

        void onAdClick();

        void onAdClose();

        void onAdShowError(int code, String message);

        void onRewardVerify(boolean rewardVerified, int rewardAmount, String rewardName, int errorCode, String errorMessage);
    }
}
