/*
 * Relays a leaderboard-open result to an IOpenLeaderboardCallback. Errors go to onFailure with the
 * number and message from ErrorResult, and a success calls the no-argument onSuccess. Nothing is
 * delivered while the callback is null.
 */
package com.zaldetia.sdkbridge.leaderboard;

import com.zaldetia.sdkbridge.ICallResult;
import com.zaldetia.sdkbridge.ResultObject;
import com.zaldetia.sdkbridge.base.ErrorResult;

import kotlin.jvm.internal.Intrinsics;

public final class OpenLeaderboardCallbackInner implements ICallResult{
    /**
     * Transient, so it is kept out of Gson serialization.
     */
    private transient IOpenLeaderboardCallback callback;


    public OpenLeaderboardCallbackInner(IOpenLeaderboardCallback callback) {
        this.callback = callback;
    }

    public final IOpenLeaderboardCallback getCallback() {
        return callback;
    }



    @Override
    public void onError(ResultObject result) {
        Intrinsics.checkNotNullParameter(result, "result");

        ErrorResult errorResult = ErrorResult.Companion.obtainResult(result);
        IOpenLeaderboardCallback currentCallback = callback;
        if (currentCallback != null) {
            currentCallback.onFailure(errorResult.getErrno(), errorResult.getErrMsg());
        }
    }

    @Override
    public void onResult(ResultObject object) {
        ICallResult.DefaultImpls.onResult(this, object);
    }

    @Override
    public void onSuccess(ResultObject result) {
        // The result's arguments are never read, so any payload that comes with a success is
        // dropped.
        Intrinsics.checkNotNullParameter(result, "result");

        IOpenLeaderboardCallback currentCallback = callback;
        if (currentCallback != null) {
            currentCallback.onSuccess();
        }
    }

    public final void setCallback(IOpenLeaderboardCallback openLeaderboardCallback) {
        this.callback = openLeaderboardCallback;
    }

    @Override
    public void onComplete(ResultObject result) {
        // Completion is accepted without any action.
        Intrinsics.checkNotNullParameter(result, "result");

    }
}
