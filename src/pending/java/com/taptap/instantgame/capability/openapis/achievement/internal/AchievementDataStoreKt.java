package com.taptap.instantgame.capability.openapis.achievement.internal;

import unnamed.CommonUtils2;

public final class AchievementDataStoreKt {

    public static final String getSPName(String userIdMd5, String instantGameId) {
        CommonUtils2.checkParameterNotNull(userIdMd5, "userIdMd5");
        CommonUtils2.checkParameterNotNull(instantGameId, "instantGameId");
        // For userIdMd5 "ab12" and instantGameId "g7" the name is "ab12_g7", one per user and game
        // pair.
        String toString = userIdMd5 + '_' + instantGameId;
        CommonUtils2.requireNotNullMessage(toString, "toString(...)");
        return toString;
    }
}
