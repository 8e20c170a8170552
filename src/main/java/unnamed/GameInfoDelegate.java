/*
 * Wraps another IRunningGameInfo and forwards each getter and setter to it, so reads and writes
 * through this object reach the wrapped one. The workshop queries isLevel and getCollectionAppName
 * answer only when the wrapped object is also an IWorkshopGameInfo, and otherwise give false and
 * null. The V2 upload-parameter pair maps onto the plain CollectUploadParam accessors. Parceling
 * writes only the wrapped object.
 */
package unnamed;

import android.os.Parcel;

import com.taptap.instantgame.capability.dependency.bean.CollectUploadParam;
import com.taptap.instantgame.capability.dependency.page.IRunningGameInfo;
import com.taptap.instantgame.capability.dependency.page.ISourceCollectionInfo;
import com.taptap.instantgame.capability.dependency.page.IWorkshopGameInfo;

import java.util.Map;

public final class GameInfoDelegate implements IRunningGameInfo, GameInfoParcelable, IWorkshopGameInfo {

	// ---- Parcelable Creator ----

	public static final RunningGameInfoCreator CREATOR = new RunningGameInfoCreator();
	/**
	 * Target of every forwarded call; it is set once in the constructor and never replaced.
	 */
	public final IRunningGameInfo delegate;

	// ---- 构造函数 ----

	public GameInfoDelegate(IRunningGameInfo iRunningGameInfo) {
		// There is no null check here, so a null argument fails with NullPointerException on the
		// first forwarded call instead.
		this.delegate = iRunningGameInfo;
	}

	// ---- IRunningGameInfo 代理：Getter/Setter ----

	@Override
	public String getAppId() {
		return delegate.getAppId();
	}

	@Override
	public void setAppId(String value) {
		// Setters write through to the wrapped object, so any other holder of that object sees the
		// change.
		delegate.setAppId(value);
	}

	@Override
	public CollectUploadParam getCollectUploadParam() {
		return delegate.getCollectUploadParam();
	}

	@Override
	public void setCollectUploadParam(CollectUploadParam value) {
		delegate.setCollectUploadParam(value);
	}

	@Override
	public String getCollectionAppId() {
		// Unlike getCollectionAppName, this forwards directly, with no workshop type check.
		return delegate.getCollectionAppId();
	}

	@Override
	public boolean isLevel() {
		// A wrapped object without the workshop interface yields false instead of an exception;
		// for example, a plain IRunningGameInfo gives false.
		IRunningGameInfo iRunningGameInfo = this.delegate;
		IWorkshopGameInfo workshop = iRunningGameInfo instanceof IWorkshopGameInfo ? (IWorkshopGameInfo) iRunningGameInfo
				: null;
		return workshop != null && workshop.isLevel();
	}

	@Override
	public String getCollectionAppName() {
		IRunningGameInfo iRunningGameInfo = this.delegate;
		// The instanceof test is against IWorkshopGameInfo, so a wrapped object that implements
		// only ISourceCollectionInfo still yields null here.
		ISourceCollectionInfo it = iRunningGameInfo instanceof IWorkshopGameInfo
				? (IWorkshopGameInfo) iRunningGameInfo
				: null;

		return it != null ? it.getCollectionAppName() : null;
	}

	@Override
	public String getGameFilePath() {
		return this.delegate.getGameFilePath();
	}

	@Override
	public void setGameFilePath(String value) {
		this.delegate.setGameFilePath(value);
	}

	@Override
	public String getGameIcon() {
		return this.delegate.getGameIcon();
	}

	@Override
	public void setGameIcon(String value) {
		this.delegate.setGameIcon(value);
	}

	@Override
	public String getGameName() {
		return this.delegate.getGameName();
	}

	@Override
	public void setGameName(String value) {
		this.delegate.setGameName(value);
	}

	@Override
	public String getGameNavData() {
		return this.delegate.getGameNavData();
	}

	@Override
	public void setGameNavData(String value) {
		this.delegate.setGameNavData(value);
	}

	@Override
	public String getGameStartType() {
		return this.delegate.getGameStartType();
	}

