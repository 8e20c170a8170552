/*
 * Decides whether to show a guide dialog for adding a desktop shortcut when the user exits, and
 * owns that dialog. Play time arrives through onTimeTick and sets isPlayTimeEnough once it reaches
 * MIN_PLAY_TIME_TO_SHOW_GUIDE. checkToShowDialog combines that flag with the game type, the two
 * app ids, the status from DesktopShortcutUtil and the display history in
 * ShortcutGuideHistoryUtil. Load start and game switch dismiss any open dialog, and a switch also
 * clears the flag.
 */
package com.taptap.instantgame.capability.beforeexit.shortcut;

import android.app.Activity;

import com.taptap.instantgame.capability.beforeexit.IPlayTimeListener;
import com.taptap.instantgame.capability.dependency.bean.ShortcutStatus;
import com.taptap.instantgame.capability.dependency.bean.ShortcutStatusResultCode;
import com.taptap.instantgame.capability.dependency.page.IRunningGameInfo;
import com.taptap.instantgame.capability.dependency.utils.DesktopShortcutUtil;
import com.taptap.instantgame.net.log.TapLogger;

import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.Intrinsics;

public final class ShortcutGuideController implements IPlayTimeListener {

  private static final String TAG = "ShortcutGuideController";
  private final Function0 exitGame;
  public static final Companion Companion = new Companion(null);
  private final Activity activity;

  private final Function0 getGameInfo;
  private ShortcutGuideDialog dialog;
  /**
   * Written by onTimeTick, cleared by onSwitchGame, and read last in checkIfNeedShowGuide.
   */
  private boolean isPlayTimeEnough;

  public ShortcutGuideController(Activity activity, Function0 getGameInfo,
      Function0 exitGame) {
    Intrinsics.checkNotNullParameter(activity, "activity");
    Intrinsics.checkNotNullParameter(getGameInfo, "getGameInfo");
    Intrinsics.checkNotNullParameter(exitGame, "exitGame");

    this.activity = activity;
    this.getGameInfo = getGameInfo;
    this.exitGame = exitGame;
    // The display history is loaded once, at construction, before any check reads it.
    ShortcutGuideHistoryUtil.INSTANCE.loadHistory();
  }

  // 检查是否需要展示引导弹窗
  private final boolean checkIfNeedShowGuide(String tapAppId, String appId) {
    ShortcutStatus status = DesktopShortcutUtil.INSTANCE.checkShortcutStatus(appId);
    // A status whose result code is not SUCCESS skips both shortcut checks, so the decision then
    // rests only on the history and on play time.
    if (status.getResultCode() == ShortcutStatusResultCode.SUCCESS && !status.isSupported()) {
      TapLogger.logi(TAG, "checkIfNeedShowGuide: shortcut not supported");
      return false;
    }
    // The shortcut counts as already added only when the widget flag and the added flag are both
    // true.
    if (status.getResultCode() == ShortcutStatusResultCode.SUCCESS && status.getHasWidget()
        && status.isAdded()) {
      TapLogger.logi(TAG, "checkIfNeedShowGuide: shortcut already added");
      return false;
    }
    if (ShortcutGuideHistoryUtil.INSTANCE.hasShownInMinInterval(tapAppId)) {
      TapLogger.logi(TAG, "checkIfNeedShowGuide: guide shown in min interval");
      return false;
    }
    // Example: after a tick of 15000 this returns false; after a tick of 20000 it returns true.
    return isPlayTimeEnough;
  }

  /**
   * 用户退出时是否需要展示引导弹窗，如果需要展示返回 true
   */
  public final boolean checkToShowDialog() {
    if (Intrinsics.areEqual(((IRunningGameInfo) getGameInfo.invoke()).getGameType(), "game_tool")) {
      TapLogger.logi(TAG, "checkToShowDialog: skip for GAME_TOOL");
      return false;
    }
    String tapAppId = ((IRunningGameInfo) getGameInfo.invoke()).getTapAppId();
    String appId = ((IRunningGameInfo) getGameInfo.invoke()).getAppId();
    // A null or empty id on either side returns false without querying the shortcut status.
    if (tapAppId != null && tapAppId.length() != 0 && appId != null && appId.length() != 0
        && checkIfNeedShowGuide(tapAppId, appId)) {
      // Each positive check builds a new dialog and stores it in the field.
      this.dialog = new ShortcutGuideDialog(activity, getGameInfo, exitGame);
      dialog.show();
      return true;
    }
    return false;
  }

  /**
   * Unlike onLoadStart, this dismisses the dialog but keeps the reference.
   */
  public final void onDestroy() {
    if (dialog != null) {
      dialog.dismiss();
    }
  }

  public final void onLoadStart() {
    if (dialog != null) {
      dialog.dismiss();
    }
    dialog = null;
  }

  public final void onSwitchGame() {
    // Reuses onLoadStart to dismiss the dialog and drop the reference.
    onLoadStart();
    isPlayTimeEnough = false;
  }

  @Override public void onTimeTick(long playTime) {
    // The flag is reassigned on every tick rather than latched, and the comparison is inclusive:
    // exactly 20000 counts as enough.
    this.isPlayTimeEnough = playTime >= MIN_PLAY_TIME_TO_SHOW_GUIDE;
  }

  /**
   * Reports the threshold as the longest time this listener needs to be told about.
   */
  @Override public long getMaxDuration() {
    return MIN_PLAY_TIME_TO_SHOW_GUIDE;
  }

  public static final class Companion {
    public Companion(DefaultConstructorMarker marker) {
      this();
    }

    private Companion() {
    }
  }
  /**
   * 20 * 1000 = 20000, in the same unit as the playTime passed to onTimeTick.
   */
  private static final long MIN_PLAY_TIME_TO_SHOW_GUIDE = 20 * 1000L;

}
