/*
 * Combines the activity lifecycle, game load and game start callbacks into one listener type and
 * adds onClickExit. Its DefaultImpls routes each inherited default to the helper of the interface
 * that declares it, and gives onClickExit an empty body of its own. The H5, instant and SCE page
 * listeners forward to these helpers.
 */
package com.taptap.instantgame.capability.dependency.page;

import android.os.Bundle;

import kotlin.jvm.internal.Intrinsics;

public interface IPageListener extends IActivityLifecycleListener, IGameLoadListener, IGameStartListener {

    void onClickExit();

    /**
     * Lifecycle methods go to IActivityLifecycleListener. onLoadStart, onLoadEnd and
     * onFirstFrameRendered go to IGameLoadListener. Restart, start success and start failure go to
     * IGameStartListener.
     */
    final class DefaultImpls {

        public static void onCreate(IPageListener pageListener, Bundle savedInstanceState) {
            IActivityLifecycleListener.DefaultImpls.onCreate(pageListener, savedInstanceState);
        }

        public static void onStart(IPageListener pageListener) {
            IActivityLifecycleListener.DefaultImpls.onStart(pageListener);
        }

        public static void onStop(IPageListener pageListener) {
            IActivityLifecycleListener.DefaultImpls.onStop(pageListener);
        }

        public static void onResume(IPageListener pageListener) {
            IActivityLifecycleListener.DefaultImpls.onResume(pageListener);
        }

        public static void onPause(IPageListener pageListener) {
            IActivityLifecycleListener.DefaultImpls.onPause(pageListener);
        }

        public static void onDestroy(IPageListener pageListener) {
            IActivityLifecycleListener.DefaultImpls.onDestroy(pageListener);
        }

        public static void onNewIntent(IPageListener pageListener, Bundle intent) {
            IActivityLifecycleListener.DefaultImpls.onNewIntent(pageListener, intent);
        }

        /**
         * onRestartGame sits among the lifecycle helpers but is declared by IGameStartListener, so
         * it forwards there.
         */
        public static void onRestartGame(IPageListener pageListener) {
            IGameStartListener.DefaultImpls.onRestartGame(pageListener);
        }

        public static void onLoadStart(IPageListener pageListener) {
            IGameLoadListener.DefaultImpls.onLoadStart(pageListener);
        }

        public static void onLoadEnd(IPageListener pageListener, IGameLoadResult loadResult) {
            // Checks for null before delegating; the target default repeats the check.
            Intrinsics.checkNotNullParameter(loadResult, "loadResult");
            IGameLoadListener.DefaultImpls.onLoadEnd(pageListener, loadResult);
        }

        public static void onFirstFrameRendered(IPageListener pageListener, IGamePageHost page) {
            Intrinsics.checkNotNullParameter(page, "page");
            IGameLoadListener.DefaultImpls.onFirstFrameRendered(pageListener, page);
        }

        public static void onStartGameSuccess(IPageListener pageListener) {
            IGameStartListener.DefaultImpls.onStartGameSuccess(pageListener);
        }

        public static void onStartGameFailed(IPageListener pageListener, int code, String reason) {
            IGameStartListener.DefaultImpls.onStartGameFailed(pageListener, code, reason);
        }

        /**
         * onClickExit is declared only on this interface, so its default has nowhere to forward
         * and is empty.
         */
        public static void onClickExit(IPageListener pageListener) {
        }
    }
}
