/*
 * A page listener for H5 games that adds no callbacks of its own. Its DefaultImpls mirrors
 * IPageListener.DefaultImpls entry by entry. Each default therefore ends as a no-op, after at most
 * the null checks on the load result and the page.
 */
package com.taptap.instantgame.capability.dependency.page;

import android.os.Bundle;

import kotlin.jvm.internal.Intrinsics;

public interface IH5GamePageListener extends IPageListener {

    /**
     * Each helper passes the H5 listener unchanged to the matching IPageListener default. This
     * lets callers reach the defaults through this interface's name.
     */
    final class DefaultImpls {

        public static void onClickExit(IH5GamePageListener gamePageListener) {
            IPageListener.DefaultImpls.onClickExit(gamePageListener);
        }

        public static void onCreate(IH5GamePageListener gamePageListener, Bundle savedInstanceState) {
            IPageListener.DefaultImpls.onCreate(gamePageListener, savedInstanceState);
        }

        public static void onStart(IH5GamePageListener gamePageListener) {
            IPageListener.DefaultImpls.onStart(gamePageListener);
        }

        public static void onStop(IH5GamePageListener gamePageListener) {
            IPageListener.DefaultImpls.onStop(gamePageListener);
        }

        public static void onResume(IH5GamePageListener gamePageListener) {
            IPageListener.DefaultImpls.onResume(gamePageListener);
        }

        public static void onPause(IH5GamePageListener gamePageListener) {
            IPageListener.DefaultImpls.onPause(gamePageListener);
        }

        public static void onDestroy(IH5GamePageListener gamePageListener) {
            IPageListener.DefaultImpls.onDestroy(gamePageListener);
        }

        public static void onRestartGame(IH5GamePageListener gamePageListener) {
            IPageListener.DefaultImpls.onRestartGame(gamePageListener);
        }

        /**
         * The Bundle named intent is passed unchanged down to the lifecycle default, which ignores
         * it.
         */
        public static void onNewIntent(IH5GamePageListener gamePageListener, Bundle intent) {
            IPageListener.DefaultImpls.onNewIntent(gamePageListener, intent);
        }

        public static void onLoadStart(IH5GamePageListener gamePageListener) {
            IPageListener.DefaultImpls.onLoadStart(gamePageListener);
        }

        public static void onLoadEnd(IH5GamePageListener gamePageListener, IGameLoadResult loadResult) {
            // Null is rejected here and again by each delegated default, so a null loadResult
            // throws at this first check.
            Intrinsics.checkNotNullParameter(loadResult, "loadResult");
            IPageListener.DefaultImpls.onLoadEnd(gamePageListener, loadResult);
        }

        public static void onFirstFrameRendered(IH5GamePageListener gamePageListener, IGamePageHost page) {
            // The same repeated null check as onLoadEnd applies here for the page argument.
            Intrinsics.checkNotNullParameter(page, "page");
            IPageListener.DefaultImpls.onFirstFrameRendered(gamePageListener, page);
        }

        public static void onStartGameSuccess(IH5GamePageListener gamePageListener) {
            IPageListener.DefaultImpls.onStartGameSuccess(gamePageListener);
        }

        public static void onStartGameFailed(IH5GamePageListener gamePageListener, int code, String reason) {
            IPageListener.DefaultImpls.onStartGameFailed(gamePageListener, code, reason);
        }
    }
}
