/*
 * Callback contract: onFailure receives an error number and message, while onSuccess carries no
 * data.
 */
package com.zaldetia.sdkbridge.leaderboard;

public interface IAuthorizeLeaderboardFriendsCallback {
    void onFailure(long errCode, String errMsg);

    void onSuccess();
}
