/*
 * Builds and parses runtime ids of the form appId:sessionId.
 */
package com.taptap.instantgame.capability.dependency.tapdb;

import kotlin.jvm.internal.Intrinsics;
import kotlin.text.StringsKt;
import unnamed.StringUtils;

public final class TapDBRuntimeId {
    public static final TapDBRuntimeId INSTANCE = new TapDBRuntimeId();

    private TapDBRuntimeId() {
    }

    public final String of(String miniAppId, String sessionId) {
        Intrinsics.checkNotNullParameter(miniAppId, "miniAppId");
        Intrinsics.checkNotNullParameter(sessionId, "sessionId");
        return miniAppId + ':' + sessionId;
    }

    /**
     * Inverse of of: for appId "a1", runtime id "a1:x:y" yields "x:y", since only the prefix is
     * stripped. A blank app id, a different prefix or a blank remainder gives null.
     */
    public final String sessionId(String miniAppId, String runtimeId) {
        Intrinsics.checkNotNullParameter(miniAppId, "miniAppId");
        Intrinsics.checkNotNullParameter(runtimeId, "runtimeId");
        String prefix = miniAppId + ':';
        if (!StringUtils.isBlank(miniAppId) && StringsKt.startsWith(runtimeId, prefix, false)) {
            String rest = runtimeId.substring(prefix.length());
            Intrinsics.checkNotNullExpressionValue(rest, "substring(...)");
            if (!StringUtils.isBlank(rest)) {
                return rest;
            }
        }
        return null;
    }
}
