/*
 * Result listener for leaderboard requests: typed data on success, or an error code and message.
 */
package com.taptap.instantgame.capability.openapis.leaderboard.callback;

public interface ITapTapLeaderboardResponseCallback<T> {
    void onSuccess(T data);

    void onFailure(int errorCode, String message);
}
