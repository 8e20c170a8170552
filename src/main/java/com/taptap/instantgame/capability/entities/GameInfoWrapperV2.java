/*
 * Adapts a GameInfoParcelable so it can be used as an IRunningGameInfo, the reverse of
 * GameInfoWrapper, forwarding getters and setters to the wrapped object. The typed collect-upload
 * accessors convert to and from the wrapped Object-typed V2 accessors. getCollectionAppId comes
 * from the IRunningGameInfo default implementation applied to this wrapper, not from the wrapped
 * object. Parceling writes just the wrapped object, and the CREATOR rebuilds the wrapper through
 * readGameInfo, which picks a read path by API level.
 */
package com.taptap.instantgame.capability.entities;

import android.os.Build;
import android.os.Parcel;
import android.os.Parcelable;

import com.taptap.instantgame.capability.dependency.bean.CollectUploadParam;
import com.taptap.instantgame.capability.dependency.page.IRunningGameInfo;

import java.util.Map;

import kotlin.jvm.internal.DefaultConstructorMarker;
import unnamed.GameInfoParcelable;
import unnamed.ParcelCompat;
import kotlin.jvm.internal.Intrinsics;

public final class GameInfoWrapperV2 implements IRunningGameInfo, GameInfoParcelable {
    /**
     * The only state: assigned once, never null after construction, and shared with any other
     * holder of the same object.
     */
    private final GameInfoParcelable gameInfo;

    public GameInfoWrapperV2(GameInfoParcelable gameInfo) {
        Intrinsics.checkNotNullParameter(gameInfo, "gameInfo");
        this.gameInfo = gameInfo;
    }

    @Override
    public CollectUploadParam getCollectUploadParam() {
        Object collectUploadParamV2 = this.gameInfo.getCollectUploadParamV2();
        return collectUploadParamV2 instanceof CollectUploadParam ? (CollectUploadParam) collectUploadParamV2 : null;
    }

    @Override
    public String getCollectionAppId() {
        return IRunningGameInfo.DefaultImpls.getCollectionAppId(this);
    }

    @Override
    public void setCollectUploadParam(CollectUploadParam collectUploadParam) {
        this.gameInfo.setCollectUploadParamV2(collectUploadParam);
    }

    @Override
    public void writeToParcel(Parcel parcel, int flags) {
        Intrinsics.checkNotNullParameter(parcel, "parcel");
        parcel.writeParcelable(this.gameInfo, flags);
    }

    /**
     * Unparceling constructor used by CREATOR: the wrapped object is read first, then the main
     * constructor's null check runs.
     */
    public GameInfoWrapperV2(Parcel parcel) {
        this(readGameInfo(parcel));
    }

    /**
     * Android finds this public static field by name when it rebuilds instances from a Parcel.
     */
    public static final CREATOR CREATOR = new CREATOR(null);

    /**
     * Reads the single entry with the class loader of GameInfoParcelable. On API 33 (TIRAMISU) and
     * later it calls ParcelCompat.readTypedParcelable. Below that it uses the single-argument
     * readParcelable, which the platform deprecates from API 33. A null entry throws, and an entry
     * of another type fails at the cast, so no wrapper is ever built around a missing object.
     */
    private static GameInfoParcelable readGameInfo(Parcel parcel) {
        Intrinsics.checkNotNullParameter(parcel, "parcel");
        GameInfoParcelable gameInfo;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            Object parcelable = ParcelCompat.readTypedParcelable(parcel, GameInfoParcelable.class.getClassLoader());
            Intrinsics.checkNotNull(parcelable);
            gameInfo = (GameInfoParcelable) parcelable;
        } else {
            Object parcelable = parcel.readParcelable(GameInfoParcelable.class.getClassLoader());
            Intrinsics.checkNotNull(parcelable);
            gameInfo = (GameInfoParcelable) parcelable;
        }
        return gameInfo;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public String getAppId() {
        return this.gameInfo.getAppId();
    }

    @Override
    public Object getCollectUploadParamV2() {
        return this.gameInfo.getCollectUploadParamV2();
    }

    @Override
    public String getGameFilePath() {
        return this.gameInfo.getGameFilePath();
    }

    @Override
    public String getGameIcon() {
        return this.gameInfo.getGameIcon();
    }

    @Override
    public String getGameName() {
        return this.gameInfo.getGameName();
    }

    @Override
    public String getGameNavData() {
        return this.gameInfo.getGameNavData();
    }

    @Override
    public String getGameStartType() {
        return this.gameInfo.getGameStartType();
    }

    @Override
    public String getGameType() {
        return this.gameInfo.getGameType();
    }

    @Override
    public Map<String, String> getLocalResourceParam() {
        return this.gameInfo.getLocalResourceParam();
    }

    @Override
    public int getPackageId() {
        return this.gameInfo.getPackageId();
    }

    @Override
    public String getSessionId() {
        return this.gameInfo.getSessionId();
    }

