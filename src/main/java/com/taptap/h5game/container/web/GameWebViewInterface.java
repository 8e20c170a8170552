/*
 * Exposes methods to page JavaScript. getTapEnv returns a fixed environment JSON string. onJsCall
 * and tapCustomCommandSync both pass a handle, a name and an argument string to the runtime of the
 * BridgeManager fetched from sessionProvider on each call. Each returns the runtime's string, an
 * empty string when no runtime is attached, or a fixed error string when anything in the call
 * throws.
 */
package com.taptap.h5game.container.web;

import android.webkit.JavascriptInterface;

import unnamed.ApiMarker;
import unnamed.AppLog;
import kotlin.Result.Failure;
import unnamed.BridgeManager;
import kotlin.ResultKt;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.Intrinsics;
import unnamed.LogChannel;
import unnamed.ResultWrapper;
import unnamed.ObjectManager;
import unnamed.RuntimeBridge;
import unnamed.StringBuilders;
import unnamed.StringConcat;

public final class GameWebViewInterface {
    /**
     * Called on every bridge call, so a replaced session or runtime is picked up. Its value is
     * cast to BridgeManager.
     */
    public final Function0 sessionProvider;

    public GameWebViewInterface(Function0 sessionProvider) {
        this.sessionProvider = sessionProvider;
    }

    @JavascriptInterface
    @ApiMarker
    public final String getTapEnv() {
        return "{\"platform\": \"android\",\"version\": \"1.0.0\",\"isTapRuntime\": true,\"isH5\": true}";
    }

    @JavascriptInterface
    @ApiMarker
    public final String onJsCall(int handle, String method, String params) {
        LogChannel logger2 = AppLog.Logger2;
        // These checks sit outside the try, so a null method or args throws to the caller instead
        // of returning the error string.
        Intrinsics.checkNotNullParameter(method, "method");
        Intrinsics.checkNotNullParameter(params, "args");
        Object result;
        try {
            logger2.i("H5GameActivity", "JS Call Handle: " + handle + ", Method: " + method + ", Args: " + params);
            BridgeManager gameSessionInvoke = (BridgeManager) this.sessionProvider.invoke();
            // The int handle from JavaScript is widened to long for RuntimeBridge.call.
            long callHandle = handle;
            ObjectManager runtime = gameSessionInvoke.runtime;
            // With no runtime attached, the call returns an empty string, which is not treated as
            // an error.
            if (runtime == null) {
                result = "";
            } else {
                result = RuntimeBridge.call(runtime, callHandle, method, params);
            }
        } catch (Throwable th) {
            // Any Throwable, including a failing provider or cast, becomes a Failure and ends in
            // the error string below.
            result = ResultKt.createFailure(th);
        }
        if (!(result instanceof Failure)) {
            logger2.i("H5GameActivity", StringConcat.appendAll(new StringBuilder("JS Call Handle: ").append(handle).append(", Method: ").append(method).append(", Result: "), (String) result, ", Args: ", params));
        }
        Throwable error = ResultWrapper.exceptionOrNull(result);
        if (error != null) {
            logger2.e("H5GameActivity", "Error processing JS call", error);
        }
        // A failure returns "onJsCall error". Otherwise the runtime's result is returned as a
        // String.
        return (String) (ResultWrapper.exceptionOrNull(result) != null ? "onJsCall error" : result);
    }

    @JavascriptInterface
    @ApiMarker
    public final String tapCustomCommandSync(String commandName, int handle, String params) {
        LogChannel logger2 = AppLog.Logger2;
        // This works like onJsCall, except the command name comes first, success is logged at
        // debug level, and failure returns "tapCustomCommandSync error".
        Intrinsics.checkNotNullParameter(commandName, "method");
        Intrinsics.checkNotNullParameter(params, "args");
        Object result;
        try {
            logger2.d("H5GameActivity", "Bridge Command: " + commandName + ", Handle: " + handle + ", Args: " + params);
            BridgeManager gameSessionInvoke = (BridgeManager) this.sessionProvider.invoke();
            long callHandle = handle;
            ObjectManager runtime = gameSessionInvoke.runtime;
            if (runtime == null) {
                result = "";
            } else {
                result = RuntimeBridge.call(runtime, callHandle, commandName, params);
            }
        } catch (Throwable th) {
            result = ResultKt.createFailure(th);
        }
        if (!(result instanceof Failure)) {
            logger2.d("H5GameActivity", StringBuilders.start("Bridge Command: ", commandName, ", Result: ", (String) result, ", Handle: ").append(handle).append(", Args: ").append(params).toString());
        }
        Throwable error = ResultWrapper.exceptionOrNull(result);
        if (error != null) {
            logger2.e("H5GameActivity", "Error processing TapTap command", error);
        }
        return (String) (ResultWrapper.exceptionOrNull(result) != null ? "tapCustomCommandSync error" : result);
    }
}
