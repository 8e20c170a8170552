/*
 * Coordinates the prompts a running game may show when the user tries to exit: a shortcut-guide
 * controller always, and an exit-navigation controller unless the game info rules it out. Both
 * controllers are registered as listeners on one PlayTimeCalculator. That calculator alone
 * receives first-frame, pause and resume events, and it reports play time to the controllers.
 * Load-start, game-switch and destroy events fan out to the calculator and to each controller that
 * exists. Game info is read through the getGameInfo function each time it is needed, not kept.
 */
package com.taptap.instantgame.capability.beforeexit;

import android.app.Activity;

import com.taptap.instantgame.capability.beforeexit.exitnav.ExitNavGameController;
import com.taptap.instantgame.capability.beforeexit.shortcut.ShortcutGuideController;
import com.taptap.instantgame.capability.dependency.beforeexit.IBeforeExitController;
import com.taptap.instantgame.capability.dependency.page.IRunningGameInfo;

import unnamed.CommonUtils;
import unnamed.AppLog;
import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.Intrinsics;

public final class BeforeExitController implements IBeforeExitController {
  private static final String TAG = "BeforeExitController";
  public static final Companion Companion = new Companion(null);
  private final Function0 getGameInfo;
  private final ExitNavGameController exitNavGameController;
  private final PlayTimeCalculator playTimeCalculator;
  private final ShortcutGuideController shortcutGuideController;

  public BeforeExitController(Activity activity, Function0 getGameInfo,
      Function0 exitGame) {
    Intrinsics.checkNotNullParameter(activity, "activity");
    Intrinsics.checkNotNullParameter(getGameInfo, "getGameInfo");
    Intrinsics.checkNotNullParameter(exitGame, "exitGame");

    this.getGameInfo = getGameInfo;

    // The game info is read only once, here, so the choice of whether to build an exit-navigation
    // controller stays fixed for this instance even after onSwitchGame.
    IRunningGameInfo gameInfo = (IRunningGameInfo) getGameInfo.invoke();
    // When isSceDradabex() is true or the game type is "game_tool", no exit-navigation controller is
    // built, so every later use must null-check it.
    boolean isSleek = Intrinsics.areEqual(gameInfo.isSceDradabex(), true)
        || Intrinsics.areEqual(gameInfo.getGameType(), "game_tool");
    exitNavGameController = isSleek ? null : new ExitNavGameController(activity, getGameInfo, exitGame);

    shortcutGuideController = new ShortcutGuideController(activity, getGameInfo, exitGame);

    // registerPlayTimeListener returns the calculator, so the shortcut listener is added in the
    // same expression, before the optional exit-navigation listener.
    PlayTimeCalculator playTimeCalculator = new PlayTimeCalculator().registerPlayTimeListener(shortcutGuideController);
    if (exitNavGameController != null) {
      playTimeCalculator.registerPlayTimeListener(exitNavGameController);
    }
    this.playTimeCalculator = playTimeCalculator;
  }

  @Override public boolean checkToShowDialog() {
    // Because of the short-circuit, the exit-navigation controller is only asked when the shortcut
    // controller declined, so one call shows at most one of the two dialogs.
    return shortcutGuideController.checkToShowDialog() 
        || (exitNavGameController != null && exitNavGameController.checkToShowDialog());
  }

  @Override public void onDestroy() {
    playTimeCalculator.onDestroy();
    shortcutGuideController.onDestroy();
    if (exitNavGameController != null) {
      exitNavGameController.onDestroy();
    }
  }

  /**
   * The controllers never see this event; they learn about play time only through the calculator's
   * ticks.
   */
  @Override public void onFirstFrameRendered() {
    playTimeCalculator.onFirstFrameRendered();
  }

  @Override public void onLoadStart() {
    AppLog.DEFAULT.i(TAG, "onLoadStart " + ((IRunningGameInfo) getGameInfo.invoke()).getAppId()
        + "  exitNavGameControllerNotNull: " + (exitNavGameController != null));

    playTimeCalculator.onLoadStart();
    shortcutGuideController.onLoadStart();
    if (exitNavGameController != null) {
      exitNavGameController.onLoadStart();
    }
  }

  @Override public void onPause() {
    playTimeCalculator.onPause();
  }

  @Override public void onResume() {
    playTimeCalculator.onResume();
  }

  /**
   * Every part is reset on a switch; the shortcut controller also clears its play-time flag, so
   * the new game must earn the threshold again.
   */
  @Override public void onSwitchGame() {
    CommonUtils.logInfo("onSwitchGame ", ((IRunningGameInfo) getGameInfo.invoke()).getAppId(), AppLog.DEFAULT, TAG);

    playTimeCalculator.onSwitchGame();
    shortcutGuideController.onSwitchGame();
    if (exitNavGameController != null) {
      exitNavGameController.onSwitchGame();
    }
  }

  public static final class Companion {
    public Companion(DefaultConstructorMarker marker) {
      this();
    }

    private Companion() {
    }
  }
}
