package com.zaldetia.sdkbridge.base;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.zaldetia.sdkbridge.utils.BridgeJsonUtil;

import java.util.Map;

import kotlin.jvm.internal.Intrinsics;

public final class MethodCallbackBridge {
    public static final MethodCallbackBridge INSTANCE = new MethodCallbackBridge();

    private MethodCallbackBridge() {
    }

    public static final JsonObject toJsonObject(Object obj, String name, String value, JsonObject jsonObject) {
        Intrinsics.checkNotNullParameter(obj, "obj");
        Intrinsics.checkNotNullParameter(name, "name");

        JsonObject jsonObject2 = BridgeJsonUtil.INSTANCE.toJsonObject(obj);
        // Added after obj's own fields, so it overwrites a field of the same name. A null value is
        // stored as JSON null.
        jsonObject2.addProperty(name, value);
        // These entries are written last and overwrite both obj's fields and name. A null or empty
        // object adds nothing.
        if (jsonObject != null && jsonObject.size() > 0) {
            for (Map.Entry<String, JsonElement> next : jsonObject.entrySet()) {
                String key2 = next.getKey();
                jsonObject2.add(key2, next.getValue());
            }
        }
        return jsonObject2;
    }
}
