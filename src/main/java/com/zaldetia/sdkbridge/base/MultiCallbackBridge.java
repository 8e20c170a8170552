/*
 * Serialises an object to JSON, then merges in a map of string pairs, then further JSON
 * properties.
 */
package com.zaldetia.sdkbridge.base;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.zaldetia.sdkbridge.utils.BridgeJsonUtil;

import java.util.Map;

import kotlin.jvm.internal.Intrinsics;

public final class MultiCallbackBridge {
    public final static MultiCallbackBridge INSTANCE = new MultiCallbackBridge();

    private MultiCallbackBridge() {
    }

    public final JsonObject toJsonObject(Object obj, Map<String, String> methodsCallbacks, JsonObject otherCallback) {
        Intrinsics.checkNotNullParameter(obj, "obj");

        JsonObject jsonObject = BridgeJsonUtil.INSTANCE.toJsonObject(obj);
        // The layers are applied in order: serialised fields, then the string map, then
        // otherCallback. Because add and addProperty replace an existing key, later layers win; a
        // serialised field "onDone" and a map entry "onDone" leave only the map's string. Null or
        // empty layers are skipped.
        if (methodsCallbacks != null && !methodsCallbacks.isEmpty()) {
            for (Map.Entry<String, String> next : methodsCallbacks.entrySet()) {
                jsonObject.addProperty((String) next.getKey(), (String) next.getValue());
            }
        }

        if (otherCallback != null && otherCallback.size() > 0) {
            for (Map.Entry<String, JsonElement> next : otherCallback.entrySet()) {
                String key = next.getKey();
                jsonObject.add(key, next.getValue());
            }
        }

        return jsonObject;
    }
}
