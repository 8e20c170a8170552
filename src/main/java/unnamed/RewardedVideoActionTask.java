package unnamed;

import xd.dradabex.game.EmbedDradaBexGameLauncher;

/**
 * Loads (with the engine's request id) or shows a rewarded video ad on the UI thread.
 */
public final class RewardedVideoActionTask implements Runnable {
    public final EmbedDradaBexGameLauncher launcher;
    public final long adId;
    public final boolean load;
    public final long requestId;

    public RewardedVideoActionTask(EmbedDradaBexGameLauncher launcher, long adId, boolean load, long requestId) {
        this.launcher = launcher;
        this.adId = adId;
        this.load = load;
        this.requestId = requestId;
    }

    @Override
    public final void run() {
        EmbedDradaBexGameLauncher.loadOrShowRewardedVideoAd(launcher, adId, load, requestId);
    }
}
