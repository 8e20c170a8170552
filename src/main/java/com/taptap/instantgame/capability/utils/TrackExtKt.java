/*
 * Appends the same set of performance-tracking fields to a JSONObject and returns that same object
 * for chaining; the game info comes from either a GameInfoParcelable or an IRunningGameInfo. Both
 * overloads read ids, version, sessions and the develop flag from the game info. Both also add the
 * shared performance session id and a fixed runtime version string, and map the game type to an
 * engine name with a fallback. They differ in how a JSONException leaves the method and in how
 * auto_test is written.
 */
package com.taptap.instantgame.capability.utils;

import com.taptap.instantgame.capability.dependency.bean.MiniGameTypeKt;
import com.taptap.instantgame.capability.dependency.page.IRunningGameInfo;
import com.taptap.instantgame.capability.dependency.statistics.PerformanceStatisticsProxy;

import org.json.JSONException;
import org.json.JSONObject;

import unnamed.GameInfoParcelable;
import kotlin.jvm.internal.Intrinsics;

public final class TrackExtKt {
    /**
     * Mutates and returns the object passed in; a JSONException from put is rethrown through
     * sneakyThrow, so callers get it even though it is not declared.
     */
    public static final JSONObject addPerformanceCommonInfo(JSONObject jsonObject, GameInfoParcelable gameInfo) {
        try {
            Intrinsics.checkNotNullParameter(jsonObject,"<this>");
            Intrinsics.checkNotNullParameter(gameInfo,"gameInfo");
            jsonObject.put("game_id", gameInfo.getTapAppId());
            jsonObject.put("mini_game_id", gameInfo.getAppId());
            jsonObject.put("mini_game_version", gameInfo.getVersionName());
            jsonObject.put("mini_game_version_id", gameInfo.getVersionId());
            jsonObject.put("mini_game_package_id", gameInfo.getPackageId());
            jsonObject.put("p_session_id", PerformanceStatisticsProxy.INSTANCE.getPerformanceSessionId());
            jsonObject.put("session_id", gameInfo.getSessionId());
            jsonObject.put("host_runtime_version", "2.19.0");
            jsonObject.put("start_env_type", gameInfo.isDevelop() ? "develop" : "release");
            String it;
            // When the game type has no mapped track value, the engine type is reported as taptap.
            if(null != (it = MiniGameTypeKt.mapTrackValue(gameInfo.getGameType()))){

            }else {
                it = "taptap";
            }
            jsonObject.put("mini_game_engine_type",it);
            Boolean it2 = gameInfo.isAutoTest();
            // auto_test is written only when the flag is known; a null flag leaves the key absent
            // rather than writing false.
            if (null != it2) {
                boolean bool = it2.booleanValue();
                jsonObject.put("auto_test", bool);
            }
            return jsonObject;
        } catch (JSONException e) {
            // Rethrown unchanged without declaring the checked exception
            throw sneakyThrow(e);
        }
    }

    /**
     * Unlike the parcelable overload, this one declares JSONException and writes auto_test with no
     * null check.
     */
    public static final JSONObject addPerformanceCommonInfo(JSONObject jsonObject, IRunningGameInfo gameInfo)
            throws JSONException {
        Intrinsics.checkNotNullParameter(jsonObject,"<this>");
        Intrinsics.checkNotNullParameter(gameInfo,"gameInfo");
        jsonObject.put("game_id", gameInfo.getTapAppId());
        jsonObject.put("mini_game_id", gameInfo.getAppId());
        jsonObject.put("mini_game_version", gameInfo.getVersionName());
        jsonObject.put("mini_game_version_id", gameInfo.getVersionId());
        jsonObject.put("mini_game_package_id", gameInfo.getPackageId());
        jsonObject.put("p_session_id", PerformanceStatisticsProxy.INSTANCE.getPerformanceSessionId());
        jsonObject.put("session_id", gameInfo.getSessionId());
        jsonObject.put("host_runtime_version", "2.19.0");
        jsonObject.put("start_env_type", gameInfo.isDevelop() ? "develop" : "release");
        jsonObject.put("auto_test", gameInfo.isAutoTest());
        String it;
        if(null != (it = MiniGameTypeKt.mapTrackValue(gameInfo.getGameType()))){

        }else {
            it = "taptap";
        }
        jsonObject.put("mini_game_engine_type",it);
        return jsonObject;
    }

    /**
     * The unchecked cast to T is erased at runtime, so the original checked exception propagates
     * unchanged; the RuntimeException return type only lets callers write throw sneakyThrow(e).
     */
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
