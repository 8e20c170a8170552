package unnamed;

import kotlin.jvm.internal.Intrinsics;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;
import kotlin.jvm.internal.Intrinsics;

/**
 * Callback payload over a Gson object; toString yields the object's JSON text.
 */
public final class JsonBuilder implements CallbackPayload {
    public final JsonObject json;

    public JsonBuilder(JsonObject jsonObject) {
        Intrinsics.checkNotNullParameter(jsonObject, "jsonObject");
        this.json = jsonObject;
        HostBridge.resolveJsonDollar(jsonObject, null);
    }

    public JsonBuilder() {
        this(new JsonObject());
    }

    /**
     * The int argument is ignored; the builder starts from an empty object.
     */
    public JsonBuilder(int i) {
        this(new JsonObject());
    }

    // Strings starting with '$' get a "$\"" prefix.
    public final void putString(String str, String str2) {
        if (str2 != null) {
            // Null and empty values skip the prefix. For example, "$id" is stored as "$\"$id".
            if (str2.length() > 0 && str2.charAt(0) == '$') {
                str2 = "$\"" + str2;
            }
        }
        this.json.addProperty(str, str2);
    }

    public final void putElement(JsonElement jsonElement, String str) {
        // String primitives get the same '$' prefixing as putString. Other non-null elements go
        // through resolveJsonDollar before they are stored.
        if (jsonElement instanceof JsonPrimitive) {
            JsonPrimitive jsonPrimitive = (JsonPrimitive) jsonElement;
            if (jsonPrimitive.isString()) {
                String h = jsonPrimitive.getAsString();
                if (h != null) {
                    if (h.length() > 0 && h.charAt(0) == '$') {
                        h = "$\"" + h;
                    }
                }
                this.json.addProperty(str, h);
                return;
            }
        }
        if (jsonElement != null) {
            HostBridge.resolveJsonDollar(jsonElement, null);
        }
        this.json.add(str, jsonElement);
    }

    public final void putBoolean(String str, Boolean bool) {
        this.json.addProperty(str, bool);
    }

    public final void putNumber(Number number, String str) {
        this.json.addProperty(str, number);
    }

    @Override
    public final String toString() {
        String paramString = this.json.toString();
        Intrinsics.checkNotNullExpressionValue(paramString, "toString(...)");
        return paramString;
    }
}
