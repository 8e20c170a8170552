/*
 * Takes statistics calls from the game page and forwards them to a TapDB process client.
 * onCrossMethod turns the method name into a TapDBBridgeMethod and sends it to a handler. Each
 * handler builds a runtime id from the page's app id and session id, reads any fields it needs
 * from the JSON payload, and calls the client. When the caller sent a callback dispatcher, it is
 * wrapped so the client reports back through it. Every request returns CrossDefaults.NONE right
 * away, and results reach the caller only through that callback.
 */
package com.taptap.instantgame.capability.statistics;

import kotlin.Result;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.taptap.instantgame.capability.dependency.tapdb.TapDBProcessClient;
import com.taptap.instantgame.capability.dependency.tapdb.TapDBResultCallback;
import com.taptap.instantgame.capability.dependency.tapdb.TapDBRuntimeId;

import unnamed.CallbackDispatcher2;
import unnamed.CrossDefaults;
import unnamed.CrossResult;
import unnamed.DispatchAdapter;
import kotlin.jvm.functions.Function0;
import unnamed.GameInfoParcelable;
import unnamed.JsBoundObject;
import unnamed.JsonConverter;
import kotlin.jvm.internal.Intrinsics;
import kotlin.Lazy;
import kotlin.jvm.internal.Lambda;
import kotlin.LazyThreadSafetyMode;
import unnamed.MiscUtils;
import unnamed.RequestPayload;
import kotlin.ResultKt;
import kotlin.LazyKt;

public final class TapDBDataAnalysisBridge extends JsBoundObject {
    /**
     * Created on the first getClient call from the page's context. Mode NONE takes no lock, so
     * that first call must not race across threads, and the page must already have a context when
     * it happens.
     */
    private final Lazy clientLazy = LazyKt.lazy(LazyThreadSafetyMode.NONE, new ClientLoader());

    private final class ClientLoader extends Lambda implements Function0 {
        ClientLoader() {
            super(0);
        }

        @Override
        public final TapDBProcessClient invoke() {
            return TapDBProcessClient.Companion.getInstance(getPage().getContext());
        }
    }

    /**
     * Public entry that reports an error on the handler. The message is first passed through
     * normalizeTapDBCallbackMessage, so it carries the name the caller used.
     */
    public static void invokeCallback(CallbackDispatcher2 handler, String apiName, int errorCode, String message) {
        handleCallbackMessage(handler, apiName, errorCode, message);
    }

    /**
     * With no dispatcher the client gets a null callback and nothing is reported back to the
     * caller.
     */
    private final TapDBResultCallback callback(CallbackDispatcher2 callbackDispatcher2, String apiName) {
        if (callbackDispatcher2 != null) {
            return new DispatchAdapter(2, callbackDispatcher2, apiName);
        }
        return null;
    }

    private static final void handleCallbackMessage(CallbackDispatcher2 $handler, String $apiName, int code, String message) {
        Intrinsics.checkNotNullParameter($handler, "$handler");
        Intrinsics.checkNotNullParameter($apiName, "$apiName");
        Intrinsics.checkNotNullParameter(message, "message");
        // The message is normalised against apiName before it is reported. For example, a blank
        // message for "logEvent" becomes "logEvent:fail".
        CallbackDispatcher2.reportError$default($handler, code, TapDBDataAnalysisBridgeKt.normalizeTapDBCallbackMessage($apiName, message), null, 4);
    }

    private final TapDBProcessClient getClient() {
        return (TapDBProcessClient) this.clientLazy.getValue();
    }

    /**
     * A null app id becomes "" before the runtime id is built. The session id is passed as it is.
     * The other handlers build their runtime id the same way.
     */
    private final void initialize(CallbackDispatcher2 callbackDispatcher2) {
        GameInfoParcelable gameInfo = getPage().getNavigation();
        TapDBProcessClient processClient = getClient();
        TapDBRuntimeId tapDBRuntimeId = TapDBRuntimeId.INSTANCE;
        String appId = gameInfo.getAppId();
        processClient.initialize(tapDBRuntimeId.of(appId == null ? "" : appId, gameInfo.getSessionId()), callback(callbackDispatcher2, TapDBBridgeMethod.INITIALIZE.getWireValue()));
    }

