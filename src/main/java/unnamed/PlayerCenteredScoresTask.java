/*
 * Asks the leaderboard manager for the scores around the current player. The answer is routed back
 * to the engine callback that callbackId names.
 */
package unnamed;

import com.zaldetia.sdkbridge.leaderboard.LeaderboardManager;

import xd.dradabex.game.EmbedDradaBexGameLauncher;

/**
 * Loads the scores around the current player on a leaderboard for the engine.
 */
public final class PlayerCenteredScoresTask implements Runnable {
    public final EmbedDradaBexGameLauncher launcher;
    public final long callbackId;
    public final String leaderboardId;
    public final String collection;
    public final int maxCount;

    public PlayerCenteredScoresTask(EmbedDradaBexGameLauncher launcher, long callbackId, String leaderboardId,
                                    String collection, int maxCount) {
        this.launcher = launcher;
        this.callbackId = callbackId;
        this.leaderboardId = leaderboardId;
        this.collection = collection;
        this.maxCount = maxCount;
    }

    @Override
    public final void run() {
        // The lookup is given callbackId; a null manager stops the task before any load.
        LeaderboardManager manager = EmbedDradaBexGameLauncher.requireLeaderboardManager(launcher, callbackId);
        if (manager == null) {
            return;
        }
        // An empty collection is passed as null. The result callback is bound to the same launcher
        // and callbackId, so the reply reaches the same engine request.
        manager.loadPlayerCenteredScores(leaderboardId, EmbedDradaBexGameLauncher.nonEmptyOrNull(collection), maxCount,
                new LeaderboardResultCallback(launcher, callbackId));
    }
}
