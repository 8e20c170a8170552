/*
 * A chrome client for the H5 game web view. Each event is logged first and then passed to an
 * optional callback supplied at construction. Console messages are logged at a level chosen from
 * their level string. Progress is logged only in steps of ten. The file chooser is left entirely
 * to its callback.
 */
package com.taptap.h5game.container.web;

import com.taptap.instantgame.capability.dependency.webview.IGameWebChromeClient;
import com.taptap.instantgame.capability.dependency.webview.IGameWebView;

import unnamed.CodeUtils;
import unnamed.LogChannel;
import kotlin.jvm.functions.Function2;
import kotlin.jvm.functions.Function4;
import kotlin.jvm.internal.DefaultConstructorMarker;
import unnamed.AppLog;
import kotlin.jvm.functions.Function1;
import unnamed.GameWebChromeClientCompanion;
import kotlin.jvm.internal.Intrinsics;

public final class GameWebChromeClient implements IGameWebChromeClient {

    public static final String TAG = "GameWebChromeClient";

    /**
     * Receives the web view and the progress as an Integer on every change, not just the logged
     * ones.
     */
    private final Function2 onProgressChanged;

    private final Function2 onReceivedTitle;
    public static final GameWebChromeClientCompanion Companion = new GameWebChromeClientCompanion();
    private final Function4 onConsoleMessage;
    private final Function4 onFileChooser;

    public GameWebChromeClient() {
        // Mask 15 sets bits 1, 2, 4 and 8, so all four callbacks are null and each event is only
        // logged.
        this(null, null, null, null, 15, null);
    }

    public GameWebChromeClient(Function2 onProgressChanged, Function2 onReceivedTitle, Function4 onConsoleMessage, Function4 onFileChooser) {
        this.onProgressChanged = onProgressChanged;
        this.onReceivedTitle = onReceivedTitle;
        this.onConsoleMessage = onConsoleMessage;
        this.onFileChooser = onFileChooser;
    }

    @Override
    public boolean onConsoleMessage(String level, String message, String sourceId, int lineNumber) {
        LogChannel logger2 = AppLog.logger;
        Intrinsics.checkNotNullParameter(level, "level");
        Intrinsics.checkNotNullParameter(message, "message");
        // The log line starts with "[", then gets sourceId, ":", lineNumber and "] " through
        // CodeUtils.appendQuad, then the message.
        StringBuilder builder = new StringBuilder("[");
        CodeUtils.appendQuad(builder, sourceId, ":", lineNumber, "] ");
        String string = builder.append(message).toString();
        // The hash picks a branch and equals confirms it. So "ERROR", "DEBUG" and "WARN" map to e,
        // d and w. Any other string, a lower-case one or one whose hash collides, falls back to i.
        int iHashCode = level.hashCode();
        if (iHashCode != 2656902) {
            if (iHashCode != 64921139) {
                if (iHashCode == 66247144 && level.equals("ERROR")) {
                    logger2.e("H5GameWebView", string);
                } else {
                    logger2.i("H5GameWebView", string);
                }
            } else if (level.equals("DEBUG")) {
                logger2.d("H5GameWebView", string);
            } else {
                logger2.i("H5GameWebView", string);
            }
        } else if (level.equals("WARN")) {
            logger2.w("H5GameWebView", string);
        } else {
            logger2.i("H5GameWebView", string);
        }
        // The raw message is forwarded, not the prefixed log line, with lineNumber boxed.
        Function4 callback = this.onConsoleMessage;
        if (callback != null) {
            callback.invoke(level, message, sourceId, Integer.valueOf(lineNumber));
        }
        // Returns true whether or not a callback exists.
        return true;
    }

    @Override
    public void onProgressChanged(IGameWebView webView, int newProgress) {
        Intrinsics.checkNotNullParameter(webView, "webView");
        // Example: 37 is not logged but 40 and 100 are. Every value from 0 to 100 that is a
        // multiple of ten is logged.
        if (newProgress % 10 == 0 || newProgress == 100) {
            AppLog.logger.d(TAG, "onProgressChanged: " + newProgress + "%");
        }
        Function2 callback = this.onProgressChanged;
        if (callback != null) {
            callback.invoke(webView, Integer.valueOf(newProgress));
        }
    }

    @Override
    public void onReceivedTitle(IGameWebView webView, String title) {
        Intrinsics.checkNotNullParameter(webView, "webView");
        AppLog.logger.d(TAG, "onReceivedTitle: " + title);
        Function2 callback = this.onReceivedTitle;
        if (callback != null) {
            callback.invoke(webView, title);
        }
    }

    @Override
    public boolean onShowFileChooser(String[] acceptTypes, boolean allowMultiple, boolean isCapture, Function1 valueFunction) {
        Intrinsics.checkNotNullParameter(acceptTypes, "acceptTypes");
        Intrinsics.checkNotNullParameter(valueFunction, "callback");
        // With no callback, this returns false and valueFunction is never invoked. Otherwise, the
        // callback's Boolean result is returned unchanged.
        Function4 onFileChooser = this.onFileChooser;
        if (onFileChooser != null) {
            return ((Boolean) onFileChooser.invoke(acceptTypes, Boolean.valueOf(allowMultiple), Boolean.valueOf(isCapture), valueFunction)).booleanValue();
        }
        return false;
    }

    /**
     * Each mask bit nulls one argument: 1 for progress, 2 for title, 4 for console and 8 for file
     * chooser. Example: mask 5 nulls onProgressChanged and onConsoleMessage.
     */
    public /* synthetic */ GameWebChromeClient(Function2 onProgressChanged, Function2 onReceivedTitle, Function4 onConsoleMessage, Function4 onFileChooser, int defaultsMask, DefaultConstructorMarker defaultConstructorMarker) {
        this((defaultsMask & 1) != 0 ? null : onProgressChanged, (defaultsMask & 2) != 0 ? null : onReceivedTitle, (defaultsMask & 4) != 0 ? null : onConsoleMessage, (defaultsMask & 8) != 0 ? null : onFileChooser);
    }
}
