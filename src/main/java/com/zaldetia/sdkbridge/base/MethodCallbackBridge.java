/*
 * Builds the JSON sent for an object that carries one named callback value, plus optional extra
 * properties.
 */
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

    public static final JsonObject toJsonObject(Object obj, String name, String value, JsonObject extras) {
        Intrinsics.checkNotNullParameter(obj, "obj");
        Intrinsics.checkNotNullParameter(name, "name");

        JsonObject result = BridgeJsonUtil.INSTANCE.toJsonObject(obj);
        // A null value is stored as JSON null. The name overwrites a field of the same key in the
        // serialised object, and extras are added afterwards, so an extra with the same key
        // overwrites both.
        result.addProperty(name, value);
        if (extras != null && extras.size() > 0) {
            for (Map.Entry<String, JsonElement> next : extras.entrySet()) {
                result.add(next.getKey(), next.getValue());
            }
        }
        return result;
    }
}
