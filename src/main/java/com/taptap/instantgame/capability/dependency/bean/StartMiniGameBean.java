/*
 * Holds six nullable strings: an app id, a session id, a start type, an environment, a develop
 * version and navigation data. It offers read-only getters and a toString that prints every field
 * by name. No argument is checked, and the no-argument constructor routes through the masked
 * constructor to leave all six fields null.
 */
package com.taptap.instantgame.capability.dependency.bean;

import kotlin.jvm.internal.DefaultConstructorMarker;

public final class StartMiniGameBean {
    private final String developGameVersion;
    private final String miniAppEnv;
    private final String miniAppId;
    private final String miniGameNavData;
    private final String sessionId;
    private final String startType;

    public StartMiniGameBean() {
        // Mask 63 is 1+2+4+8+16+32, which sets every bit, so all six arguments are replaced with
        // null.
        this((String) null, (String) null, (String) null, (String) null, (String) null, (String) null, 63, (DefaultConstructorMarker) null);
    }

    public final String getDevelopGameVersion() {
        return this.developGameVersion;
    }

    public final String getMiniAppEnv() {
        return this.miniAppEnv;
    }

    public final String getMiniAppId() {
        return this.miniAppId;
    }

    public final String getMiniGameNavData() {
        return this.miniGameNavData;
    }

    public final String getSessionId() {
        return this.sessionId;
    }

    public final String getStartType() {
        return this.startType;
    }

    @Override
    public String toString() {
        // Fields are copied to locals and then concatenated. Any null field prints as the text
        // null rather than throwing.
        String miniAppId = this.miniAppId;
        String sessionId = this.sessionId;
        String startType = this.startType;
        String miniAppEnv = this.miniAppEnv;
        String developGameVersion = this.developGameVersion;
        String miniGameNavData = this.miniGameNavData;
        return "StartMiniGameBean(miniAppId=" + miniAppId + ", sessionId=" + sessionId + ", startType=" + startType + ", miniAppEnv=" + miniAppEnv + ", developGameVersion=" + developGameVersion + ", miniGameNavData=" + miniGameNavData + ")";
    }

    /**
     * Unlike ShortcutStatus, no argument is checked, so any of the six may be null and every
     * getter can return null.
     */
    public StartMiniGameBean(String miniAppId, String sessionId, String startType, String miniAppEnv, String developGameVersion, String miniGameNavData) {
        this.miniAppId = miniAppId;
        this.sessionId = sessionId;
        this.startType = startType;
        this.miniAppEnv = miniAppEnv;
        this.developGameVersion = developGameVersion;
        this.miniGameNavData = miniGameNavData;
    }

    // Bits of mask mark the arguments that default to null.
    public StartMiniGameBean(String miniAppId, String sessionId, String startType, String miniAppEnv, String developGameVersion, String miniGameNavData, int mask, DefaultConstructorMarker marker) {
        // Bits 1 through 32 follow the parameter order. For example, mask 6 nulls sessionId and
        // startType. Because the default is null, setting a bit has the same effect as passing
        // null for that argument.
        this((mask & 1) != 0 ? null : miniAppId, (mask & 2) != 0 ? null : sessionId, (mask & 4) != 0 ? null : startType, (mask & 8) != 0 ? null : miniAppEnv, (mask & 16) != 0 ? null : developGameVersion, (mask & 32) != 0 ? null : miniGameNavData);
    }
}
