/*
 * Returns false only for Boolean.TRUE; null and FALSE both allow the recommendation.
 */
package com.taptap.instantgame.capability.dependency.loadingnavgame;

public final class LoadingNavGameManagerKt {
    public static final boolean shouldShowLoadingRecommendation(Boolean bool) {
        return !Boolean.TRUE.equals(bool);
    }

}
