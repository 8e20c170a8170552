/*
 * Contract for the object that owns the before-exit dialog: checkToShowDialog returns true only
 * when the dialog was displayed, and the other methods follow the page lifecycle.
 */
package com.taptap.instantgame.capability.dependency.beforeexit;

public interface IBeforeExitController {
    void onSwitchGame();

    boolean checkToShowDialog();

    void onPause();

    void onResume();

    void onLoadStart();

    void onFirstFrameRendered();

    void onDestroy();

    final class DefaultImpls {
        public static void onSwitchGame(IBeforeExitController controller) {}
    }
}
