/*
 * A one-argument function that writes its string argument into a fixed slot of a Gson JsonArray
 * and returns that slot's index as text. Element, index and kind are fixed at construction. Both
 * kind branches do the same write, so each invoke replaces whatever sits at the index.
 */
package unnamed;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonPrimitive;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.Lambda;

public final class JsonArrayIndexSetter extends Lambda implements Function1 {
    public final int index;
    public final int kind;
    /**
     * Typed as JsonElement but cast to JsonArray on every invoke, so a non-array element fails
     * with ClassCastException.
     */
    public final JsonElement jsonArray;

    public JsonArrayIndexSetter(JsonElement jsonElement, int index, int kind) {
        super(1);
        this.kind = kind;
        this.jsonArray = jsonElement;
        this.index = index;
    }

    @Override
    public final Object invoke(Object obj) {
        switch (this.kind) {
            case 0:
                String value = (String) obj;
                Intrinsics.checkNotNullParameter(value, "it");
                ((JsonArray) this.jsonArray).set(this.index, new JsonPrimitive(value));
                return String.valueOf(this.index);
            default:
                String text = (String) obj;
                Intrinsics.checkNotNullParameter(text, "it");
                ((JsonArray) this.jsonArray).set(this.index, new JsonPrimitive(text));
                return String.valueOf(this.index);
        }
    }
}
