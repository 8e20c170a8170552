/*
 * Builds a per-user, per-game storage name by joining two ids with an underscore.
 */
package com.taptap.instantgame.capability.openapis.achievement.internal;

import kotlin.jvm.internal.Intrinsics;

public final class AchievementDataStoreKt {

    public static final String getSPName(String userIdMd5, String instantGameId) {
        Intrinsics.checkNotNullParameter(userIdMd5, "userIdMd5");
        Intrinsics.checkNotNullParameter(instantGameId, "instantGameId");
        // For example, "abc" and "g1" give "abc_g1"; a null argument throws before this line is
        // reached.
        String toString = userIdMd5 + '_' + instantGameId;
        Intrinsics.checkNotNullExpressionValue(toString, "toString(...)");
        return toString;
    }
}
