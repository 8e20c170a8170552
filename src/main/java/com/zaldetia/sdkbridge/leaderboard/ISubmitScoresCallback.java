/*
 * Reports either an error code and message or an array of per-item submission results.
 */
package com.zaldetia.sdkbridge.leaderboard;

public interface ISubmitScoresCallback {
    void onFailure(long errCode, String errMsg);

    void onSuccess(SubmitScoresResultItem[] result);
}
