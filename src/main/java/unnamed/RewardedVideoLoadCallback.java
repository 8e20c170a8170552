package unnamed;

import com.zaldetia.sdkbridge.ad.IRewardedVideoAdShowCallback;
import com.zaldetia.sdkbridge.ad.RewardedVideoAdManager;
import com.zaldetia.sdkbridge.base.ErrorResult;

import xd.dradabex.game.EmbedDradaBexGameLauncher;

/**
 * The legacy showRewardVideoAd call shows the ad as soon as it has loaded; a failed load ends the
 * call with the error.
 */
public final class RewardedVideoLoadCallback extends IRewardedVideoAdShowCallback {
    public final EmbedDradaBexGameLauncher launcher;
    public final RewardedVideoAdManager adManager;

    public RewardedVideoLoadCallback(EmbedDradaBexGameLauncher launcher, RewardedVideoAdManager adManager) {
        this.launcher = launcher;
        this.adManager = adManager;
    }

    @Override
    public void onSuccess() {
        adManager.show();
    }

    @Override
    public void onError(ErrorResult error) {
        launcher.postRewardVideoResult(false, (int) error.getErrCode(), error.getErrMsg(), "");
    }
}
