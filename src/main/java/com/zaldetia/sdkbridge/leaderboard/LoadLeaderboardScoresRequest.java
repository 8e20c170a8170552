/*
 * Describes a request for one page of leaderboard scores, with collection, period, paging token
 * and size limit, and wires its result handler into the shared JavaObjectPool. The non-transient
 * fields form the payload, while callback and maps are transient. subCallbacks registers the
 * LoadLeaderboardScoresCallbackInner and returns the handle ids that let a response reach both it
 * and this request.
 */
package com.zaldetia.sdkbridge.leaderboard;

import com.zaldetia.sdkbridge.base.IJsonObject;
import com.zaldetia.sdkbridge.base.IOnPoolMethods;
import com.zaldetia.sdkbridge.base.JavaObjectPool;
import com.zaldetia.sdkbridge.base.PoolObject;

import java.util.LinkedHashMap;
import java.util.Map;

import kotlin.jvm.internal.Intrinsics;

public final class LoadLeaderboardScoresRequest implements IJsonObject,IOnPoolMethods {
    private String collection;
    private String continuationToken;
    /**
     * Reused across calls to subCallbacks instead of being rebuilt each time.
     */
    private transient final Map<String, String> maps = new LinkedHashMap<>();
    private  transient LoadLeaderboardScoresCallbackInner callback;
    private String leaderboardId;
    /**
     * An unset value is 0, since this is a primitive long rather than a nullable object.
     */
    private long maxSize;
    private String periodToken;

    public LoadLeaderboardScoresCallbackInner getCallback() {
        return callback;
    }


    public String getCollection() {
        return collection;
    }

    public String getContinuationToken() {
        return continuationToken;
    }

    public String getLeaderboardId() {
        return leaderboardId;
    }

    public long getMaxSize() {
        return maxSize;
    }

    public String getPeriodToken() {
        return periodToken;
    }

    public void setCallback(LoadLeaderboardScoresCallbackInner loadLeaderboardScoresCallbackInner) {
        this.callback = loadLeaderboardScoresCallbackInner;
    }

    public void setCollection(String collection) {
        this.collection = collection;
    }

    public void setContinuationToken(String continuationToken) {
        this.continuationToken = continuationToken;
    }

    public void setLeaderboardId(String leaderboardId) {
        this.leaderboardId = leaderboardId;
    }

    public void setMaxSize(long maxSize) {
        this.maxSize = maxSize;
    }

    public void setPeriodToken(String periodToken) {
        this.periodToken = periodToken;
    }

    @Override
    public Map<String, String> subCallbacks(PoolObject poolObject) {
        Intrinsics.checkNotNullParameter(poolObject, "poolObject");
        // Registers the callback on each call; the returned handle, if any, becomes the "complete"
        // entry.
        PoolObject putObject = JavaObjectPool.INSTANCE.putObject(callback);
        if ((putObject != null ? putObject.getHandleId() : null) != null) {
            maps.put("complete", putObject.getHandleId());
        }
        // Written on every call, so the returned map holds at least this key.
        maps.put("_#_callback_poll_self_id_", poolObject.getHandleId());
        return maps;
    }

    @Override
    public Class<?> getJsonClass() {
        return LoadLeaderboardScoresRequest.class;
    }
}
