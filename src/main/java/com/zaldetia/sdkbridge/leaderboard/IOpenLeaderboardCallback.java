/*
 * Reports either a failure to open a leaderboard, with code and message, or a success with no
 * data.
 */
package com.zaldetia.sdkbridge.leaderboard;

public interface IOpenLeaderboardCallback {
    void onFailure(long errCode, String errMsg);

    void onSuccess();
}
