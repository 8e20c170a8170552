/*
 * Builds request arguments for a friend-list call from the caller's JSON, replacing any app id
 * field with a validated one.
 */
package com.taptap.instantgame.capability.openapis;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import kotlin.text.StringsKt;

public final class TapRelationKt {
    public static final JsonObject friendListRequestArgs(JsonElement rawData, String appId) {
        JsonObject resultData;
        if (rawData instanceof JsonObject) {
            // A deep copy, so removing and adding fields leaves the caller's object unchanged.
            resultData = ((JsonObject) rawData).deepCopy();
        } else {
            resultData = new JsonObject();
        }
        resultData.remove("app_id");
        boolean isAppIdValid = true;
        if (appId != null) {
            Long it = StringsKt.toLongOrNull(appId);
            if (it != null && it.longValue() > 0) {
                isAppIdValid = true;
            } else {
                isAppIdValid = false;
            }
        } else {
            isAppIdValid = false;
        }
        // appId "123" is added as the string "123"; null, "0", "-5" or "abc" remove any existing
        // appId instead.
        if (isAppIdValid) {
            resultData.addProperty("appId", appId);
        } else {
            resultData.remove("appId");
        }
        return resultData;
    }
}