	@Override
	public void setGameStartType(String value) {
		this.delegate.setGameStartType(value);
	}

	@Override
	public String getGameType() {
		return this.delegate.getGameType();
	}

	@Override
	public void setGameType(String value) {
		this.delegate.setGameType(value);
	}

	@Override
	public Map getLocalResourceParam() {
		return this.delegate.getLocalResourceParam();
	}

	@Override
	public void setLocalResourceParam(Map value) {
		this.delegate.setLocalResourceParam(value);
	}

	@Override
	public int getPackageId() {
		return this.delegate.getPackageId();
	}

	@Override
	public void setPackageId(int value) {
		this.delegate.setPackageId(value);
	}

	@Override
	public String getSessionId() {
		return this.delegate.getSessionId();
	}

	@Override
	public void setSessionId(String value) {
		this.delegate.setSessionId(value);
	}

	@Override
	public boolean getSupportOfflineMode() {
		return this.delegate.getSupportOfflineMode();
	}

	@Override
	public void setSupportOfflineMode(boolean value) {
		this.delegate.setSupportOfflineMode(value);
	}

	@Override
	public String getTapAppId() {
		return this.delegate.getTapAppId();
	}

	@Override
	public void setTapAppId(String value) {
		this.delegate.setTapAppId(value);
	}

	@Override
	public boolean getTapCodeScreenshotEnabled() {
		return this.delegate.getTapCodeScreenshotEnabled();
	}

	@Override
	public void setTapCodeScreenshotEnabled(boolean value) {
		this.delegate.setTapCodeScreenshotEnabled(value);
	}

	@Override
	public int getVersionId() {
		return this.delegate.getVersionId();
	}

	@Override
	public void setVersionId(int value) {
		this.delegate.setVersionId(value);
	}

	@Override
	public String getVersionName() {
		return this.delegate.getVersionName();
	}

	@Override
	public void setVersionName(String value) {
		this.delegate.setVersionName(value);
	}

	@Override
	public boolean isDebug() {
		return this.delegate.isDebug();
	}

	@Override
	public boolean isFullPackage() {
		return this.delegate.isFullPackage();
	}

	@Override
	public void setFullPackage(boolean value) {
		this.delegate.setFullPackage(value);
	}

	@Override
	public boolean isDevelop() {
		return this.delegate.isDevelop();
	}

	@Override
	public void setDevelop(boolean value) {
		this.delegate.setDevelop(value);
	}

	// ---- 可空 Boolean 字段（autoTest, sceDradabex） ----

	@Override
	public Boolean isAutoTest() {
		// The nullable Boolean is returned as the wrapped object gives it, so null is not turned
		// into false.
		return this.delegate.isAutoTest();
	}

	@Override
	public void setAutoTest(Boolean value) {
		this.delegate.setAutoTest(value);
	}

	@Override
	public Boolean isSceDradabex() {
		return this.delegate.isSceDradabex();
	}

	@Override
	public void setSceDradabex(Boolean value) {
		this.delegate.setSceDradabex(value);
	}

	// ---- public override 可选值 Getter：CollectUploadParamV2 ----

	@Override
	public Object getCollectUploadParamV2() {
		// Returns the same object as getCollectUploadParam; the V2 pair is a loosely typed view of
		// that one value.
		return this.delegate.getCollectUploadParam();
	}

	@Override
	public void setCollectUploadParamV2(Object value) {
		IRunningGameInfo iRunningGameInfo = this.delegate;
		// Any value that is not a CollectUploadParam, including null or a String, is passed on as
		// null.
		CollectUploadParam param = value instanceof CollectUploadParam ? (CollectUploadParam) value : null;
		iRunningGameInfo.setCollectUploadParam(param);
	}

	// ---- Parcelable 实现（委托转发） ----

	@Override
	public int describeContents() {
		// Returning 0 reports no special contents such as file descriptors.
		return 0;
	}

	@Override
	public void writeToParcel(Parcel parcel, int flags) {
		// Only the wrapped object goes into the parcel; writeParcelable records its class name
		// before its contents, and the wrapper adds nothing of its own.
		parcel.writeParcelable(this.delegate, flags);
	}
}
