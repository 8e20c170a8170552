/*
 * Handles one engine destroy request. It takes the ad's session out of the launcher's
 * rewardedVideoAds map, marks the session inactive and clears its three listener states, 0 to 2.
 * Last, it destroys the session's ad manager.
 */
package unnamed;

import android.util.Log;

import xd.dradabex.game.EmbedDradaBexGameLauncher;
import xd.dradabex.game.SCEGameLauncher;

/**
 * Destroys a rewarded video ad the engine no longer uses: its listeners go silent first, then the
 * ad itself is destroyed.
 */
public final class RewardedVideoDestroyTask implements Runnable {
    public final EmbedDradaBexGameLauncher launcher;
    public final long adId;
    public final int mode;

    public RewardedVideoDestroyTask(EmbedDradaBexGameLauncher launcher, long adId, int mode) {
        this.launcher = launcher;
        this.adId = adId;
        this.mode = mode;
    }

    @Override
    public final void run() {
        // The session is removed before anything else, so a second destroy of the same id, or an
        // unknown id, finds null and returns.
        RewardedSession session = (RewardedSession) launcher.rewardedVideoAds.remove(adId);
        if (session == null) {
            return;
        }
        session.active = false;
        try {
            session.setState(0, 0L, false);
            session.setState(1, 0L, false);
            session.setState(2, 0L, false);
        } catch (Exception error) {
            Log.w(SCEGameLauncher.LOG_TAG, "RewardedVideoAd listener removal failed", error);
        } finally {
            // Being in finally, the ad manager is destroyed even when clearing a listener state
            // throws.
            session.adManager.destroy();
        }
    }
}
