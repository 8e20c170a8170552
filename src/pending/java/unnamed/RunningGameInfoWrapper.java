/*
 * Wraps an IRunningGameInfo so that each getter and setter forwards straight to the held instance,
 * and adds the Parcelable hooks required by GameInfoParcelable. The wrapper keeps no state besides
 * the delegate, so a read after a write returns whatever the delegate stored. The Object-typed V2
 * collect-upload accessors are a bridge onto the delegate's typed CollectUploadParam accessors, so
 * both pairs share one stored value. Parceling writes only the delegate, and CREATOR is the
 * RunningGameInfoCreator2 used to rebuild the wrapper from that data.
 */
package unnamed;

import android.os.Parcel;

import com.taptap.instantgame.capability.dependency.bean.CollectUploadParam;
import com.taptap.instantgame.capability.dependency.page.IRunningGameInfo;

import java.util.Map;

/**
 * IRunningGameInfo 的委托包装类，将 IRunningGameInfo 接口的所有方法委托给内部持有的实例对象。
 * 实现 Parcelable 序列化能力。
 */
public final class RunningGameInfoWrapper implements IRunningGameInfo, GameInfoParcelable {

    /**
     * 委托的 IRunningGameInfo 实例
     */
    public final IRunningGameInfo delegate;

    /**
     * Stores the delegate without a null check; with a null delegate every forwarding method below
     * throws NullPointerException on first use.
     */
    public RunningGameInfoWrapper(IRunningGameInfo delegate) {
        this.delegate = delegate;
    }

    @Override
    public String getGameName() {
        return delegate.getGameName();
    }

    @Override
    public void setGameName(String gameName) {
        delegate.setGameName(gameName);
    }

    @Override
    public String getGameIcon() {
        return delegate.getGameIcon();
    }

    @Override
    public void setGameIcon(String gameIcon) {
        delegate.setGameIcon(gameIcon);
    }

    @Override
    public String getAppId() {
        return delegate.getAppId();
    }

    @Override
    public void setAppId(String appId) {
        delegate.setAppId(appId);
    }

    @Override
    public String getTapAppId() {
        return delegate.getTapAppId();
    }

    @Override
    public void setTapAppId(String tapAppId) {
        delegate.setTapAppId(tapAppId);
    }

    @Override
    public String getSessionId() {
        return delegate.getSessionId();
    }

    @Override
    public void setSessionId(String sessionId) {
        delegate.setSessionId(sessionId);
    }

    @Override
    public String getVersionName() {
        return delegate.getVersionName();
    }

    @Override
    public void setVersionName(String versionName) {
        delegate.setVersionName(versionName);
    }

    @Override
    public int getVersionId() {
        return delegate.getVersionId();
    }

    @Override
    public void setVersionId(int versionId) {
        delegate.setVersionId(versionId);
    }

    @Override
    public boolean isDevelop() {
        return delegate.isDevelop();
    }

    @Override
    public void setDevelop(boolean develop) {
        delegate.setDevelop(develop);
    }

    @Override
    public boolean isFullPackage() {
        return delegate.isFullPackage();
    }

    @Override
    public void setFullPackage(boolean fullPackage) {
        delegate.setFullPackage(fullPackage);
    }

    /**
     * Only the read side of the debug flag is forwarded here, so the wrapper offers no way to
     * change it.
     */
    @Override
    public boolean isDebug() {
        return delegate.isDebug();
    }

    @Override
    public void setGameNavData(String gameNavData) {
        delegate.setGameNavData(gameNavData);
    }

    @Override
    public void setGameFilePath(String gameFilePath) {
        delegate.setGameFilePath(gameFilePath);
    }

    @Override
    public void setGameType(String gameType) {
        delegate.setGameType(gameType);
    }

    @Override
    public void setTapCodeScreenshotEnabled(boolean tapCodeScreenshotEnabled) {
        delegate.setTapCodeScreenshotEnabled(tapCodeScreenshotEnabled);
    }

