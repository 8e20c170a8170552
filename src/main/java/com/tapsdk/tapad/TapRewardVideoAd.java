package com.tapsdk.tapad;

/**
 * A loaded reward video ad of the ad network, and what it reports while it shows.
 */
public interface TapRewardVideoAd {

    interface RewardAdInteractionListener {
        void onAdShow(TapRewardVideoAd ad);

        void onAdValidShow(TapRewardVideoAd ad);

        void onAdClick(TapRewardVideoAd ad);

        void onVideoComplete(TapRewardVideoAd ad);

        void onVideoError(TapRewardVideoAd ad);

        void onSkippedVideo(TapRewardVideoAd ad);

        /** verified false means the reward was not granted; code and message then say why. */
        void onRewardVerify(TapRewardVideoAd ad, boolean verified, int amount, String name, int code, String message);

        void onAdClose(TapRewardVideoAd ad);
    }
}
