/*
 * Callback contract through which a web view reports load progress, page title, console output and
 * file-chooser requests, with a default body for the file chooser.
 */
package com.taptap.instantgame.capability.dependency.webview;

import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.functions.Function1;

public interface IGameWebChromeClient {

    void onProgressChanged(IGameWebView gameWebView, int newProgress);

    void onReceivedTitle(IGameWebView gameWebView, String title);

    boolean onConsoleMessage(String message, String sourceID, String monitorType, int lineNumber);

    boolean onShowFileChooser(String[] acceptTypes, boolean allowMultiple, boolean isCapture, Function1 callback);

    final class DefaultImpls {
        /**
         * Default file chooser: rejects a null acceptTypes or callback, then returns false without
         * ever invoking the callback.
         */
        public static boolean onShowFileChooser(IGameWebChromeClient client, String[] acceptTypes, boolean allowMultiple,
                boolean isCapture, Function1 callback) {
            Intrinsics.checkNotNullParameter(acceptTypes, "acceptTypes");
            Intrinsics.checkNotNullParameter(callback, "callback");
            return false;
        }
    }

}
