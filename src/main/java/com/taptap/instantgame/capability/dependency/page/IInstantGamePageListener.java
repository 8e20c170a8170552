/*
 * A page listener for instant games that adds play success, play failure and scene report
 * callbacks to IPageListener. Its DefaultImpls forwards each inherited callback to
 * IPageListener.DefaultImpls. The three added callbacks get their own empty bodies.
 */
package com.taptap.instantgame.capability.dependency.page;

import kotlin.jvm.internal.Intrinsics;
import android.os.Bundle;


public interface IInstantGamePageListener extends IPageListener {

    /**
     * Distinct from the inherited onStartGameSuccess; the two are declared and defaulted
     * separately.
     */
    void onPlayGameSuccess();

    void onPlayGameFailed(int code, String reason);

    void onReportScene(int scene);

    /**
     * Helpers for inherited callbacks call the IPageListener defaults, which in turn reach the
     * lifecycle, load and start defaults. The chain ends in empty methods.
     */
    final class DefaultImpls {

        public static void onClickExit(IInstantGamePageListener instantGamePageListener) {
            IPageListener.DefaultImpls.onClickExit(instantGamePageListener);
        }

        public static void onCreate(IInstantGamePageListener instantGamePageListener, Bundle savedInstanceState) {
            IPageListener.DefaultImpls.onCreate(instantGamePageListener, savedInstanceState);
        }

        public static void onStart(IInstantGamePageListener instantGamePageListener) {
            IPageListener.DefaultImpls.onStart(instantGamePageListener);
        }

        public static void onStop(IInstantGamePageListener instantGamePageListener) {
            IPageListener.DefaultImpls.onStop(instantGamePageListener);
        }

        public static void onResume(IInstantGamePageListener instantGamePageListener) {
            IPageListener.DefaultImpls.onResume(instantGamePageListener);
        }

        public static void onPause(IInstantGamePageListener instantGamePageListener) {
            IPageListener.DefaultImpls.onPause(instantGamePageListener);
        }

        public static void onDestroy(IInstantGamePageListener instantGamePageListener) {
            IPageListener.DefaultImpls.onDestroy(instantGamePageListener);
        }

        public static void onRestartGame(IInstantGamePageListener instantGamePageListener) {
            IPageListener.DefaultImpls.onRestartGame(instantGamePageListener);
        }

        /**
         * The Bundle is forwarded unchanged to the lifecycle default, which ignores it.
         */
        public static void onNewIntent(IInstantGamePageListener instantGamePageListener, Bundle intent) {
            IPageListener.DefaultImpls.onNewIntent(instantGamePageListener, intent);
        }

        public static void onLoadStart(IInstantGamePageListener instantGamePageListener) {
            IPageListener.DefaultImpls.onLoadStart(instantGamePageListener);
        }

        public static void onLoadEnd(IInstantGamePageListener instantGamePageListener, IGameLoadResult loadResult) {
            // The null check is repeated at each level of the forwarding chain, so this first one
            // is what throws.
            Intrinsics.checkNotNullParameter(loadResult, "loadResult");
            IPageListener.DefaultImpls.onLoadEnd(instantGamePageListener, loadResult);
        }

        public static void onFirstFrameRendered(IInstantGamePageListener instantGamePageListener, IGamePageHost page) {
            Intrinsics.checkNotNullParameter(page, "page");
            IPageListener.DefaultImpls.onFirstFrameRendered(instantGamePageListener, page);
        }

        public static void onStartGameSuccess(IInstantGamePageListener instantGamePageListener) {
            IPageListener.DefaultImpls.onStartGameSuccess(instantGamePageListener);
        }

        public static void onStartGameFailed(IInstantGamePageListener instantGamePageListener, int code, String reason) {
            IPageListener.DefaultImpls.onStartGameFailed(instantGamePageListener, code, reason);
        }

        /**
         * The defaults for the three added callbacks do nothing and forward nowhere, because
         * IPageListener has no counterpart for them.
         */
        public static void onPlayGameSuccess(IInstantGamePageListener instantGamePageListener) {
        }

        /**
         * The failure code and reason are ignored by default.
         */
        public static void onPlayGameFailed(IInstantGamePageListener instantGamePageListener, int code, String reason) {
        }

        public static void onReportScene(IInstantGamePageListener instantGamePageListener, int scene) {
        }
    }
}
