/*
 * Lets SCE game pages receive the full IPageListener callback set plus one extra bootstrap-success
 * notification. Each helper in DefaultImpls either forwards into the IPageListener default chain
 * or is empty itself. Along that chain, every path ends in an empty body after at most a null
 * check.
 */
package com.taptap.instantgame.capability.dependency.page;

import kotlin.jvm.internal.Intrinsics;
import android.os.Bundle;


/**
 * SCE game page listener, adding onDradaBexBootstrapSuccess.
 */
public interface ISCEGamePageListener extends IPageListener {

    /**
     * There is no default method for this, so a Java implementer must supply a body, which may
     * simply call the empty DefaultImpls helper.
     */
    void onDradaBexBootstrapSuccess();

    /**
     * Inherited callbacks forward to IPageListener.DefaultImpls; only onDradaBexBootstrapSuccess has
     * its own empty body.
     */
    final class DefaultImpls {

        /**
         * Hands the listener unchanged to IPageListener's default, which does nothing.
         */
        public static void onClickExit(ISCEGamePageListener SCEGamePageListener) {
            IPageListener.DefaultImpls.onClickExit(SCEGamePageListener);
        }

        public static void onCreate(ISCEGamePageListener SCEGamePageListener, Bundle savedInstanceState) {
            IPageListener.DefaultImpls.onCreate(SCEGamePageListener, savedInstanceState);
        }

        public static void onStart(ISCEGamePageListener SCEGamePageListener) {
            IPageListener.DefaultImpls.onStart(SCEGamePageListener);
        }

        public static void onStop(ISCEGamePageListener SCEGamePageListener) {
            IPageListener.DefaultImpls.onStop(SCEGamePageListener);
        }

        public static void onResume(ISCEGamePageListener SCEGamePageListener) {
            IPageListener.DefaultImpls.onResume(SCEGamePageListener);
        }

        public static void onPause(ISCEGamePageListener SCEGamePageListener) {
            IPageListener.DefaultImpls.onPause(SCEGamePageListener);
        }

        public static void onDestroy(ISCEGamePageListener SCEGamePageListener) {
            IPageListener.DefaultImpls.onDestroy(SCEGamePageListener);
        }

        public static void onRestartGame(ISCEGamePageListener SCEGamePageListener) {
            IPageListener.DefaultImpls.onRestartGame(SCEGamePageListener);
        }

        /**
         * The Bundle named intent is forwarded unchanged down to the lifecycle default, which
         * ignores it.
         */
        public static void onNewIntent(ISCEGamePageListener SCEGamePageListener, Bundle intent) {
            IPageListener.DefaultImpls.onNewIntent(SCEGamePageListener, intent);
        }

        public static void onLoadStart(ISCEGamePageListener SCEGamePageListener) {
            IPageListener.DefaultImpls.onLoadStart(SCEGamePageListener);
        }

        public static void onLoadEnd(ISCEGamePageListener SCEGamePageListener, IGameLoadResult loadResult) {
            // Rejects null before forwarding. The IPageListener and IGameLoadListener defaults
            // check again, so a null fails here first.
            Intrinsics.checkNotNullParameter(loadResult, "loadResult");
            IPageListener.DefaultImpls.onLoadEnd(SCEGamePageListener, loadResult);
        }

        public static void onFirstFrameRendered(ISCEGamePageListener SCEGamePageListener, IGamePageHost page) {
            // As with onLoadEnd, a null page throws at this first check.
            Intrinsics.checkNotNullParameter(page, "page");
            IPageListener.DefaultImpls.onFirstFrameRendered(SCEGamePageListener, page);
        }

        public static void onStartGameSuccess(ISCEGamePageListener SCEGamePageListener) {
            IPageListener.DefaultImpls.onStartGameSuccess(SCEGamePageListener);
        }

        /**
         * The code and reason pass through to the start default, which discards them.
         */
        public static void onStartGameFailed(ISCEGamePageListener SCEGamePageListener, int code, String reason) {
            IPageListener.DefaultImpls.onStartGameFailed(SCEGamePageListener, code, reason);
        }

        /**
         * This callback has no IPageListener counterpart to forward to, so its body is empty.
         */
        public static void onDradaBexBootstrapSuccess(ISCEGamePageListener SCEGamePageListener) {
        }
    }
}
