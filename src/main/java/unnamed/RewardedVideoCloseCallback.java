/*
 * Turns the ad manager's close result into the launcher's reward-video result. Playback watched to
 * the end reports success with code 0 and "ok". Any earlier close reports code 1. Both results
 * pass on the result's extra text.
 */
package unnamed;

import com.zaldetia.sdkbridge.ad.IRewardedVideoAdOnCloseCallback;
import com.zaldetia.sdkbridge.ad.RewardedVideoAdManager;

import xd.dradabex.game.EmbedDradaBexGameLauncher;

/**
 * Ends the legacy showRewardVideoAd call: watched to the end earns the reward, closed early does
 * not.
 */
public final class RewardedVideoCloseCallback extends IRewardedVideoAdOnCloseCallback {
    public final EmbedDradaBexGameLauncher launcher;

    public RewardedVideoCloseCallback(EmbedDradaBexGameLauncher launcher) {
        this.launcher = launcher;
    }

    @Override
    public void onClose(RewardedVideoAdManager.OnCloseResult result) {
        // A null extra becomes empty text, so postRewardVideoResult gets a non-null string in both
        // branches.
        String extra = result.getExtra() != null ? result.getExtra() : "";
        if (result.isEnded()) {
            launcher.postRewardVideoResult(true, 0, "ok", extra);
        } else {
            launcher.postRewardVideoResult(false, 1, "closed before the end", extra);
        }
    }
}
