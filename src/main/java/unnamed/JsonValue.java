/*
 * Wraps a string, number or boolean in a Gson JsonPrimitive and renders it as JSON text through
 * toString.
 */
package unnamed;

import kotlin.jvm.internal.Intrinsics;
import com.google.gson.JsonElement;
import com.google.gson.JsonPrimitive;
import kotlin.jvm.internal.Intrinsics;

public final class JsonValue implements CrossResult {

    public JsonPrimitive primitive;

    public JsonValue(String value) {
        Intrinsics.checkNotNullParameter(value, "value");
        // values starting with '$' get a marker prefix
        this.primitive = new JsonPrimitive(value.length() > 0 && value.charAt(0) == '$' ? "$\"".concat(value) : value);
    }

    public JsonValue(Number number) {
        this.primitive = new JsonPrimitive(number);
    }

    public JsonValue(boolean bool) {
        this.primitive = new JsonPrimitive(Boolean.valueOf(bool));
    }

    public JsonValue() {
    }

    @Override
    public final String toString() {
        JsonElement element = this.primitive;
        if (element == null) {
            // The no-argument constructor leaves primitive null, so toString then throws here; the
            // throw on the next line is never reached.
            Intrinsics.throwUninitializedPropertyAccessException("jsonPrimitive");
            throw null;
        }
        String jsonString = element.toString();
        Intrinsics.checkNotNullExpressionValue(jsonString, "toString(...)");
        return jsonString;
    }
}
