/*
 * Fetches the current player's score on one leaderboard as a Runnable. run asks the launcher for a
 * LeaderboardManager under callbackId, then requests the score with the filtered collection and
 * period. The answer goes to a LeaderboardResultCallback carrying the same launcher and
 * callbackId.
 */
package unnamed;

import com.zaldetia.sdkbridge.leaderboard.LeaderboardManager;

import xd.dradabex.game.EmbedDradaBexGameLauncher;

/**
 * Loads the current player's score on a leaderboard for the engine.
 */
public final class CurrentPlayerScoreTask implements Runnable {
    public final EmbedDradaBexGameLauncher launcher;
    /**
     * The same id goes to both requireLeaderboardManager and the result callback.
     */
    public final long callbackId;
    public final String leaderboardId;
    public final String collection;
    public final String periodToken;

    public CurrentPlayerScoreTask(EmbedDradaBexGameLauncher launcher, long callbackId, String leaderboardId,
                                  String collection, String periodToken) {
        this.launcher = launcher;
        this.callbackId = callbackId;
        this.leaderboardId = leaderboardId;
        this.collection = collection;
        this.periodToken = periodToken;
    }

    @Override
    public final void run() {
        LeaderboardManager manager = EmbedDradaBexGameLauncher.requireLeaderboardManager(launcher, callbackId);
        // With no manager, run stops here; no request is made and no callback is created.
        if (manager == null) {
            return;
        }
        // Collection and period pass through nonEmptyOrNull; the leaderboard id is passed
        // unchanged.
        manager.loadCurrentPlayerLeaderboardScore(leaderboardId, EmbedDradaBexGameLauncher.nonEmptyOrNull(collection),
                EmbedDradaBexGameLauncher.nonEmptyOrNull(periodToken), new LeaderboardResultCallback(launcher, callbackId));
    }
}
