/*
 * Reads a string member from a Gson object and yields null when the key is absent or holds
 * anything other than a JSON string primitive. Numbers, booleans, JSON null, arrays and objects
 * all give null and are never turned into text.
 */
package com.taptap.instantgame.capability.statistics.tapdb;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;

public final class TapDBBatchSenderKt {
    static final String stringValue(JsonObject jsonObject, String key) {
        JsonElement jsonElement = jsonObject.get(key);
        String asString = null;
        if (jsonElement != null) {
            JsonElement primitiveElement = jsonElement instanceof JsonPrimitive ? jsonElement : null;
            JsonPrimitive asJsonPrimitive = primitiveElement != null ? primitiveElement.getAsJsonPrimitive() : null;
            if (asJsonPrimitive != null) {
                // isString rejects numeric and boolean primitives, which getAsString would
                // otherwise render as text.
                JsonPrimitive jsonPrimitive = asJsonPrimitive.isString() ? asJsonPrimitive : null;
                if (jsonPrimitive != null) {
                    asString = jsonPrimitive.getAsString();
                }
            }
        }
        return asString;
    }
}
