/*
 * Wraps a Gson JsonArray so callers can append nested JsonBuilder objects and strings, iterate
 * over the elements and get the JSON text. Null inputs are stored as JsonNull, not skipped, so
 * each add call grows the array by exactly one element.
 */
package unnamed;

import kotlin.jvm.internal.markers.KMappedMarker;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonNull;
import com.google.gson.JsonPrimitive;

import java.util.Iterator;
import kotlin.jvm.internal.Intrinsics;

public final class JsonArrayBuilder implements CallbackPayload, Iterable, KMappedMarker {

    public final JsonArray array;

    public JsonArrayBuilder() {
        this(new JsonArray());
    }

    public JsonArrayBuilder(JsonArray array) {
        this.array = array;
        // Each construction, including the no-argument one, passes the array to
        // HostBridge.resolveJsonDollar with a null second argument before any element is added.
        HostBridge.resolveJsonDollar(array, null);
    }

    /**
     * Appends builder.json, or JsonNull when builder is null.
     */
    public final void addElement(JsonBuilder builder) {
        if (builder != null) {
            array.add(builder.json);
        } else {
            array.add(JsonNull.INSTANCE);
        }
    }

    public final void addStringValue(String string) {
        JsonElement element;
        if (string != null) {
            // Strings starting with '$' are escaped with a "$\"" prefix
            if (string.length() > 0 && string.charAt(0) == '$') {
                // For example "$id" is stored as "$\"$id", while "a$" is left alone. An empty
                // string fails the length check and is stored as is.
                string = "$\"".concat(string);
            }
            element = new JsonPrimitive(string);
        } else {
            element = JsonNull.INSTANCE;
        }
        array.add(element);
    }

    @Override
    public final Iterator iterator() {
        Iterator iterator = array.iterator();
        // Returns the Gson array's own iterator rather than a copy; the not-null check throws if
        // it is null.
        Intrinsics.checkNotNullExpressionValue(iterator, "iterator(...)");
        return iterator;
    }

    @Override
    public final String toString() {
        String string = array.toString();
        Intrinsics.checkNotNullExpressionValue(string, "toString(...)");
        return string;
    }
}
