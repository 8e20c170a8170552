/*
 * Receives either an error number and message or a parsed current-player leaderboard score result.
 */
package com.zaldetia.sdkbridge.leaderboard;

public interface ILoadCurrentPlayerLeaderboardScoreCallback {
    void onFailure(long errCode, String errMsg);

    void onSuccess(LoadCurrentPlayerLeaderboardScoreResult result);
}
