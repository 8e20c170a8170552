/*
 * Carries a collection and leaderboard id for opening a leaderboard, plus an
 * OpenLeaderboardCallbackInner that is registered in the JavaObjectPool when subCallbacks runs.
 * The returned map gives the callback's handle under "complete" and this request's handle under
 * the self-id key.
 */
package com.zaldetia.sdkbridge.leaderboard;

import com.zaldetia.sdkbridge.base.IJsonObject;
import com.zaldetia.sdkbridge.base.IOnPoolMethods;
import com.zaldetia.sdkbridge.base.JavaObjectPool;
import com.zaldetia.sdkbridge.base.PoolObject;

import java.util.LinkedHashMap;
import java.util.Map;

import kotlin.jvm.internal.Intrinsics;

public final class OpenLeaderBoardRequest  implements IJsonObject, IOnPoolMethods {
    private String collection;
    private String leaderboardId;
    private  transient OpenLeaderboardCallbackInner callback;
    /**
     * Named methods here but filled the same way as maps in the other request classes; it is
     * transient, so it is not part of the payload.
     */
    private transient final Map<String, String> methods = new LinkedHashMap<>();




    public OpenLeaderboardCallbackInner getCallback() {
        return callback;
    }

    public String getCollection() {
        return collection;
    }

    public String getLeaderboardId() {
        return leaderboardId;
    }

    public void setCallback(OpenLeaderboardCallbackInner openLeaderboardCallbackInner) {
        this.callback = openLeaderboardCallbackInner;
    }

    public void setCollection(String collection) {
        this.collection = collection;
    }

    public void setLeaderboardId(String leaderboardId) {
        this.leaderboardId = leaderboardId;
    }

    @Override
    public Map<String, String> subCallbacks(PoolObject poolObject) {
        Intrinsics.checkNotNullParameter(poolObject, "poolObject");
        PoolObject putObject = JavaObjectPool.INSTANCE.putObject(callback);
        // With a null handle the callback gets no "complete" entry, and the map holds only the
        // self id.
        if ((putObject != null ? putObject.getHandleId() : null) != null) {
            methods.put("complete", putObject.getHandleId());
        }
        methods.put("_#_callback_poll_self_id_", poolObject.getHandleId());
        return methods;
    }

    @Override
    public Class<?> getJsonClass() {
        return OpenLeaderBoardRequest.class;
    }
}
