/*
 * Reads a "timestamp" long from a JSON string. Malformed JSON, a missing key or a non-numeric
 * value all give 0, and "{\"timestamp\":42}" gives 42.
 */
package unnamed;

import java.util.function.ToLongFunction;

import org.json.JSONException;
import org.json.JSONObject;

public final class TimestampParser implements ToLongFunction {

    @Override
    public final long applyAsLong(Object value) {
        String json = (String) value;
        long fallback = 0;
        try {
            return new JSONObject(json).optLong("timestamp", 0L);
        } catch (JSONException ignored) {
            return fallback;
        }
    }
}
