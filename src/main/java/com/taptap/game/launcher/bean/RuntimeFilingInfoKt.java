/*
 * Pulls the ICP filing number and entity name out of a runtime start response: Gson turns the
 * response into a JSON tree, keeping only @Expose fields, and both values are read from its
 * "miniapp" object. Each value is trimmed, and blank, JSON null, missing or unreadable values
 * become null.
 */
package com.taptap.game.launcher.bean;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonElement;
import com.google.gson.JsonNull;
import com.google.gson.JsonObject;
import com.taptap.instantgame.capability.dependency.bean.runtime.RuntimeStartV2Response;


import kotlin.Result.Failure;
import kotlin.jvm.internal.Intrinsics;
import kotlin.ResultKt;
import kotlin.text.StringsKt;

public final class RuntimeFilingInfoKt {

    public static final String ICP_NUMBER_KEY = "icp_number";

    public static final String ICP_ENTITY_NAME_KEY = "icp_entity_name";

    private static final Gson runtimeFilingInfoGson;

    // Reads only the fields marked @Expose, as the response's own Gson does.
    static {
        runtimeFilingInfoGson = new GsonBuilder().excludeFieldsWithoutExposeAnnotation().create();
    }

    public static final RuntimeFilingInfo getRuntimeFilingInfo(RuntimeStartV2Response runtimeStartResponse) {
        // A null receiver throws here instead of producing an empty record.
        Intrinsics.checkNotNullParameter(runtimeStartResponse, "<this>");
        Object miniApp;
        try {
            // A missing "miniapp" gives null; a non-object value fails the cast and the error is
            // caught, so both cases leave runtimeJson null.
            miniApp = (JsonObject) runtimeFilingInfoGson.toJsonTree(runtimeStartResponse).getAsJsonObject().get("miniapp");
        } catch (Throwable th) {
            miniApp = ResultKt.createFailure(th);
        }
        JsonObject runtimeJson = miniApp instanceof Failure ? null : (JsonObject) miniApp;
        // Always returns a record, possibly with both fields null, unlike
        // RuntimeFilingCache.decode, which returns null in that case.
        return new RuntimeFilingInfo(optionalString(runtimeJson, "icpNumber"), optionalString(runtimeJson, "icpEntityName"));
    }

    /**
     * Same trimming rules as RuntimeFilingCache.string: "  x " gives "x", and a null json gives
     * null.
     */
    private static final String optionalString(JsonObject json, String key) {
        Object value;
        if (json != null) {
            try {
                JsonElement element = json.get(key);
                if (element instanceof JsonNull) {
                    element = null;
                }
                if (element != null) {
                    String text = element.getAsString();
                    if (text != null) {
                        CharSequence trimmed = StringsKt.trim(text);
                        String strNormalize = trimmed.toString();
                        if (strNormalize == null || strNormalize.length() <= 0) {
                            strNormalize = null;
                        }
                        value = strNormalize;
                    } else {
                        value = null;
                    }
                } else {
                    value = null;
                }
            } catch (Throwable th) {
                value = ResultKt.createFailure(th);
            }
        } else {
            value = null;
        }
        return (String) (value instanceof Failure ? null : value);
    }
}
