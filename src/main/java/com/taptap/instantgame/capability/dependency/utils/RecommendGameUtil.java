/*
 * Forwards requests for recommended games for the current mini app to a host request object set
 * through init.
 */
package com.taptap.instantgame.capability.dependency.utils;

import com.taptap.instantgame.capability.dependency.beforeexit.IRecommendGameRequest;

import unnamed.AppLog;
import kotlin.jvm.functions.Function3;

public final class RecommendGameUtil {

    public static final RecommendGameUtil INSTANCE = new RecommendGameUtil();

    private static final String TAG = "RecommendGameUtil";

    /**
     * Replaced on each init call, and null until the first one.
     */
    private static IRecommendGameRequest recommendGameRequest = null;

    private RecommendGameUtil() {
    }

    public final void init(IRecommendGameRequest recommendGameRequest) {
        RecommendGameUtil.recommendGameRequest = recommendGameRequest;
    }

    public final void requestRecommendGame(String currentMiniAppId, Function3 callback) {
        // Before init the request is only logged; the callback is never invoked, so a caller
        // waiting on it gets no result.
        if (recommendGameRequest == null) {
            AppLog.DEFAULT.e(TAG, "requestRecommendGame recommendGameRequest is null");
        } else {
            recommendGameRequest.requestRecommendGame(currentMiniAppId, callback);
        }
    }
}
