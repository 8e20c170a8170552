/*
 * Requests recommended games for a Tap app id and reports the result through a three-argument
 * callback.
 */
package com.taptap.instantgame.capability.dependency.beforeexit;

import kotlin.jvm.functions.Function3;

public interface IRecommendGameRequest {
    void requestRecommendGame(String tapAppId, Function3 callback);
}