    /**
     * Serves both setUser and setUserID. The caller's apiName goes into the callback so that
     * replies can be labelled with the name the caller used. No user fields are read from the
     * payload.
     */
    private final void setUser(CallbackDispatcher2 callbackDispatcher2, String apiName) {
        GameInfoParcelable gameInfo = getPage().getNavigation();
        TapDBProcessClient processClient = getClient();
        TapDBRuntimeId tapDBRuntimeId = TapDBRuntimeId.INSTANCE;
        String appId = gameInfo.getAppId();
        processClient.setUser(tapDBRuntimeId.of(appId == null ? "" : appId, gameInfo.getSessionId()), callback(callbackDispatcher2, apiName));
    }

    /**
     * A non-object payload, a missing name, or a conversion that throws all end up as the empty
     * event name, and the event is still sent. The properties come from propertiesJson.
     */
    private final void logEvent(JsonElement element, CallbackDispatcher2 callbackDispatcher2) {
        GameInfoParcelable gameInfo = getPage().getNavigation();
        TapDBRuntimeId tapDBRuntimeId = TapDBRuntimeId.INSTANCE;
        String appId = gameInfo.getAppId();
        String defaultValue = "";
        String runtimeId = tapDBRuntimeId.of(appId == null ? "" : appId, gameInfo.getSessionId());
        TapDBProcessClient processClient = getClient();
        boolean isJsonObject = element instanceof JsonObject;
        Object name = null;
        if (isJsonObject) {
            Object result;
            try {
                JsonElement nameElement = ((JsonObject) element).get("name");
                result = JsonConverter.converter.fromJson(nameElement, String.class);
            } catch (Throwable th) {
                result = ResultKt.createFailure(th);
            }
            // A failed conversion is wrapped as Result.Failure and skipped here, so name stays
            // null and falls back to "".
            if (!(result instanceof Result.Failure)) {
                name = result;
            }
        }
        String eventName = (String) name;
        processClient.logEvent(runtimeId, eventName != null ? eventName : defaultValue, TapDBDataAnalysisBridgeKt.propertiesJson(element),
                callback(callbackDispatcher2, TapDBBridgeMethod.LOG_EVENT.getWireValue()));
    }

