package com.taptap.instantgame.capability.dependency.tapdb;

import unnamed.RuntimeHelpers;
import unnamed.StringMatchUtils;
import unnamed.StringUtils;

public final class TapDBRuntimeId {
    public static final TapDBRuntimeId INSTANCE = new TapDBRuntimeId();

    private TapDBRuntimeId() {
    }

    /**
     * Joins with ':', e.g. "app1" and "s9" give "app1:s9".
     */
    public final String of(String miniAppId, String sessionId) {
        RuntimeHelpers.requireNotNullParam(miniAppId, "miniAppId");
        RuntimeHelpers.requireNotNullParam(sessionId, "sessionId");
        return miniAppId + ':' + sessionId;
    }

    /**
     * Inverse of of: "app1:s9" gives "s9". Returns null for a blank app id, a case-sensitive
     * prefix mismatch or a blank remainder. A session id that itself contains ':' is kept whole.
     */
    public final String sessionId(String miniAppId, String runtimeId) {
        RuntimeHelpers.requireNotNullParam(miniAppId, "miniAppId");
        RuntimeHelpers.requireNotNullParam(runtimeId, "runtimeId");
        String prefix = miniAppId + ':';
        if (!StringUtils.isBlank(miniAppId) && StringMatchUtils.startsWith(runtimeId, prefix, false)) {
            String rest = runtimeId.substring(prefix.length());
            RuntimeHelpers.requireNotNullValue(rest, "substring(...)");
            if (!StringUtils.isBlank(rest)) {
                return rest;
            }
        }
        return null;
    }
}
