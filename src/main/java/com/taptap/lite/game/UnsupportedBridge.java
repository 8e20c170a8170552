/*
 * Answers calls for a feature this build lacks. Methods starting with "#", on/off listener calls
 * and teardown calls get an empty result, and isReady reports false. Any other method gets an
 * error message built from the method name, ":fail lite_unsupported:" and the feature, which is
 * sent to the registered onError listener, to the request's callback when its valueMap is
 * non-empty, and returned as errMsg. The only state is the onError callback, replaced by each
 * onError and cleared by offError, destroy and dispose.
 */
package com.taptap.lite.game;

import com.taptap.instantgame.capability.dependency.bean.CommonErrorNum;

import unnamed.CallbackDispatcher2;
import unnamed.CrossResult;
import unnamed.JsBoundObject;
import unnamed.JsonArrayBuilder;
import unnamed.JsonBuilder;
import unnamed.JsonValue;
import unnamed.MiscUtils;
import unnamed.RequestPayload;
import unnamed.StringUtils;
import kotlin.jvm.internal.Intrinsics;

public abstract class UnsupportedBridge extends JsBoundObject {
    public final String feature;
    /**
     * Holds the callback from the latest onError call, or null.
     */
    public CallbackDispatcher2 errorCallback;

    public UnsupportedBridge(String feature) {
        this.feature = feature;
    }

    @Override
    public final CrossResult onCrossMethod(RequestPayload request) {
        Intrinsics.checkNotNullParameter(request, "param");
        CallbackDispatcher2 callback = request.parsedResult;
        String method = request.method;
        String message = MiscUtils.concatTriple(method, ":fail lite_unsupported:", this.feature);
        if (StringUtils.startsWith(method, "#", false)) {
            return CrossResult.EMPTY;
        }

        switch (method) {
            case "onError":
                this.errorCallback = callback;
                return CrossResult.EMPTY;
            case "offError":
                this.errorCallback = null;
                return CrossResult.EMPTY;
            case "destroy":
            case "dispose":
                this.errorCallback = null;
                return CrossResult.EMPTY;
            case "isReady":
                return new JsonValue(false);
        }
        // Any other on/off method, such as a listener registration, succeeds silently; onError and
        // offError were already handled above.
        if (StringUtils.startsWith(method, "on", false) || StringUtils.startsWith(method, "off", false)) {
            return CrossResult.EMPTY;
        }

        // The error listener hears about the failure before the request's own callback, with one
        // argument object holding errMsg and errCode -1.
        CallbackDispatcher2 error = this.errorCallback;
        if (error != null) {
            JsonArrayBuilder args = new JsonArrayBuilder();
            JsonBuilder err = new JsonBuilder(0);
            err.putString("errMsg", message);
            err.putNumber(-1, "errCode");
            args.addElement(err);
            error.invokeCallbackWithData("0", args);
        }

        // The request's own callback gets the error only when its valueMap is non-empty; its errno
        // (jsapi not supported) makes it a failure, as a result without one reads as success.
        if (!request.valueMap.isEmpty() && callback != null) {
            CallbackDispatcher2.reportError$default(callback, CommonErrorNum.JSAPI_NOT_SUPPORTED.getErrno(), message, null, 4);
        }

        // The returned object carries errMsg only.
        JsonBuilder result = new JsonBuilder(0);
        result.putString("errMsg", message);
        return result;
    }

}
