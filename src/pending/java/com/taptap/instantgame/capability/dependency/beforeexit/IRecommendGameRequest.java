package com.taptap.instantgame.capability.dependency.beforeexit;

import unnamed.TripleArgFunction;

/**
 * Requests recommended games for the given app id. The result is delivered through the
 * three-argument callback.
 */
public interface IRecommendGameRequest {
    void requestRecommendGame(String tapAppId, TripleArgFunction callback);
}
