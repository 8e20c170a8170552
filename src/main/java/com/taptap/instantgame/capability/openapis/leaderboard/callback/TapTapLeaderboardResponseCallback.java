/*
 * Adapter whose onSuccess and onFailure do nothing, so subclasses override only the outcomes they
 * need.
 */
package com.taptap.instantgame.capability.openapis.leaderboard.callback;

public abstract class TapTapLeaderboardResponseCallback<T> implements ITapTapLeaderboardResponseCallback<T> {
    @Override
    public void onSuccess(T data) {
    }

    @Override
    public void onFailure(int errorCode, String message) {
    }
}
