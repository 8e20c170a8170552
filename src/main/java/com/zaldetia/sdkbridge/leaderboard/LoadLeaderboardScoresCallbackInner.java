/*
 * Turns a bridge call result for a page of leaderboard scores into calls on an
 * ILoadLeaderboardScoresCallback; both LoadLeaderboardScoresRequest and
 * LoadPlayerCenteredScoresRequest hold this handler. Failures go to onFailure with the error
 * number and message from ErrorResult. A success takes the first argument if it is a JsonObject,
 * parses it into a LoadLeaderboardScoresResult and hands that to onSuccess.
 */
package com.zaldetia.sdkbridge.leaderboard;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.zaldetia.sdkbridge.ICallResult;
import com.zaldetia.sdkbridge.ResultObject;
import com.zaldetia.sdkbridge.base.ErrorResult;
import com.zaldetia.sdkbridge.utils.BridgeJsonUtil;

import kotlin.ResultKt;
import kotlin.collections.CollectionsKt;
import kotlin.jvm.internal.Intrinsics;
import kotlin.Result.Failure;

public final class LoadLeaderboardScoresCallbackInner implements ICallResult{
    /**
     * Transient, so Gson leaves it out; a null value silences both success and failure reporting.
     */
    private transient ILoadLeaderboardScoresCallback callback;


    public LoadLeaderboardScoresCallbackInner(ILoadLeaderboardScoresCallback callback) {
        this.callback = callback;
    }

    public final ILoadLeaderboardScoresCallback getCallback() {
        return callback;
    }

    @Override
    public void onError(ResultObject result) {
        Intrinsics.checkNotNullParameter(result, "result");
        ErrorResult errorResult = ErrorResult.Companion.obtainResult(result);
        // Copied to a local so that a concurrent setCallback(null) between the check and the call
        // cannot cause a null dereference.
        ILoadLeaderboardScoresCallback currentCallback = callback;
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
        Intrinsics.checkNotNullParameter(result, "result");
        Object parsed;
        try {
            JsonArray args = result.getArgsArray();
            JsonElement element = null;
            // Example: args [{...}, 5] yields the object; args [5] yields a primitive that the
            // next check discards, and [] yields null.
            JsonElement jsonArgsObject  = (args != null) ? (JsonElement) CollectionsKt.firstOrNull(args) : null;
            if(jsonArgsObject instanceof JsonObject){
                element = jsonArgsObject;
            }
            parsed = BridgeJsonUtil.INSTANCE.fromJson(element != null ? element.toString() : null, LoadLeaderboardScoresResult.class);
        } catch (Throwable e) {
            Object failure = ResultKt.createFailure(e);
            parsed = failure;
        }

        // a failed parse is reported as a null result
        LoadLeaderboardScoresResult value = null;
        if (parsed instanceof Failure) {
            parsed = value;
        }
        value = (LoadLeaderboardScoresResult)parsed;
        ILoadLeaderboardScoresCallback currentCallback = callback;
        if (currentCallback != null) {
            currentCallback.onSuccess(value);
        }
    }


    public final void setCallback(ILoadLeaderboardScoresCallback loadLeaderboardScoresCallback) {
        this.callback = loadLeaderboardScoresCallback;
    }

    @Override
    public void onComplete(ResultObject result) {
        Intrinsics.checkNotNullParameter(result, "result");
    }
}