    /**
     * Each of order_id, product, amount, currency_type and payment is read on its own, so one bad
     * field does not drop the others. For example, {"order_id":"A1"} sends order "A1", product "",
     * amount NaN, currency "" and payment "".
     */
    private final void logPurchasedEvent(JsonElement element, CallbackDispatcher2 callbackDispatcher2) {
        GameInfoParcelable gameInfo = getPage().getNavigation();
        TapDBRuntimeId tapDBRuntimeId = TapDBRuntimeId.INSTANCE;
        String appId = gameInfo.getAppId();
        String defaultValue = "";
        String runtimeId = tapDBRuntimeId.of(appId == null ? "" : appId, gameInfo.getSessionId());
        TapDBProcessClient processClient = getClient();
        boolean isJsonObject = element instanceof JsonObject;
        Object paymentResult = null;
        Object orderIdResult;
        if (isJsonObject) {
            try {
                JsonElement field = ((JsonObject) element).get("order_id");
                orderIdResult = JsonConverter.converter.fromJson(field, String.class);
            } catch (Throwable th) {
                orderIdResult = ResultKt.createFailure(th);
            }
            if (orderIdResult instanceof Result.Failure) {
                orderIdResult = null;
            }
        } else {
            orderIdResult = null;
        }
        String orderId = (String) orderIdResult;
        String orderIdValue = orderId == null ? defaultValue : orderId;
        Object productResult;
        if (isJsonObject) {
            try {
                JsonElement field = ((JsonObject) element).get("product");
                productResult = JsonConverter.converter.fromJson(field, String.class);
            } catch (Throwable th) {
                productResult = ResultKt.createFailure(th);
            }
            if (productResult instanceof Result.Failure) {
                productResult = null;
            }
        } else {
            productResult = null;
        }
        String product = (String) productResult;
        String productValue = product == null ? defaultValue : product;
        Object amountResult;
        if (isJsonObject) {
            try {
                JsonElement field = ((JsonObject) element).get("amount");
                amountResult = JsonConverter.converter.fromJson(field, Double.class);
            } catch (Throwable th) {
                amountResult = ResultKt.createFailure(th);
            }
            if (amountResult instanceof Result.Failure) {
                amountResult = null;
            }
        } else {
            amountResult = null;
        }
        Double amount = (Double) amountResult;
        // NaN, not 0, marks a missing or unreadable amount, so a real zero payment stays
        // distinguishable.
        double amountValue = amount != null ? amount.doubleValue() : Double.NaN;
        Object currencyTypeResult;
        if (isJsonObject) {
            try {
                JsonElement field = ((JsonObject) element).get("currency_type");
                currencyTypeResult = JsonConverter.converter.fromJson(field, String.class);
            } catch (Throwable th) {
                currencyTypeResult = ResultKt.createFailure(th);
            }
            if (currencyTypeResult instanceof Result.Failure) {
                currencyTypeResult = null;
            }
        } else {
            currencyTypeResult = null;
        }
        String currencyType = (String) currencyTypeResult;
        String currencyTypeValue = currencyType == null ? defaultValue : currencyType;
        if (isJsonObject) {
            Object result;
            try {
                JsonElement field = ((JsonObject) element).get("payment");
                result = JsonConverter.converter.fromJson(field, String.class);
            } catch (Throwable th) {
                result = ResultKt.createFailure(th);
            }
            if (!(result instanceof Result.Failure)) {
                paymentResult = result;
            }
        }
        String payment = (String) paymentResult;
        processClient.logPurchasedEvent(runtimeId, orderIdValue, productValue, amountValue, currencyTypeValue, payment != null ? payment : defaultValue,
                TapDBDataAnalysisBridgeKt.propertiesJson(element),
                callback(callbackDispatcher2, TapDBBridgeMethod.LOG_PURCHASED_EVENT.getWireValue()));
    }

    @Override
    public CrossResult onCrossMethod(RequestPayload param) {
        Intrinsics.checkNotNullParameter(param, "param");
        // May be null. A call without a dispatcher runs without any reply, and an unknown method
        // then fails silently.
        CallbackDispatcher2 handler = param.parsedResult;
        TapDBBridgeMethod.Companion companion = TapDBBridgeMethod.Companion;
        String method = param.method;
        // The lookup is exact and case-sensitive. Any name not among the five wire values takes
        // the error branch below.
        TapDBBridgeMethod tapDBBridgeMethod = companion.fromWireValue(method);
        if (tapDBBridgeMethod != null) {
            switch (tapDBBridgeMethod) {
                case INITIALIZE:
                    initialize(handler);
                    break;
                case SET_USER:
                    setUser(handler, TapDBBridgeMethod.SET_USER.getWireValue());
                    break;
                case SET_USER_ID:
                    // Uses the same client call as SET_USER but passes its own wire value, so
                    // error messages say setUserID.
                    setUser(handler, TapDBBridgeMethod.SET_USER_ID.getWireValue());
                    break;
                case LOG_EVENT:
                    logEvent(param.getElement(), handler);
                    break;
                case LOG_PURCHASED_EVENT:
                    logPurchasedEvent(param.getElement(), handler);
                    break;
            }
        } else if (handler != null) {
            // Code 1003 with the method name and an "unsupported method" failure text goes back
            // only when the caller gave a dispatcher.
            CallbackDispatcher2.reportError$default(handler, 1003, MiscUtils.concatPair(method, ":fail unsupported method"), null, 4);
        }
        CrossResult.Companion.getClass();
        // Returned for every request, known or unknown. Results reach the caller only through the
        // callback.
        return CrossDefaults.NONE;
    }
}
