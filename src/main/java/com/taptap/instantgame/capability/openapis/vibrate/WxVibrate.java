/*
 * Handles the "vibrateShort" and "vibrateLong" calls that a page sends across the JS bridge. Each
 * call is passed to a lazily created WxVibrateInternal, and the outcome is reported through the
 * request's callback dispatcher. The bridge call itself always returns an empty JsonBuilder, so
 * results reach the caller only through the dispatcher.
 */
package com.taptap.instantgame.capability.openapis.vibrate;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import unnamed.CallbackDispatcher2;
import unnamed.CrossResult;
import unnamed.JsBoundObject;
import unnamed.JsonBuilder;
import unnamed.JsonConverter;
import kotlin.Lazy;
import kotlin.collections.CollectionsKt;
import kotlin.jvm.functions.Function0;
import unnamed.RequestPayload;
import kotlin.Result;
import kotlin.ResultKt;
import kotlin.jvm.internal.Intrinsics;
import kotlin.LazyKt;

public final class WxVibrate extends JsBoundObject {

    /**
     * Built on first use rather than at construction, so the page's context is read only when a
     * vibration is first requested.
     */
    private final Lazy vibrateInternal = LazyKt.lazy(new Function0() {
        @Override
        public final WxVibrateInternal invoke() {
            return new WxVibrateInternal(WxVibrate.this.getPage().getContext());
        }
    });

    /**
     * The payload is ignored, and the success message is sent once the vibration call returns.
     */
    private void doVibrateLong(JsonElement jsonElement, CallbackDispatcher2 callbackDispatcher) {
        getVibrateInternal().vibrateLong();
        if (callbackDispatcher != null) {
            CallbackDispatcher2.reportError$default(callbackDispatcher, null, "vibrateLong:ok", null, 5);
        }
    }

    private void doVibrateShort(JsonElement jsonElement, CallbackDispatcher2 callbackDispatcher) {
        String type = null;
        Object result;

        // A missing payload, a payload that is not an object, or a "type" value that cannot be
        // converted to a String all leave type as null.
        if (jsonElement != null) {
            if (jsonElement instanceof JsonObject) {
                try {
                    JsonElement typeElement = ((JsonObject) jsonElement).get("type");
                    result = JsonConverter.INSTANCE.convert(typeElement, String.class);
                } catch (Throwable th) {
                    result = ResultKt.createFailure(th);
                }
                if (result instanceof Result.Failure) {
                    result = null;
                }
            } else {
                result = null;
            }
            type = (String) result;
        }

        // A missing or unlisted type, such as "soft", produces no vibration and no callback at
        // all.
        if (type != null && CollectionsKt.listOf(new String[]{"heavy", "medium", "light"}).contains(type)) {
            // A return of 0 means no vibrator service was found. Any other code counts as success.
            if (getVibrateInternal().vibrateShortLikeIOS(type) == 0) {
                if (callbackDispatcher != null) {
                    CallbackDispatcher2.reportError$default(callbackDispatcher, null, "style is not support", null, 5);
                }
            } else if (callbackDispatcher != null) {
                CallbackDispatcher2.reportError$default(callbackDispatcher, null, "vibrateShort:ok", null, 5);
            }
        }
    }

    private WxVibrateInternal getVibrateInternal() {
        return (WxVibrateInternal) this.vibrateInternal.getValue();
    }

    @Override
    public CrossResult onCrossMethod(RequestPayload requestPayload) {
        // Either do-method may receive a null dispatcher, and both check for it before reporting.
        CallbackDispatcher2 parsedResult = requestPayload.parsedResult;
        String method = requestPayload.method;

        if (Intrinsics.areEqual(method, "vibrateShort")) {
            doVibrateShort(requestPayload.getElement(), parsedResult);
        } else if (Intrinsics.areEqual(method, "vibrateLong")) {
            doVibrateLong(requestPayload.getElement(), parsedResult);
        }

        // Methods other than the two vibration calls fall through and do nothing.
        return new JsonBuilder(0);
    }
}
