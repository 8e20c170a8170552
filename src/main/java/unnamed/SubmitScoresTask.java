/*
 * Runs on the launcher's behalf: it looks up the leaderboard manager for this callback id and,
 * when one is found, submits the items with a result callback tied to the same launcher and id.
 */
package unnamed;

import com.zaldetia.sdkbridge.leaderboard.LeaderboardManager;
import com.zaldetia.sdkbridge.leaderboard.SubmitScoreItem;

import xd.dradabex.game.EmbedDradaBexGameLauncher;

/**
 * Submits a checked batch of scores (1 to 5) for the engine.
 */
public final class SubmitScoresTask implements Runnable {
    public final EmbedDradaBexGameLauncher launcher;
    public final long callbackId;
    public final SubmitScoreItem[] items;

    public SubmitScoresTask(EmbedDradaBexGameLauncher launcher, long callbackId, SubmitScoreItem[] items) {
        this.launcher = launcher;
        this.callbackId = callbackId;
        this.items = items;
    }

    @Override
    public final void run() {
        LeaderboardManager manager = EmbedDradaBexGameLauncher.requireLeaderboardManager(launcher, callbackId);
        // When no manager is returned, nothing is submitted and this task answers nothing itself.
        if (manager == null) {
            return;
        }
        manager.submitScores(items, new LeaderboardResultCallback(launcher, callbackId));
    }
}