    @Override
    public void setGameStartType(String gameStartType) {
        delegate.setGameStartType(gameStartType);
    }

    @Override
    public void setSupportOfflineMode(boolean supportOfflineMode) {
        delegate.setSupportOfflineMode(supportOfflineMode);
    }

    @Override
    public void setSceDradabex(Boolean sceDradabex) {
        delegate.setSceDradabex(sceDradabex);
    }

    @Override
    public void setPackageId(int packageId) {
        delegate.setPackageId(packageId);
    }

    @Override
    public void setAutoTest(Boolean autoTest) {
        delegate.setAutoTest(autoTest);
    }

    @Override
    public void setLocalResourceParam(Map localResourceParam) {
        delegate.setLocalResourceParam(localResourceParam);
    }

    @Override
    public Object getCollectUploadParamV2() {
        // Returns the delegate's typed CollectUploadParam as an Object, so this and
        // getCollectUploadParam always yield the same instance.
        return delegate.getCollectUploadParam();
    }

    /**
     * 委托方法：将 CollectUploadParamV2 设置到委托对象中
     *
     * @param collectUploadParamV2 载入的 CollectUploadParamV2 对象，类型为 Object，内部仅支持 {@link CollectUploadParam} 类型
     */
    @Override
    public void setCollectUploadParamV2(Object collectUploadParamV2) {
        // Starting from null means any argument that is not a CollectUploadParam clears the
        // delegate's value instead of throwing ClassCastException; for example, passing a String
        // stores null.
        CollectUploadParam param = null;
        if (collectUploadParamV2 instanceof CollectUploadParam) {
            param = (CollectUploadParam) collectUploadParamV2;
        }
        delegate.setCollectUploadParam(param);
    }

    @Override
    public int getPackageId() {
        return delegate.getPackageId();
    }

    @Override
    public String getGameType() {
        return delegate.getGameType();
    }

    @Override
    public String getGameStartType() {
        return delegate.getGameStartType();
    }

    @Override
    public String getGameNavData() {
        return delegate.getGameNavData();
    }

    @Override
    public String getGameFilePath() {
        return delegate.getGameFilePath();
    }

    @Override
    public boolean getSupportOfflineMode() {
        return delegate.getSupportOfflineMode();
    }

    @Override
    public boolean getTapCodeScreenshotEnabled() {
        return delegate.getTapCodeScreenshotEnabled();
    }

    @Override
    public String getCollectionAppId() {
        return delegate.getCollectionAppId();
    }

    @Override
    public CollectUploadParam getCollectUploadParam() {
        return delegate.getCollectUploadParam();
    }

    @Override
    public void setCollectUploadParam(CollectUploadParam collectUploadParam) {
        // Writes the same delegate field that setCollectUploadParamV2 reaches, so a later call
        // through either setter replaces the earlier value.
        delegate.setCollectUploadParam(collectUploadParam);
    }

    @Override
    public Map getLocalResourceParam() {
        return delegate.getLocalResourceParam();
    }

    /**
     * Returns a boxed Boolean that the delegate may leave null, so callers that unbox it must
     * check for null first.
     */
    @Override
    public Boolean isAutoTest() {
        return delegate.isAutoTest();
    }

    @Override
    public Boolean isSceDradabex() {
        return delegate.isSceDradabex();
    }

    @Override
    public int describeContents() {
        // Zero declares that the parcel carries no special objects such as file descriptors.
        return 0;
    }

    /**
     * Android looks this static field up by name when unparceling, so the creator must read back
     * exactly what writeToParcel writes.
     */
    public static final RunningGameInfoCreator2 CREATOR = new RunningGameInfoCreator2();

    @Override
    public void writeToParcel(Parcel parcel, int i) {
        // Writes the delegate as a nested Parcelable, which records its concrete class name before
        // its data, so the reading side needs a class loader that can resolve that class; the
        // flags are passed through unchanged.
        parcel.writeParcelable(delegate, i);
    }
}
