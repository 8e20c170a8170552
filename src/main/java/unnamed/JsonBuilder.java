/*
 * Wraps a Gson JsonObject to build callback payloads. A string value that starts with '$' gets
 * "$\"" put in front of it. Other non-null elements are first passed through
 * HostBridge.resolveJsonDollar and then stored. toString returns the object's JSON text. putString
 * and putBoolean take the key first, while putElement and putNumber take it last.
 */
package unnamed;

import kotlin.jvm.internal.Intrinsics;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;
import kotlin.jvm.internal.Intrinsics;

public final class JsonBuilder implements CallbackPayload {
    public final JsonObject json;

    public JsonBuilder(JsonObject jsonObject) {
        Intrinsics.checkNotNullParameter(jsonObject, "jsonObject");
        this.json = jsonObject;
        // Only the object's contents at this moment are processed; values added later through
        // putString or putBoolean are not passed through resolveJsonDollar.
        HostBridge.resolveJsonDollar(jsonObject, null);
    }

    public JsonBuilder() {
        this(new JsonObject());
    }

    /**
     * The int argument is ignored; the result is the same as the no-argument constructor.
     */
    public JsonBuilder(int i) {
        this(new JsonObject());
    }

    // Strings starting with '$' get a "$\"" prefix.
    public final void putString(String key, String value) {
        if (value != null) {
            // Example: "$abc" is stored as "$\"$abc". An empty string is stored unchanged, and a
            // null value becomes a JSON null.
            if (value.length() > 0 && value.charAt(0) == '$') {
                value = "$\"" + value;
            }
        }
        this.json.addProperty(key, value);
    }

    public final void putElement(JsonElement jsonElement, String key) {
        if (jsonElement instanceof JsonPrimitive) {
            JsonPrimitive jsonPrimitive = (JsonPrimitive) jsonElement;
            // String primitives are escaped the same way as in putString and skip
            // resolveJsonDollar.
            if (jsonPrimitive.isString()) {
                String value = jsonPrimitive.getAsString();
                if (value != null) {
                    if (value.length() > 0 && value.charAt(0) == '$') {
                        value = "$\"" + value;
                    }
                }
                this.json.addProperty(key, value);
                return;
            }
        }
        if (jsonElement != null) {
            HostBridge.resolveJsonDollar(jsonElement, null);
        }
        // Gson stores a null element as JSON null.
        this.json.add(key, jsonElement);
    }

    public final void putBoolean(String key, Boolean bool) {
        this.json.addProperty(key, bool);
    }

    public final void putNumber(Number number, String key) {
        this.json.addProperty(key, number);
    }

    @Override
    public final String toString() {
        String paramString = this.json.toString();
        Intrinsics.checkNotNullExpressionValue(paramString, "toString(...)");
        return paramString;
    }
}
