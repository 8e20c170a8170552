/*
 * Receives either an error number and message or one parsed page of leaderboard scores.
 */
package com.zaldetia.sdkbridge.leaderboard;

public interface ILoadLeaderboardScoresCallback {
    void onFailure(long errCode, String errMsg);

    void onSuccess(LoadLeaderboardScoresResult result);
}
