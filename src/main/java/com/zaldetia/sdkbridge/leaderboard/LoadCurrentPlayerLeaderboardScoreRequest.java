/*
 * Holds the parameters for a current-player leaderboard score request and registers its response
 * handler with the shared JavaObjectPool. subCallbacks puts the callback into the pool and returns
 * a map from event names to pool handle ids, including the request's own handle. subCallbacks
 * reads the callback field at the moment it runs, so setCallback has to come first for that
 * handler to be included.
 */
package com.zaldetia.sdkbridge.leaderboard;

import com.zaldetia.sdkbridge.base.IJsonObject;
import com.zaldetia.sdkbridge.base.IOnPoolMethods;
import com.zaldetia.sdkbridge.base.JavaObjectPool;
import com.zaldetia.sdkbridge.base.PoolObject;

import java.util.LinkedHashMap;
import java.util.Map;

import kotlin.jvm.internal.Intrinsics;

public final class LoadCurrentPlayerLeaderboardScoreRequest implements IJsonObject, IOnPoolMethods {
    private String collection;
    private String leaderboardId;
    /**
     * Transient like callback, so neither is part of the serialized request; insertion order keeps
     * "complete" ahead of the self id.
     */
    private transient final Map<String, String> maps = new LinkedHashMap<>();
    private  transient LoadCurrentPlayerLeaderboardScoreCallbackInner callback;
    private String periodToken;

    public LoadCurrentPlayerLeaderboardScoreCallbackInner getCallback() {
        return callback;
    }

    public String getCollection() {
        return collection;
    }

    public String getLeaderboardId() {
        return leaderboardId;
    }

    public String getPeriodToken() {
        return periodToken;
    }

    public void setCallback(LoadCurrentPlayerLeaderboardScoreCallbackInner loadCurrentPlayerLeaderboardScoreCallbackInner) {
        this.callback = loadCurrentPlayerLeaderboardScoreCallbackInner;
    }

    public void setCollection(String collection) {
        this.collection = collection;
    }

    public void setLeaderboardId(String leaderboardId) {
        this.leaderboardId = leaderboardId;
    }

    public void setPeriodToken(String periodToken) {
        this.periodToken = periodToken;
    }

    @Override
    public Map<String, String> subCallbacks(PoolObject poolObject) {
        Intrinsics.checkNotNullParameter(poolObject, "poolObject");
        PoolObject putObject = JavaObjectPool.INSTANCE.putObject(callback);
        // Skipped when the pool returns null or a null handle id, in which case no "complete"
        // entry is added.
        if ((putObject != null ? putObject.getHandleId() : null) != null) {
            maps.put("complete", putObject.getHandleId());
        }
        maps.put("_#_callback_poll_self_id_", poolObject.getHandleId());
        // The same map instance is returned on every call and never cleared; repeated calls
        // overwrite the same two keys.
        return maps;
    }

    @Override
    public Class<?> getJsonClass() {
        return LoadCurrentPlayerLeaderboardScoreRequest.class;
    }
}
