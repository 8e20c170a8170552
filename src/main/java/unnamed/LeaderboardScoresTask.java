/*
 * Runs one leaderboard score query for the engine. It asks the launcher for a leaderboard manager
 * and stops if none comes back. Otherwise it calls loadLeaderboardScores with the stored arguments
 * and a LeaderboardResultCallback that carries the same callbackId, so the reply reaches the
 * engine's pending call.
 */
package unnamed;

import com.zaldetia.sdkbridge.leaderboard.LeaderboardManager;

import xd.dradabex.game.EmbedDradaBexGameLauncher;

/**
 * Loads a page of a leaderboard's scores for the engine.
 */
public final class LeaderboardScoresTask implements Runnable {
    public final EmbedDradaBexGameLauncher launcher;
    public final long callbackId;
    public final String leaderboardId;
    public final String continuationToken;
    public final int maxSize;
    public final String collection;
    public final String periodToken;

    public LeaderboardScoresTask(EmbedDradaBexGameLauncher launcher, long callbackId, String leaderboardId,
                                 String continuationToken, int maxSize, String collection, String periodToken) {
        this.launcher = launcher;
        this.callbackId = callbackId;
        this.leaderboardId = leaderboardId;
        this.continuationToken = continuationToken;
        this.maxSize = maxSize;
        this.collection = collection;
        this.periodToken = periodToken;
    }

    @Override
    public final void run() {
        LeaderboardManager manager = EmbedDradaBexGameLauncher.requireLeaderboardManager(launcher, callbackId);
        // requireLeaderboardManager is handed the callbackId, and this task adds no report of its
        // own when the manager is null.
        if (manager == null) {
            return;
        }
        // leaderboardId and maxSize pass through as they are; the three optional strings go
        // through nonEmptyOrNull first.
        manager.loadLeaderboardScores(leaderboardId, EmbedDradaBexGameLauncher.nonEmptyOrNull(continuationToken), maxSize,
                EmbedDradaBexGameLauncher.nonEmptyOrNull(collection), EmbedDradaBexGameLauncher.nonEmptyOrNull(periodToken),
                new LeaderboardResultCallback(launcher, callbackId));
    }
}
