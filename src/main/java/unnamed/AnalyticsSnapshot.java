package unnamed;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The analytics outbox's delivery policy: how many events it keeps and retries, when it flushes
 * and how big a batch may be. The page's remote config replaces it (applyRemoteConfig), and the
 * outbox persists what it applied as policy.json.
 */
public final class AnalyticsSnapshot {
    public static final AnalyticsSnapshot DEFAULT = new AnalyticsSnapshot(2000L, 10, 20, 30000L, 5L, 50,
            262144, 30000L);

    /** Events the native store keeps before it refuses with CAPACITY. */
    public final long storeLimit;
    /** Delivery attempts of one event before it is dropped. */
    public final int retryLimit;
    /** Queued events that trigger a flush before the periodic tick. */
    public final int flushThreshold;
    public final long flushIntervalMs;
    public final long urgentDelaySeconds;
    public final int maxBatchEvents;
    public final int maxBatchBytes;
    public final long retryBackoffMs;

    public AnalyticsSnapshot(long storeLimit, int retryLimit, int flushThreshold, long flushIntervalMs,
            long urgentDelaySeconds, int maxBatchEvents, int maxBatchBytes, long retryBackoffMs) {
        this.storeLimit = storeLimit;
        this.retryLimit = retryLimit;
        this.flushThreshold = flushThreshold;
        this.flushIntervalMs = flushIntervalMs;
        this.urgentDelaySeconds = urgentDelaySeconds;
        this.maxBatchEvents = maxBatchEvents;
        this.maxBatchBytes = maxBatchBytes;
        this.retryBackoffMs = retryBackoffMs;
    }

    /**
     * A missing or out-of-range value keeps the default, so a partial or bad config never turns
     * delivery off. A batch stays within what the transport accepts (262144 bytes).
     */
    public static AnalyticsSnapshot fromJson(JSONObject json) {
        AnalyticsSnapshot d = DEFAULT;
        if (json == null) {
            return d;
        }
        return new AnalyticsSnapshot(
                range(json, "storeLimit", d.storeLimit, 1L, 100000L),
                (int) range(json, "retryLimit", d.retryLimit, 0L, 100L),
                (int) range(json, "flushThreshold", d.flushThreshold, 1L, 10000L),
                range(json, "flushIntervalMs", d.flushIntervalMs, 1000L, 86400000L),
                range(json, "urgentDelaySeconds", d.urgentDelaySeconds, 0L, 3600L),
                (int) range(json, "maxBatchEvents", d.maxBatchEvents, 1L, 64L),
                (int) range(json, "maxBatchBytes", d.maxBatchBytes, 1024L, 262144L),
                range(json, "retryBackoffMs", d.retryBackoffMs, 1000L, 86400000L));
    }

    static long range(JSONObject json, String key, long fallback, long min, long max) {
        Object value = json.opt(key);
        if (!(value instanceof Number)) {
            return fallback;
        }
        double number = ((Number) value).doubleValue();
        if (Double.isNaN(number) || number < min || number > max || number != Math.rint(number)) {
            return fallback;
        }
        return (long) number;
    }

    public JSONObject toJson() {
        JSONObject json = new JSONObject();
        try {
            json.put("storeLimit", storeLimit);
            json.put("retryLimit", retryLimit);
            json.put("flushThreshold", flushThreshold);
            json.put("flushIntervalMs", flushIntervalMs);
            json.put("urgentDelaySeconds", urgentDelaySeconds);
            json.put("maxBatchEvents", maxBatchEvents);
            json.put("maxBatchBytes", maxBatchBytes);
            json.put("retryBackoffMs", retryBackoffMs);
        } catch (JSONException ignored) {
        }
        return json;
    }
}
