package unnamed;

import xd.dradabex.game.EmbedDradaBexGameLauncher;

/**
 * Turns one of the engine's rewarded video ad listeners on or off on the UI thread. A missing ad
 * is reported as an error event.
 */
public final class RewardedListenerTask implements Runnable {
    public final EmbedDradaBexGameLauncher launcher;
    public final long adId;
    public final int eventType;
    public final boolean enabled;
    public final long listenerId;

    public RewardedListenerTask(EmbedDradaBexGameLauncher launcher, long adId, int eventType, boolean enabled, long listenerId) {
        this.launcher = launcher;
        this.adId = adId;
        this.eventType = eventType;
        this.enabled = enabled;
        this.listenerId = listenerId;
    }

    @Override
    public final void run() {
        try {
            RewardedSession session = (RewardedSession) launcher.rewardedVideoAds.get(adId);
            if (session == null) {
                throw new IllegalStateException("RewardedVideoAd is unavailable");
            }
            session.setState(eventType, listenerId, enabled);
        } catch (Exception error) {
            EmbedDradaBexGameLauncher.reportRewardedVideoError(adId, error);
        }
    }
}
