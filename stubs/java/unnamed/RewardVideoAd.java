// Stand-in for the CSJ (Pangle) ads SDK, which no registry serves: a loaded reward video, played by the SDK. The
// reward is verified on the client when the video has played to its end.
package unnamed;

import android.app.Activity;

public interface RewardVideoAd extends AdLifecycle {
    void setRewardAdInteractionListener(RewardAdInteractionListener listener);

    void setDownloadListener(DownloadListener listener);

    void showRewardVideoAd(Activity activity);

    long getExpirationTimestamp();

    interface RewardAdInteractionListener {
        void onAdShow();

        void onAdVideoBarClick();

        void onAdClose();

        void onVideoComplete();

        void onSkippedVideo();

        void onRewardVerify(boolean verified, int amount, String name, int errorCode, String errorMsg);
    }
}
