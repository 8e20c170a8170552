/*
 * Carries what a log upload dialog needs: the game's id, version and type, dialog session id,
 * track params, screenshot and log file paths, extra device info and orientation. All fields are
 * final, set once in the constructor and read back through getters.
 */
package com.taptap.instantgame.capability.dependency.bean;

import kotlin.jvm.internal.Intrinsics;

/**
 * 上传日志弹窗
 */
public final class OpenGameUploadLogDialogBean {


    /**
     * Required: the constructor rejects null for this field, gameType and openDialogSessionId.
     */
    private final String miniAppId;

    private final int gameVersionId;

    private final String gameType;

    private final String openDialogSessionId;

    private final String gameInfoTrackParams;

    private final String screenshotImageFilePath;

    /**
     * This is one String, not a list; the shown code neither splits nor checks it.
     */
    private final String logFilePaths;

    private final String extraDeviceInfo;

    private final boolean isLandscape;

    /**
     * isLandscape comes fifth, between session id and track params, unlike the field order. The
     * last four text arguments may all be null, since none is checked.
     */
    public OpenGameUploadLogDialogBean(String miniAppId, int gameVersionId, String gameType, String openDialogSessionId, boolean isLandscape, String gameInfoTrackParams, String screenshotImageFilePath, String logFilePaths, String extraDeviceInfo) {
        Intrinsics.checkNotNullParameter(miniAppId, "miniAppId");
        Intrinsics.checkNotNullParameter(gameType, "gameType");
        Intrinsics.checkNotNullParameter(openDialogSessionId, "openDialogSessionId");
        this.miniAppId = miniAppId;
        this.gameVersionId = gameVersionId;
        this.gameType = gameType;
        this.openDialogSessionId = openDialogSessionId;
        this.isLandscape = isLandscape;
        this.gameInfoTrackParams = gameInfoTrackParams;
        this.screenshotImageFilePath = screenshotImageFilePath;
        this.logFilePaths = logFilePaths;
        this.extraDeviceInfo = extraDeviceInfo;
    }

    public final String getExtraDeviceInfo() {
        return this.extraDeviceInfo;
    }

    public final String getGameInfoTrackParams() {
        return this.gameInfoTrackParams;
    }

    public final String getGameType() {
        return this.gameType;
    }

    public final int getGameVersionId() {
        return this.gameVersionId;
    }

    public final String getLogFilePaths() {
        return this.logFilePaths;
    }

    public final String getMiniAppId() {
        return this.miniAppId;
    }

    public final String getOpenDialogSessionId() {
        return this.openDialogSessionId;
    }

    public final String getScreenshotImageFilePath() {
        return this.screenshotImageFilePath;
    }

    public final boolean isLandscape() {
        return this.isLandscape;
    }
}
