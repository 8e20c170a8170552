package unnamed;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;

import java.util.Map;

/**
 * The bridge's JSON conventions between native code and the game's script side. A string that
 * starts with '$' is a handle of a script function (for example "$12"); a text that itself starts
 * with '$' travels escaped, as "$\"" followed by the text.
 */
public final class HostBridge {
    private static final String ESCAPE = "$\"";

    private HostBridge() {
    }

    /**
     * Collects the function handles among the leaves of the script side's arguments into handles,
     * keyed by their path ("0", "0.success", "1.2" ...), and turns escaped texts back into the
     * texts they stand for, in place. container is the element's parent (null at the top).
     */
    public static void flattenJsonLeaves(JsonElement element, Map handles, String path, JsonElement container) {
        if (element instanceof JsonArray) {
            JsonArray array = (JsonArray) element;
            for (int i = 0; i < array.size(); i++) {
                String childPath = path.isEmpty() ? String.valueOf(i) : path + "." + i;
                JsonElement child = array.get(i);
                if (isDollarString(child)) {
                    String text = child.getAsString();
                    if (text.startsWith(ESCAPE)) {
                        array.set(i, new JsonPrimitive(text.substring(ESCAPE.length())));
                    } else {
                        putHandle(handles, childPath, text);
                    }
                } else {
                    flattenJsonLeaves(child, handles, childPath, array);
                }
            }
        } else if (element instanceof JsonObject) {
            JsonObject object = (JsonObject) element;
            for (String key : object.keySet().toArray(new String[0])) {
                String childPath = path.isEmpty() ? key : path + "." + key;
                JsonElement child = object.get(key);
                if (isDollarString(child)) {
                    String text = child.getAsString();
                    if (text.startsWith(ESCAPE)) {
                        object.addProperty(key, text.substring(ESCAPE.length()));
                    } else {
                        putHandle(handles, childPath, text);
                    }
                } else {
                    flattenJsonLeaves(child, handles, childPath, object);
                }
            }
        }
    }

    /**
     * Escapes, in place, every text leaf that starts with '$' before it goes to the script side, so
     * that it is not taken for a function handle. container is the element's parent (null at the
     * top).
     */
    public static void resolveJsonDollar(JsonElement element, JsonElement container) {
        if (element instanceof JsonArray) {
            JsonArray array = (JsonArray) element;
            for (int i = 0; i < array.size(); i++) {
                JsonElement child = array.get(i);
                if (isDollarString(child)) {
                    array.set(i, new JsonPrimitive(ESCAPE + child.getAsString()));
                } else {
                    resolveJsonDollar(child, array);
                }
            }
        } else if (element instanceof JsonObject) {
            JsonObject object = (JsonObject) element;
            for (String key : object.keySet().toArray(new String[0])) {
                JsonElement child = object.get(key);
                if (isDollarString(child)) {
                    object.addProperty(key, ESCAPE + child.getAsString());
                } else {
                    resolveJsonDollar(child, object);
                }
            }
        }
    }

    private static boolean isDollarString(JsonElement element) {
        return element instanceof JsonPrimitive && ((JsonPrimitive) element).isString()
                && element.getAsString().startsWith("$");
    }

    @SuppressWarnings("unchecked")
    private static void putHandle(Map handles, String path, String text) {
        try {
            handles.put(path, Long.valueOf(Long.parseLong(text.substring(1))));
        } catch (NumberFormatException e) {
            // Not a handle: a text that starts with '$' and was sent unescaped stays as it is.
        }
    }
}
