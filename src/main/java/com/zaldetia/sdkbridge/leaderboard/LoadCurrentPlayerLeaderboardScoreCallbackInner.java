/*
 * Adapts a bridge call result for loading the current player's leaderboard score to an
 * ILoadCurrentPlayerLeaderboardScoreCallback. Errors become onFailure with the number and message
 * that ErrorResult extracts from the result. A success parses the first JSON object argument into
 * a LoadCurrentPlayerLeaderboardScoreResult and passes it to onSuccess. The wrapped callback is
 * read into a local before each call, and while it is null the outcome is dropped.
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

public final class LoadCurrentPlayerLeaderboardScoreCallbackInner implements ICallResult{
    /**
     * Transient, so Gson skips it if this object is serialized.
     */
    private transient ILoadCurrentPlayerLeaderboardScoreCallback callback;


    public LoadCurrentPlayerLeaderboardScoreCallbackInner(ILoadCurrentPlayerLeaderboardScoreCallback callback) {
        this.callback = callback;
    }

    public final ILoadCurrentPlayerLeaderboardScoreCallback getCallback() {
        return callback;
    }

    @Override
    public void onError(ResultObject result) {
        Intrinsics.checkNotNullParameter(result, "result");
        ErrorResult errorResult = ErrorResult.Companion.obtainResult(result);
        ILoadCurrentPlayerLeaderboardScoreCallback currentCallback = callback;
        if (currentCallback != null) {
            currentCallback.onFailure(errorResult.getErrno(), errorResult.getErrMsg());
        }
    }

    @Override
    public void onResult(ResultObject object) {
        // Delegates to the interface's default onResult instead of adding dispatch logic here.
        ICallResult.DefaultImpls.onResult(this, object);
    }

    @Override
    public void onSuccess(ResultObject result) {
        Intrinsics.checkNotNullParameter(result, "result");
        Object parsed;
        try {
            JsonArray args = result.getArgsArray();
            JsonElement element = null;
            // Only the first argument is considered; a null or empty array leaves this null.
            JsonElement jsonArgsObject  = (args != null) ? (JsonElement) CollectionsKt.firstOrNull(args) : null;
            if(jsonArgsObject instanceof JsonObject){
                element = jsonArgsObject;
            }
            // When no JsonObject was found, fromJson receives null instead of a JSON string, and
            // its outcome decides what onSuccess gets.
            parsed = BridgeJsonUtil.INSTANCE.fromJson(element != null ? element.toString() : null, LoadCurrentPlayerLeaderboardScoreResult.class);
        } catch (Throwable e) {
            // Any exception from reading or parsing is wrapped as a Kotlin Result.Failure, so it
            // is detected below instead of propagating to the caller.
            Object failure = ResultKt.createFailure(e);
            parsed = failure;
        }

        // a failed parse is reported as a null result
        LoadCurrentPlayerLeaderboardScoreResult value = null;
        if (parsed instanceof Failure) {
            parsed = value;
        }
        value = (LoadCurrentPlayerLeaderboardScoreResult)parsed;
        ILoadCurrentPlayerLeaderboardScoreCallback currentCallback = callback;
        if (currentCallback != null) {
            currentCallback.onSuccess(value);
        }
    }

    public final void setCallback(ILoadCurrentPlayerLeaderboardScoreCallback loadCurrentPlayerLeaderboardScoreCallback) {
        this.callback = loadCurrentPlayerLeaderboardScoreCallback;
    }

    @Override
    public void onComplete(ResultObject result) {
        // Completion needs no action beyond the null check.
        Intrinsics.checkNotNullParameter(result, "result");
    }
}
