/*
 * Adapts a GameInfo to the IRunningGameInfo and GameInfoParcelable interfaces by forwarding every
 * getter, setter and parcel call to the wrapped instance. Reads and writes through the wrapper
 * therefore act directly on that shared object. It keeps no state of its own beyond the reference.
 * The V2 collect-upload accessors expose the same underlying CollectUploadParam typed as Object,
 * and the setter narrows the value back.
 */
package unnamed;

import android.os.Parcel;

import com.taptap.instantgame.capability.dependency.bean.CollectUploadParam;
import com.taptap.instantgame.capability.dependency.bean.GameInfo;
import com.taptap.instantgame.capability.dependency.page.IRunningGameInfo;

import java.util.Map;

public final class GameInfoWrapper implements IRunningGameInfo, GameInfoParcelable {
    /**
     * The only state; because every call goes to this instance, changes made through the wrapper
     * are visible to anyone else holding the same GameInfo.
     */
    public final GameInfo gameInfo;

    public GameInfoWrapper(GameInfo gameInfo) {
        this.gameInfo = gameInfo;
    }

    @Override
    public int describeContents() {
        // Delegates, so the wrapper reports the same parcel content flags as the wrapped object.
        return this.gameInfo.describeContents();
    }

    @Override
    public String getAppId() {

        // Returned as stored in GameInfo; nothing is cached here, so repeated calls reflect later
        // setter calls.
        return this.gameInfo.getAppId();
    }

    @Override
    public CollectUploadParam getCollectUploadParam() {
        return this.gameInfo.getCollectUploadParam();
    }

    /**
     * Returns the same object as getCollectUploadParam, only typed as Object.
     */
    @Override
    public Object getCollectUploadParamV2() {
        return this.gameInfo.getCollectUploadParam();
    }

    @Override
    public String getCollectionAppId() {
        return this.gameInfo.getCollectionAppId();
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
    public Map getLocalResourceParam() {
        // Returns whatever map GameInfo hands back; no copy is made here.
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

    /**
     * Passes GameInfo's boxed Boolean through as is, so a null from GameInfo reaches the caller
     * unchanged.
     */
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
        // The same boxed pass-through as isAutoTest.
        return this.gameInfo.isSceDradabex();
    }


    /**
     * Setters forward their argument unchanged, with no validation or null check, so only
     * GameInfo's own handling applies.
     */
    @Override
    public void setAppId(String appId) {
        this.gameInfo.setAppId(appId);
    }

    @Override
    public void setAutoTest(Boolean autoTest) {
        // The boxed argument is passed through, so null reaches GameInfo as null.
        this.gameInfo.setAutoTest(autoTest);
    }

    @Override
    public void setCollectUploadParam(CollectUploadParam collectUploadParam) {
        this.gameInfo.setCollectUploadParam(collectUploadParam);
    }

    @Override
    public void setCollectUploadParamV2(Object value) {
        GameInfo gameInfo = this.gameInfo;
        // Any value that is not a CollectUploadParam, null included, is stored as null. Passing
        // the wrong type therefore clears the existing parameter rather than failing; for example,
        // a String argument leaves getCollectUploadParam returning null.
        CollectUploadParam collectUploadParam = value instanceof CollectUploadParam ? (CollectUploadParam) value : null;
        gameInfo.setCollectUploadParam(collectUploadParam);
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
        this.gameInfo.setGameStartType(gameStartType);
    }


    @Override
    public void setGameType(String gameType) {
        this.gameInfo.setGameType(gameType);
    }

    @Override
    public void setLocalResourceParam(Map localResourceParam) {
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

    @Override
    public void writeToParcel(Parcel parcel, int i) {
        // Parcelling is left entirely to GameInfo, so the wrapper writes exactly what GameInfo
        // writes and adds nothing to mark itself.
        this.gameInfo.writeToParcel(parcel, i);
    }
}
