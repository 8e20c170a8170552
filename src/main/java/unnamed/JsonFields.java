package unnamed;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Reads one field of launch params given as JSON text.
 */
public final class JsonFields {
    private JsonFields() {
    }

    /** The field's value as text; null when the text is no JSON object or the field is absent or null. */
    public static String optString(String json, String key) {
        try {
            JSONObject object = new JSONObject(json);
            return object.isNull(key) ? null : object.optString(key, null);
        } catch (JSONException e) {
            return null;
        }
    }
}
