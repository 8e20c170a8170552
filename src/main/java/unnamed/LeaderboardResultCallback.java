/*
 * One object serves as the callback for four leaderboard operations. Each success and the shared
 * failure all go to launcher.reportLeaderboardResult under the callbackId fixed at construction.
 * Successes pass true, the result object and 0. Failures pass false, no result, -1 and a message
 * built from the code and the text.
 */
package unnamed;

import com.zaldetia.sdkbridge.leaderboard.ILoadCurrentPlayerLeaderboardScoreCallback;
import com.zaldetia.sdkbridge.leaderboard.ILoadPlayerCenteredScoresCallback;
import com.zaldetia.sdkbridge.leaderboard.IOpenLeaderboardCallback;
import com.zaldetia.sdkbridge.leaderboard.ISubmitScoresCallback;
import com.zaldetia.sdkbridge.leaderboard.LoadCurrentPlayerLeaderboardScoreResult;
import com.zaldetia.sdkbridge.leaderboard.LoadLeaderboardScoresResult;
import com.zaldetia.sdkbridge.leaderboard.SubmitScoresResultItem;

import xd.dradabex.game.EmbedDradaBexGameLauncher;

/**
 * Answers one leaderboard call of the engine: the result goes back as JSON under the engine's
 * callback id, a failure with its code in the message.
 */
public final class LeaderboardResultCallback implements ILoadPlayerCenteredScoresCallback,
        ILoadCurrentPlayerLeaderboardScoreCallback, IOpenLeaderboardCallback, ISubmitScoresCallback {
    public final EmbedDradaBexGameLauncher launcher;
    public final long callbackId;

    public LeaderboardResultCallback(EmbedDradaBexGameLauncher launcher, long callbackId) {
        this.launcher = launcher;
        this.callbackId = callbackId;
    }

    @Override
    public void onFailure(long errCode, String errMsg) {
        // For example, errCode 404 with errMsg "not found" gives the message "404: not found".
        launcher.reportLeaderboardResult(callbackId, false, null, -1L, errCode + ": " + errMsg);
    }

    @Override
    public void onSuccess(LoadLeaderboardScoresResult result) {
        launcher.reportLeaderboardResult(callbackId, true, result, 0L, null);
    }

    @Override
    public void onSuccess(LoadCurrentPlayerLeaderboardScoreResult result) {
        launcher.reportLeaderboardResult(callbackId, true, result, 0L, null);
    }

    @Override
    public void onSuccess() {
        // This success has no payload, so null fills the result slot.
        launcher.reportLeaderboardResult(callbackId, true, null, 0L, null);
    }

    @Override
    public void onSuccess(SubmitScoresResultItem[] result) {
        launcher.reportLeaderboardResult(callbackId, true, result, 0L, null);
    }
}
