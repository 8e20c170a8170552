/*
 * Helpers for the TapDB bridge. They turn client error text into the form the caller expects and
 * pull the "properties" object out of a payload as JSON text.
 */
package com.taptap.instantgame.capability.statistics;

import kotlin.text.StringsKt;
import kotlin.Result;
import com.google.gson.JsonElement;

import kotlin.jvm.internal.Intrinsics;
import kotlin.ResultKt;
import unnamed.StringUtils;

public final class TapDBDataAnalysisBridgeKt {
    public static final String normalizeTapDBCallbackMessage(String apiName, String message) {
        Intrinsics.checkNotNullParameter(apiName, "apiName");
        Intrinsics.checkNotNullParameter(message, "message");
        // A blank message is replaced by apiName plus ":fail", so the caller never gets empty
        // error text.
        if (StringUtils.isBlank(message)) {
            return apiName.concat(":fail");
        }
        String setUserMethod = TapDBBridgeMethod.SET_USER.getWireValue();
        if (apiName.equals(TapDBBridgeMethod.SET_USER_ID.getWireValue())) {
            // Only setUserID replies are rewritten, and only when the message is exactly "setUser"
            // or starts with "setUser:". The "setUser" part is then removed and apiName is put in
            // front. A message such as "setUserX" is left unchanged.
            if (message.equals(setUserMethod) || StringsKt.startsWith(message, setUserMethod + ":", false)) {
                return apiName.concat(StringUtils.removePrefix(message, setUserMethod));
            }
        }
        return message;
    }

    /**
     * A null element, a non-object element (getAsJsonObject throws and the error is caught), or a
     * missing "properties" key all give null. Otherwise the result is the serialized properties.
     * For example, {"name":"lvl","properties":{"a":1}} gives {"a":1}.
     */
    public static final String propertiesJson(JsonElement element) {
        Object result;
        if (element != null) {
            try {
                JsonElement properties = element.getAsJsonObject().get("properties");
                if (properties != null) {
                    result = properties.toString();
                } else {
                    result = null;
                }
            } catch (Throwable th) {
                result = ResultKt.createFailure(th);
            }
        } else {
            result = null;
        }
        return (String) (result instanceof Result.Failure ? null : result);
    }
}
