/*
 * Adapts an IRunningGameInfo so it can also be used as a GameInfoParcelable, forwarding each
 * getter and setter to the wrapped object. The Object-typed V2 collect-upload accessors map onto
 * the typed CollectUploadParam accessors. Parceling writes only the wrapped object with
 * writeParcelable, and the CREATOR reads it back through readGameInfo, which picks a read path by
 * API level, then wraps it again. All state lives in the wrapped object, so a change made through
 * the wrapper is seen by any other holder of that object, and the reverse is also true.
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

public final class GameInfoWrapper implements IRunningGameInfo, GameInfoParcelable {
    /**
     * The only state: set once in a constructor and never null, because both constructors end in
     * the null check.
     */
    private final IRunningGameInfo gameInfo;

    public GameInfoWrapper(IRunningGameInfo gameInfo) {
        Intrinsics.checkNotNullParameter(gameInfo, "gameInfo");
        this.gameInfo = gameInfo;
    }

    @Override
    public Object getCollectUploadParamV2() {
        return gameInfo.getCollectUploadParam();
    }

    @Override
    public void setCollectUploadParamV2(Object param) {
        gameInfo.setCollectUploadParam(param instanceof CollectUploadParam ? (CollectUploadParam) param : null);
    }

    @Override
    public void writeToParcel(Parcel parcel, int flags) {
        Intrinsics.checkNotNullParameter(parcel, "parcel");
        parcel.writeParcelable(gameInfo, flags);
    }

    /**
     * Unparceling constructor used by CREATOR: the wrapped object is read first, then the main
     * constructor runs its null check.
     */
    public GameInfoWrapper(Parcel parcel) {
        this(readGameInfo(parcel));
    }

    /**
     * Android looks up this public static CREATOR field by name when it rebuilds the object from a
     * Parcel.
     */
    public static final CREATOR CREATOR = new CREATOR(null);

    /**
     * Reads back the entry written by writeToParcel, using the class loader of IRunningGameInfo.
     * On API 33 (TIRAMISU) and later it calls ParcelCompat.readRunningGameInfo. Earlier releases
     * use the single-argument readParcelable, which the platform deprecates from API 33. A null
     * result throws instead of producing a wrapper around null, and an object of another type
     * fails at the cast.
     */
    private static IRunningGameInfo readGameInfo(Parcel parcel) {
        Intrinsics.checkNotNullParameter(parcel, "parcel");
        IRunningGameInfo gameInfo;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            Object userCheck = ParcelCompat.readRunningGameInfo(parcel, IRunningGameInfo.class.getClassLoader());
            Intrinsics.checkNotNull(userCheck);
            gameInfo = (IRunningGameInfo) userCheck;
        } else {
            Object userCheck = parcel.readParcelable(IRunningGameInfo.class.getClassLoader());
            Intrinsics.checkNotNull(userCheck);
            gameInfo = (IRunningGameInfo) userCheck;
        }
        return gameInfo;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public String getAppId() {
        return gameInfo.getAppId();
    }

    @Override
    public CollectUploadParam getCollectUploadParam() {
        return gameInfo.getCollectUploadParam();
    }

    @Override
    public String getCollectionAppId() {
        return gameInfo.getCollectionAppId();
    }

    @Override
    public String getGameFilePath() {
        return gameInfo.getGameFilePath();
    }

    @Override
    public String getGameIcon() {
        return gameInfo.getGameIcon();
    }

    @Override
    public String getGameName() {
        return gameInfo.getGameName();
    }

    @Override
    public String getGameNavData() {
        return gameInfo.getGameNavData();
    }

    @Override
    public String getGameStartType() {
        return gameInfo.getGameStartType();
    }

    @Override
    public String getGameType() {
        return gameInfo.getGameType();
    }

    @Override
    public Map<String, String> getLocalResourceParam() {
        return gameInfo.getLocalResourceParam();
    }

    @Override
    public int getPackageId() {
        return gameInfo.getPackageId();
    }

    @Override
    public String getSessionId() {
        return gameInfo.getSessionId();
    }

    @Override
    public boolean getSupportOfflineMode() {
        return gameInfo.getSupportOfflineMode();
    }

    @Override
    public String getTapAppId() {
        return gameInfo.getTapAppId();
    }

    @Override
    public boolean getTapCodeScreenshotEnabled() {
        return gameInfo.getTapCodeScreenshotEnabled();
    }

    @Override
    public int getVersionId() {
        return gameInfo.getVersionId();
    }

    @Override
    public String getVersionName() {
        return gameInfo.getVersionName();
    }

    @Override
    public Boolean isAutoTest() {
        return gameInfo.isAutoTest();
    }

    @Override
    public boolean isDebug() {
        return gameInfo.isDebug();
    }

    @Override
    public boolean isDevelop() {
        return gameInfo.isDevelop();
    }

    @Override
    public boolean isFullPackage() {
        return gameInfo.isFullPackage();
    }

    @Override
    public Boolean isSceDradabex() {
        return gameInfo.isSceDradabex();
    }

    @Override
    public void setAppId(String appId) {
        gameInfo.setAppId(appId);
    }

    @Override
    public void setAutoTest(Boolean autotest) {
        gameInfo.setAutoTest(autotest);
    }

    @Override
    public void setCollectUploadParam(CollectUploadParam collectUploadParam) {
        gameInfo.setCollectUploadParam(collectUploadParam);
    }

    @Override
    public void setDevelop(boolean develop) {
        gameInfo.setDevelop(develop);
    }

    @Override
    public void setFullPackage(boolean fullPackage) {
        gameInfo.setFullPackage(fullPackage);
    }

    @Override
    public void setGameFilePath(String gameFilePath) {
        // Rejects null with a Kotlin exception before the wrapped object is touched, so a failed
        // call leaves it unchanged.
        Intrinsics.checkNotNullParameter(gameFilePath, "<set-?>");
        gameInfo.setGameFilePath(gameFilePath);
    }

    @Override
    public void setGameIcon(String gameIcon) {
        gameInfo.setGameIcon(gameIcon);
    }

    @Override
    public void setGameName(String gameName) {
        gameInfo.setGameName(gameName);
    }

    @Override
    public void setGameNavData(String gameNavData) {
        gameInfo.setGameNavData(gameNavData);
    }

    @Override
    public void setGameStartType(String gameStartType) {
        // Null is rejected here, before the wrapped object is reached.
        Intrinsics.checkNotNullParameter(gameStartType, "<set-?>");
        gameInfo.setGameStartType(gameStartType);
    }

    @Override
    public void setGameType(String gameType) {
        // Null is rejected here, before the wrapped object is reached.
        Intrinsics.checkNotNullParameter(gameType, "<set-?>");
        gameInfo.setGameType(gameType);
    }

    @Override
    public void setLocalResourceParam(Map<String, String> localResourceParam) {
        gameInfo.setLocalResourceParam(localResourceParam);
    }

    @Override
    public void setPackageId(int packageId) {
        gameInfo.setPackageId(packageId);
    }

    @Override
    public void setSceDradabex(Boolean sceDradabex) {
        gameInfo.setSceDradabex(sceDradabex);
    }

    @Override
    public void setSessionId(String sessionId) {
        // Null is rejected here, before the wrapped object is reached.
        Intrinsics.checkNotNullParameter(sessionId, "<set-?>");
        gameInfo.setSessionId(sessionId);
    }

    @Override
    public void setSupportOfflineMode(boolean supportOfflineMode) {
        gameInfo.setSupportOfflineMode(supportOfflineMode);
    }

    @Override
    public void setTapAppId(String tapAppId) {
        gameInfo.setTapAppId(tapAppId);
    }

    @Override
    public void setTapCodeScreenshotEnabled(boolean enabled) {
        gameInfo.setTapCodeScreenshotEnabled(enabled);
    }

    @Override
    public void setVersionId(int versionId) {
        gameInfo.setVersionId(versionId);
    }

    @Override
    public void setVersionName(String versionName) {
        gameInfo.setVersionName(versionName);
    }

    /**
     * Creator that Android calls to rebuild wrappers. The public constructor that takes the unused
     * marker only chains to the private one, which is how the static field gets its instance.
     */
    public static final class CREATOR implements Parcelable.Creator<GameInfoWrapper> {
        public CREATOR(DefaultConstructorMarker marker) {
            this();
        }

        private CREATOR() {
        }

        @Override
        public GameInfoWrapper createFromParcel(Parcel parcel) {
            Intrinsics.checkNotNullParameter(parcel, "parcel");
            return new GameInfoWrapper(parcel);
        }

        @Override
        public GameInfoWrapper[] newArray(int size) {
            return new GameInfoWrapper[size];
        }
    }
}