    @Override
    public boolean getSupportOfflineMode() {
        return this.gameInfo.getSupportOfflineMode();
    }

    @Override
    public String getTapAppId() {
        return this.gameInfo.getTapAppId();
    }

    @Override
    public boolean getTapCodeScreenshotEnabled() {
        return this.gameInfo.getTapCodeScreenshotEnabled();
    }

    @Override
    public int getVersionId() {
        return this.gameInfo.getVersionId();
    }

    @Override
    public String getVersionName() {
        return this.gameInfo.getVersionName();
    }

    @Override
    public Boolean isAutoTest() {
        return this.gameInfo.isAutoTest();
    }

    @Override
    public boolean isDebug() {
        return this.gameInfo.isDebug();
    }

    @Override
    public boolean isDevelop() {
        return this.gameInfo.isDevelop();
    }

    @Override
    public boolean isFullPackage() {
        return this.gameInfo.isFullPackage();
    }

    @Override
    public Boolean isSceDradabex() {
        return this.gameInfo.isSceDradabex();
    }

    @Override
    public void setAppId(String appId) {
        this.gameInfo.setAppId(appId);
    }

    @Override
    public void setAutoTest(Boolean autoTest) {
        this.gameInfo.setAutoTest(autoTest);
    }

    @Override
    public void setCollectUploadParamV2(Object collectUploadParam) {
        this.gameInfo.setCollectUploadParamV2(collectUploadParam);
    }

    @Override
    public void setDevelop(boolean develop) {
        this.gameInfo.setDevelop(develop);
    }

    @Override
    public void setFullPackage(boolean fullPackage) {
        this.gameInfo.setFullPackage(fullPackage);
    }

    @Override
    public void setGameFilePath(String gameFilePath) {
        // Rejects null with a Kotlin exception before the wrapped object is touched, so a failed
        // call leaves it unchanged.
        Intrinsics.checkNotNullParameter(gameFilePath, "<set-?>");
        this.gameInfo.setGameFilePath(gameFilePath);
    }

    @Override
    public void setGameIcon(String gameIcon) {
        this.gameInfo.setGameIcon(gameIcon);
    }

    @Override
    public void setGameName(String gameName) {
        this.gameInfo.setGameName(gameName);
    }

    @Override
    public void setGameNavData(String gameNavData) {
        this.gameInfo.setGameNavData(gameNavData);
    }

    @Override
    public void setGameStartType(String gameStartType) {
        // Null is rejected here, before the wrapped object is reached.
        Intrinsics.checkNotNullParameter(gameStartType, "<set-?>");
        this.gameInfo.setGameStartType(gameStartType);
    }

    @Override
    public void setGameType(String gameType) {
        // Null is rejected here, before the wrapped object is reached.
        Intrinsics.checkNotNullParameter(gameType, "<set-?>");
        this.gameInfo.setGameType(gameType);
    }

    @Override
    public void setLocalResourceParam(Map<String, String> localResourceParam) {
        this.gameInfo.setLocalResourceParam(localResourceParam);
    }

    @Override
    public void setPackageId(int packageId) {
        this.gameInfo.setPackageId(packageId);
    }

    @Override
    public void setSceDradabex(Boolean sceDradabex) {
        this.gameInfo.setSceDradabex(sceDradabex);
    }

    @Override
    public void setSessionId(String sessionId) {
        // Null is rejected here, before the wrapped object is reached.
        Intrinsics.checkNotNullParameter(sessionId, "<set-?>");
        this.gameInfo.setSessionId(sessionId);
    }

    @Override
    public void setSupportOfflineMode(boolean supportOfflineMode) {
        this.gameInfo.setSupportOfflineMode(supportOfflineMode);
    }

    @Override
    public void setTapAppId(String tapAppId) {
        this.gameInfo.setTapAppId(tapAppId);
    }

    @Override
    public void setTapCodeScreenshotEnabled(boolean tapCodeScreenshotEnabled) {
        this.gameInfo.setTapCodeScreenshotEnabled(tapCodeScreenshotEnabled);
    }

    @Override
    public void setVersionId(int versionId) {
        this.gameInfo.setVersionId(versionId);
    }

    @Override
    public void setVersionName(String versionName) {
        this.gameInfo.setVersionName(versionName);
    }

    /**
     * Creator that Android calls to rebuild V2 wrappers. The public marker-taking constructor only
     * chains to the private one, so that the static field can be built.
     */
    public static final class CREATOR implements Parcelable.Creator<GameInfoWrapperV2> {
        public CREATOR(DefaultConstructorMarker marker) {
            this();
        }

        private CREATOR() {
        }

        @Override
        public GameInfoWrapperV2 createFromParcel(Parcel parcel) {
            Intrinsics.checkNotNullParameter(parcel, "parcel");
            return new GameInfoWrapperV2(parcel);
        }

        @Override
        public GameInfoWrapperV2[] newArray(int size) {
            return new GameInfoWrapperV2[size];
        }
    }
}
