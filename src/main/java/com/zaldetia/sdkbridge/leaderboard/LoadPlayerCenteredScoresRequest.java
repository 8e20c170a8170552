/*
 * Builds a request for scores around the current player, with collection, leaderboard id and a
 * count limit, and registers its handler in the JavaObjectPool. The handler is a
 * LoadLeaderboardScoresCallbackInner, so the reply is parsed as a LoadLeaderboardScoresResult;
 * this matches ILoadPlayerCenteredScoresCallback extending ILoadLeaderboardScoresCallback.
 */
package com.zaldetia.sdkbridge.leaderboard;

import com.zaldetia.sdkbridge.base.IJsonObject;
import com.zaldetia.sdkbridge.base.IOnPoolMethods;
import com.zaldetia.sdkbridge.base.JavaObjectPool;
import com.zaldetia.sdkbridge.base.PoolObject;

import java.util.LinkedHashMap;
import java.util.Map;

import kotlin.jvm.internal.Intrinsics;

public final class LoadPlayerCenteredScoresRequest implements IJsonObject, IOnPoolMethods {
    private String collection;
    private transient final Map<String, String> maps = new LinkedHashMap<>();
    private  transient LoadLeaderboardScoresCallbackInner callback;
    private String leaderboardId;
    /**
     * Named maxCount, unlike maxSize in LoadLeaderboardScoresRequest; an unset value is 0.
     */
    private long maxCount;

    public LoadLeaderboardScoresCallbackInner getCallback() {
        return callback;
    }

    public String getCollection() {
        return collection;
    }

    public String getLeaderboardId() {
        return leaderboardId;
    }

    public long getMaxCount() {
        return maxCount;
    }

    public void setCallback(LoadLeaderboardScoresCallbackInner loadLeaderboardScoresCallbackInner) {
        this.callback = loadLeaderboardScoresCallbackInner;
    }

    public void setCollection(String collection) {
        this.collection = collection;
    }

    public void setLeaderboardId(String leaderboardId) {
        this.leaderboardId = leaderboardId;
    }

    public void setMaxCount(long maxCount) {
        this.maxCount = maxCount;
    }

    @Override
    public Map<String, String> subCallbacks(PoolObject poolObject) {
        Intrinsics.checkNotNullParameter(poolObject, "poolObject");
        // The callback field is read here, so setCallback must be called before this method for
        // its handle to be considered.
        PoolObject putObject = JavaObjectPool.INSTANCE.putObject(callback);
        if ((putObject != null ? putObject.getHandleId() : null) != null) {
            maps.put("complete", putObject.getHandleId());
        }
        // Added after the optional "complete" entry, and the LinkedHashMap keeps that order.
        maps.put("_#_callback_poll_self_id_", poolObject.getHandleId());
        return maps;
    }

    @Override
    public Class<?> getJsonClass() {
        return LoadPlayerCenteredScoresRequest.class;
    }
}
