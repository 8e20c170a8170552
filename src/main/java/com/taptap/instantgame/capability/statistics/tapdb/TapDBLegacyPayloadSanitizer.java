/*
 * Rewrites stored legacy event payloads. sanitize parses the JSON object and replaces a non-blank
 * string device_id that is not already in scoped form with what scopeDeviceId returns, then drops
 * the top-level user_id. removeInstallUuid drops install_uuid from a nested properties object.
 * Both return null when the text is not a JSON object, and otherwise return the object serialised
 * again.
 */
package com.taptap.instantgame.capability.statistics.tapdb;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonPrimitive;

import kotlin.Result.Failure;
import kotlin.ResultKt;
import unnamed.StringUtils;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Intrinsics;

public final class TapDBLegacyPayloadSanitizer {
    public static final TapDBLegacyPayloadSanitizer INSTANCE = new TapDBLegacyPayloadSanitizer();

    private TapDBLegacyPayloadSanitizer() {
    }

    public final String sanitize(String payload, Function1 scopeDeviceId) {
        Object parsed;
        String asString;
        Intrinsics.checkNotNullParameter(payload, "payload");
        Intrinsics.checkNotNullParameter(scopeDeviceId, "scopeDeviceId");
        try {
            // Malformed text and valid JSON that is not an object both end as a failure, because
            // getAsJsonObject throws for non-objects, and so as a null result.
            parsed = JsonParser.parseString(payload).getAsJsonObject();
        } catch (Throwable throwable) {
            parsed = ResultKt.createFailure(throwable);
        }
        if (parsed instanceof Failure) {
            parsed = null;
        }
        JsonObject jsonObject = (JsonObject) parsed;
        if (jsonObject == null) {
            return null;
        }
        JsonElement jsonElement = jsonObject.get("device_id");
        if (jsonElement != null) {
            JsonElement primitiveElement = jsonElement instanceof JsonPrimitive ? jsonElement : null;
            JsonPrimitive asJsonPrimitive = primitiveElement != null ? primitiveElement.getAsJsonPrimitive() : null;
            // Only a JSON string is considered; a numeric, boolean, null or object device_id is
            // left as it is.
            JsonPrimitive stringPrimitive = asJsonPrimitive != null ? (!asJsonPrimitive.isString() ? null : asJsonPrimitive) : null;
            if (stringPrimitive != null && (asString = stringPrimitive.getAsString()) != null) {
                if (!(!StringUtils.isBlank(asString))) {
                    asString = null;
                }
                // Skipping values already in the v1_ form means a second sanitize pass does not
                // hash a hashed id again.
                if (asString != null && !TapDBDeviceId.INSTANCE.isScoped(asString)) {
                    jsonObject.addProperty("device_id", (String) scopeDeviceId.invoke(asString));
                }
            }
        }
        // user_id is removed whether or not device_id was present or rewritten.
        jsonObject.remove("user_id");
        return jsonObject.toString();
    }

    public final String removeInstallUuid(String payload) {
        Object parsed;
        Intrinsics.checkNotNullParameter(payload, "payload");
        try {
            parsed = JsonParser.parseString(payload).getAsJsonObject();
        } catch (Throwable throwable) {
            parsed = ResultKt.createFailure(throwable);
        }
        if (parsed instanceof Failure) {
            parsed = null;
        }
        JsonObject jsonObject = (JsonObject) parsed;
        if (jsonObject == null) {
            return null;
        }
        JsonElement jsonElement = jsonObject.get("properties");
        if (jsonElement != null) {
            // A properties value that is absent or not an object leaves the payload unchanged
            // apart from reserialisation.
            JsonElement propertiesElement = jsonElement instanceof JsonObject ? jsonElement : null;
            if (propertiesElement != null) {
                propertiesElement.getAsJsonObject().remove("install_uuid");
            }
        }
        return jsonObject.toString();
    }
}
