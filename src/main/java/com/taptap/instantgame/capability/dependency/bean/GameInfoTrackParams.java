/*
 * Mutable set of game-session fields used as tracking parameters. toString turns it into JSON and
 * Companion.fromString rebuilds it, both through one shared Gson. Instances are built directly,
 * copied field by field from an IRunningGameInfo or a GameInfo by the Companion overloads, or made
 * by the mask constructor, which substitutes defaults. The static fromGameInfo on the class
 * forwards to the IRunningGameInfo overload. Every setter writes straight to its field, and a copy
 * holds values rather than references to its source info.
 */
package com.taptap.instantgame.capability.dependency.bean;

import android.util.Log;

import com.google.gson.Gson;
import com.taptap.instantgame.capability.dependency.page.IRunningGameInfo;

import kotlin.jvm.internal.DefaultConstructorMarker;

public final class GameInfoTrackParams {

    /**
     * Gson ignores static fields, so json and Companion stay out of the output; the JSON keys are
     * the instance field names, such as isDevelop and isAutoTest.
     */
    private static final Gson json = new Gson();

    public static final Companion Companion = new Companion(null);

    private String tapAppId;
    private String appId ;

    private String gameType;

    private String sessionId;

    private String gameStartType;

    private int versionId;
    private String versionName;
    private boolean isDevelop;
    private boolean isDebug;

    /**
     * Boxed, unlike isDevelop and isDebug, so it can be null to mean no value was given; the
     * getter returns it unchanged.
     */
    private Boolean isAutoTest;

    /**
     * versionName comes before versionId here, the reverse of the field order; the mask
     * constructor numbers its bits by this parameter order.
     */
    public GameInfoTrackParams(String tapAppId, String appId, String gameType, String sessionId, String gameStartType, String versionName, int versionId, boolean isDevelop, Boolean isAutoTest, boolean isDebug) {
        this.tapAppId = tapAppId;
        this.appId = appId;
        this.gameType = gameType;
        this.sessionId = sessionId;
        this.gameStartType = gameStartType;
        this.versionName = versionName;
        this.versionId = versionId;
        this.isDevelop = isDevelop;
        this.isAutoTest = isAutoTest;
        this.isDebug = isDebug;
    }

    public final String getAppId() {
        return this.appId;
    }

    public final String getGameStartType() {
        return this.gameStartType;
    }

    public final String getGameType() {
        return this.gameType;
    }

    public final String getSessionId() {
        return this.sessionId;
    }

    public final String getTapAppId() {
        return this.tapAppId;
    }

    public final int getVersionId() {
        return this.versionId;
    }

    public final String getVersionName() {
        return this.versionName;
    }

    public final Boolean isAutoTest() {
        return this.isAutoTest;
    }

    public final boolean isDebug() {
        return this.isDebug;
    }

    public final boolean isDevelop() {
        return this.isDevelop;
    }

    public final void setAppId(String appId) {
        this.appId = appId;
    }

    public final void setAutoTest(Boolean isAutoTest) {
        this.isAutoTest = isAutoTest;
    }

    public final void setDebug(boolean debug) {
        this.isDebug = debug;
    }

    public final void setDevelop(boolean develop) {
        this.isDevelop = develop;
    }

    public final void setGameStartType(String startType) {
        this.gameStartType = startType;
    }

    public final void setGameType(String gameType) {
        this.gameType = gameType;
    }

    public final void setSessionId(String sessionId) {
        this.sessionId = sessionId;
    }

    public final void setTapAppId(String tapAppId) {
        this.tapAppId = tapAppId;
    }

    public final void setVersionId(int versionId) {
        this.versionId = versionId;
    }

    public final void setVersionName(String versionName) {
        this.versionName = versionName;
    }

    @Override
    public String toString() {
        // Gson's default settings leave null fields out, e.g. a null isAutoTest produces no
        // isAutoTest key.
        return json.toJson(this);
    }

    /** Companion.fromGameInfo as the Kotlin callers reach it, on the class. */
    public static GameInfoTrackParams fromGameInfo(IRunningGameInfo info) {
        return Companion.fromGameInfo(info);
    }

    public static final class Companion {

        public Companion(DefaultConstructorMarker marker) {
            this();
        }

        private Companion() {
        }

        public final GameInfoTrackParams fromGameInfo(IRunningGameInfo  info) {
            // A null source gives null rather than an empty object; otherwise each getter is read
            // once and its value copied.
            if (info == null) return null;
            String tapAppId = info.getTapAppId();
            return new GameInfoTrackParams(tapAppId, info.getAppId(), info.getGameType(), info.getSessionId(), info.getGameStartType(), info.getVersionName(), info.getVersionId(), info.isDevelop(), info.isAutoTest(), info.isDebug());
        }

        /**
         * Same copy as the IRunningGameInfo overload, for GameInfo sources.
         */
        public final GameInfoTrackParams fromGameInfo(GameInfo info) {
            if (info == null) return null;
            String tapAppId = info.getTapAppId();
            return new GameInfoTrackParams(tapAppId, info.getAppId(), info.getGameType(), info.getSessionId(), info.getGameStartType(), info.getVersionName(), info.getVersionId(), info.isDevelop(), info.isAutoTest(), info.isDebug());
        }

        public final GameInfoTrackParams fromString(String jsonStr) {
            try {
                // Gson returns null for null input, and any parse exception is logged under the
                // tag "ShortcutStatus" and also becomes null, so callers cannot tell the two cases
                // apart.
                return getJson().fromJson(jsonStr, GameInfoTrackParams.class);
            } catch (Exception e) {
                Log.i("ShortcutStatus", "parse json error");
                return null;
            }
        }

        public final Gson getJson() {
            return GameInfoTrackParams.json;
        }
    }

    public GameInfoTrackParams(String tapAppId, String appId, String gameType, String sessionId, String gameStartType, String versionName, int versionId,  boolean isDevelop,  Boolean isAutoTest, boolean isDebug, int mask, DefaultConstructorMarker marker) {
        // Bits follow parameter positions: 2 sets appId to null, 8 sessionId to "", 16
        // gameStartType to "unknown", 32 versionName to null, 128 isDevelop to false, 256
        // isAutoTest to null, 512 isDebug to false. Bits 1, 4 and 64 are not tested, so tapAppId,
        // gameType and versionId always pass through; e.g. mask 24 gives sessionId "" and
        // gameStartType "unknown".
        this(tapAppId, (mask & 2) != 0 ? null : appId, gameType, (mask & 8) != 0 ? "" : sessionId, (mask & 16) != 0 ? "unknown" : gameStartType, (mask & 32) != 0 ? null : versionName, versionId, (mask & 128) != 0 ? false : isDevelop, (mask & 256) != 0 ? null : isAutoTest, (mask & 512) != 0 ? false : isDebug);
    }

}
