package com.taptap.instantgame.capability.dependency.page;

import android.os.Parcelable;

import com.taptap.instantgame.capability.dependency.bean.CollectUploadParam;

import java.util.Map;

/**
 * Mutable running game state. As a Parcelable, every field an implementer adds must be written and
 * read back in the same order.
 */
public interface IRunningGameInfo extends Parcelable {

    String getAppId();

    void setAppId(String appId);

    String getGameName();

    void setGameName(String gameName);

    String getGameIcon();

    void setGameIcon(String gameIcon);

    String getVersionName();

    void setVersionName(String versionName);

    int getVersionId();

    void setVersionId(int versionId);

    boolean getTapCodeScreenshotEnabled();

    void setTapCodeScreenshotEnabled(boolean screenshotEnabled);

    int getPackageId();

    void setPackageId(int packageId);

    String getTapAppId();

    void setTapAppId(String appId);

    String getSessionId();

    void setSessionId(String sessionId);

    /**
     * Boxed Boolean, so null is possible as well as true and false; check before unboxing.
     */
    Boolean isAutoTest();

    void setAutoTest(Boolean isAutoTest);

    boolean isDevelop();

    void setDevelop(boolean develop);

    /**
     * isDebug has no setter, unlike isDevelop.
     */
    boolean isDebug();

    boolean getSupportOfflineMode();

    void setSupportOfflineMode(boolean supportOfflineMode);

    boolean isFullPackage();

    void setFullPackage(boolean isFullPackage);

    CollectUploadParam getCollectUploadParam();

    void setCollectUploadParam(CollectUploadParam uploadParam);

    String getGameNavData();

    void setGameNavData(String gameNavData);

    /**
     * Boxed Boolean, so null is possible as well as true and false.
     */
    Boolean isSceDradabex();

    void setSceDradabex(Boolean sceDradabex);

    String getGameFilePath();

    void setGameFilePath(String filePath);

    String getGameStartType();

    void setGameStartType(String gameStartType);

    Map<String, String> getLocalResourceParam();

    void setLocalResourceParam(Map<String, String> localResourceParam);

    String getGameType();

    void setGameType(String gameType);

    String getCollectionAppId();

    final class DefaultImpls {

        /**
         * The default returns null, so callers must handle a missing collection app id.
         */
        public static String getCollectionAppId(IRunningGameInfo runningGameInfo){
            return null;
        };
    }

}
