/*
 * Immutable record of five nullable identifiers for a game, read through getters, with no setters
 * and no validation.
 */
package com.taptap.instantgame.capability.dependency.bean;

import kotlin.jvm.internal.DefaultConstructorMarker;

import unnamed.ApiMarker;

@ApiMarker
public final class FromGameInfo {
    private final String miniAppId;
    private final String gameEnv;
    private final Integer versionId;
    private final String navigateType;
    private final String tapAppId;

    /**
     * Equivalent to passing null for every field.
     */
    public FromGameInfo() {
        this(null, null, null, null, null);
    }

    public final String getGameEnv() {
        return this.gameEnv;
    }

    public final String getMiniAppId() {
        return this.miniAppId;
    }

    public final String getNavigateType() {
        return this.navigateType;
    }

    public final String getTapAppId() {
        return this.tapAppId;
    }

    public final Integer getVersionId() {
        return this.versionId;
    }

    @Override
    public String toString() {
        // Prints four fields; navigateType is left out of the text.
        String miniAppId = this.miniAppId;
        String tapAppId = this.tapAppId;
        String gameEnv = this.gameEnv;
        Integer versionId = this.versionId;
        return "FromGameInfo(miniAppId=" + miniAppId + ", tapAppId=" + tapAppId + " gameEnv=" + gameEnv + ", versionId=" + versionId + ")";
    }

    /**
     * Parameter order differs from field order: tapAppId comes fourth and navigateType last, so
     * positional callers must follow this signature.
     */
    public FromGameInfo(String miniAppId, String gameEnv, Integer versionId,
                        String tapAppId, String navigateType) {
        this.miniAppId = miniAppId;
        this.gameEnv = gameEnv;
        this.versionId = versionId;
        this.tapAppId = tapAppId;
        this.navigateType = navigateType;
    }

    public FromGameInfo(String miniAppId, String gameEnv, Integer versionId,
                        String tapAppId, String navigateType, int mask, DefaultConstructorMarker marker) {
        // Bits 1, 2, 4, 8 and 16 each null out the argument in that position; e.g. mask 9 (1+8)
        // drops miniAppId and tapAppId but keeps gameEnv, versionId and navigateType.
        this((mask & 1) != 0 ? (String)null : miniAppId,
                (mask & 2) != 0 ? (String)null : gameEnv,
                (mask & 4) != 0 ? (Integer)null : versionId,
                (mask & 8) != 0 ? (String)null : tapAppId,
                (mask & 16) != 0 ? (String)null : navigateType);
    }

}
