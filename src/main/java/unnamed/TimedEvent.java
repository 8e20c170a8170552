/*
 * Event code with a timestamp and an optional JSON payload; a negative time is stored as 0, so -5
 * becomes 0.
 */
package unnamed;

import org.json.JSONObject;

public final class TimedEvent {
    public final int code;
    public final long timeMillis;
    public final JSONObject payload;

    public TimedEvent(int code, long timeMillis, JSONObject payload) {
        this.code = code;
        this.timeMillis = Math.max(0L, timeMillis);
        this.payload = payload;
    }

    public static TimedEvent fromCode(int code) {
        return new TimedEvent(code, 0L, null);
    }
}
