/*
 * Answers the "checkIsAddedToMyMiniProgram" bridge call through the request's callback dispatcher.
 * Every other method is ignored, and the bridge call always returns CrossResult.EMPTY.
 */
package com.taptap.instantgame.capability.openinterface;

import unnamed.CallbackDispatcher2;
import unnamed.CrossResult;
import unnamed.JsBoundObject;
import unnamed.JsonBuilder;
import unnamed.RequestPayload;
import kotlin.jvm.internal.Intrinsics;

public final class WxMyMiniProgram extends JsBoundObject {

    private void doCheckIsAddedToMyMiniProgram(CallbackDispatcher2 callbackDispatcher) {
        // With a null dispatcher, nothing is reported and the call has no effect.
        if (callbackDispatcher != null) {
            JsonBuilder data = new JsonBuilder(0);
            // The answer is hard-coded: "added" is always false, and nothing is queried.
            data.putBoolean("added", Boolean.FALSE);
            CallbackDispatcher2.reportError$default(callbackDispatcher, null, "checkIsAddedToMyMiniProgram:ok", data, 1);
        }
    }

    @Override
    public CrossResult onCrossMethod(RequestPayload requestPayload) {
        Intrinsics.checkNotNullParameter(requestPayload, "param");

        if (Intrinsics.areEqual(requestPayload.method, "checkIsAddedToMyMiniProgram")) {
            doCheckIsAddedToMyMiniProgram(requestPayload.parsedResult);
        }
        return CrossResult.EMPTY;
    }
}
