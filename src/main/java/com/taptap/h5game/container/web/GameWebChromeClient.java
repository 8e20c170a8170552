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

/**
 * Logs console, progress and title events, then forwards each event to its optional callback.
 * Callbacks that are null are skipped.
 */
public final class GameWebChromeClient implements IGameWebChromeClient {

    public static final String TAG = "GameWebChromeClient";

    private final Function2 onProgressChanged;

    private final Function2 onReceivedTitle;
    public static final GameWebChromeClientCompanion Companion = new GameWebChromeClientCompanion();
    private final Function4 onConsoleMessage;
    private final Function4 onFileChooser;

    public GameWebChromeClient() {
        // Mask 15 sets all four default bits, so every callback is null.
        this(null, null, null, null, 15, null);
    }

    public GameWebChromeClient(Function2 function2, Function2 function22, Function4 cursorFactoryFn, Function4 cursorFactoryFn2) {
        this.onProgressChanged = function2;
        this.onReceivedTitle = function22;
        this.onConsoleMessage = cursorFactoryFn;
        this.onFileChooser = cursorFactoryFn2;
    }

    @Override
    public boolean onConsoleMessage(String str, String str2, String str3, int i) {
        LogChannel logger2 = AppLog.logger;
        Intrinsics.checkNotNullParameter(str, "level");
        Intrinsics.checkNotNullParameter(str2, "message");
        // Builds a line such as "[app.js:12] message" from source, line number and message.
        StringBuilder builder = new StringBuilder("[");
        CodeUtils.appendQuad(builder, str3, ":", i, "] ");
        String string = builder.append(str2).toString();
        // Branches on the level's hashCode, then confirms with equals. WARN, DEBUG and ERROR get
        // matching log levels. Any other level, including a hash match that fails equals, logs at
        // info.
        int iHashCode = str.hashCode();
        if (iHashCode != 2656902) {
            if (iHashCode != 64921139) {
                if (iHashCode == 66247144 && str.equals("ERROR")) {
                    logger2.e("H5GameWebView", string);
                } else {
                    logger2.i("H5GameWebView", string);
                }
            } else if (str.equals("DEBUG")) {
                logger2.d("H5GameWebView", string);
            } else {
                logger2.i("H5GameWebView", string);
            }
        } else if (str.equals("WARN")) {
            logger2.w("H5GameWebView", string);
        } else {
            logger2.i("H5GameWebView", string);
        }
        Function4 cursorFactoryFn = this.onConsoleMessage;
        if (cursorFactoryFn != null) {
            cursorFactoryFn.invoke(str, str2, str3, Integer.valueOf(i));
        }
        // Always reports the message as handled, whether or not a callback is set.
        return true;
    }

    @Override
    public void onProgressChanged(IGameWebView iGameWebView, int i) {
        Intrinsics.checkNotNullParameter(iGameWebView, "webView");
        // Logs only on multiples of ten to limit noise. The callback still receives every progress
        // value.
        if (i % 10 == 0 || i == 100) {
            AppLog.logger.d(TAG, "onProgressChanged: " + i + "%");
        }
        Function2 function2 = this.onProgressChanged;
        if (function2 != null) {
            function2.invoke(iGameWebView, Integer.valueOf(i));
        }
    }

    @Override
    public void onReceivedTitle(IGameWebView iGameWebView, String str) {
        Intrinsics.checkNotNullParameter(iGameWebView, "webView");
        AppLog.logger.d(TAG, "onReceivedTitle: " + str);
        Function2 function2 = this.onReceivedTitle;
        if (function2 != null) {
            function2.invoke(iGameWebView, str);
        }
    }

    @Override
    public boolean onShowFileChooser(String[] strArr, boolean z, boolean z2, Function1 valueFunction) {
        Intrinsics.checkNotNullParameter(strArr, "acceptTypes");
        Intrinsics.checkNotNullParameter(valueFunction, "callback");
        Function4 cursorFactoryFn = this.onFileChooser;
        if (cursorFactoryFn != null) {
            // The callback's Boolean decides the result. With no callback, false is returned.
            return ((Boolean) cursorFactoryFn.invoke(strArr, Boolean.valueOf(z), Boolean.valueOf(z2), valueFunction)).booleanValue();
        }
        return false;
    }

    public /* synthetic */ GameWebChromeClient(Function2 function2, Function2 function22, Function4 cursorFactoryFn, Function4 cursorFactoryFn2, int i, DefaultConstructorMarker defaultConstructorMarker) {
        // Each mask bit (1, 2, 4, 8) nulls the matching parameter in declaration order.
        this((i & 1) != 0 ? null : function2, (i & 2) != 0 ? null : function22, (i & 4) != 0 ? null : cursorFactoryFn, (i & 8) != 0 ? null : cursorFactoryFn2);
    }
}
