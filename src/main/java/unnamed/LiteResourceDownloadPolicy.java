package unnamed;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/** The resource store's settings (download-policy.json): timeouts, retries, core limits, flush interval, quota,
 * and the scheduler's preload and function queue limits. */
public final class LiteResourceDownloadPolicy {
    public final long timeoutMs;
    public final List retryCodes;
    public final List retryReasons;
    public final int shards;
    public final int poolSize;
    public final long flushIntervalMs;
    public final long maxFiles;
    public final long maxJobs;
    public final long maxDigests;
    public final long quotaLimit;
    public final int preloadQueueLimit;
    public final int functionQueueLimit;

    public LiteResourceDownloadPolicy(long timeoutMs, List retryCodes, List retryReasons, int shards, int poolSize,
            long flushIntervalMs, long maxFiles, long maxJobs, long maxDigests, long quotaLimit, int preloadQueueLimit, int functionQueueLimit) {
        this.timeoutMs = timeoutMs;
        this.retryCodes = retryCodes;
        this.retryReasons = retryReasons;
        this.shards = shards;
        this.poolSize = poolSize;
        this.flushIntervalMs = flushIntervalMs;
        this.maxFiles = maxFiles;
        this.maxJobs = maxJobs;
        this.maxDigests = maxDigests;
        this.quotaLimit = quotaLimit;
        this.preloadQueueLimit = preloadQueueLimit;
        this.functionQueueLimit = functionQueueLimit;
    }

    /** Reads the policy file; every key is required (a missing one throws, and the store is not set up). */
    public static LiteResourceDownloadPolicy parse(String text) throws JSONException {
        JSONObject json = new JSONObject(text);
        return new LiteResourceDownloadPolicy(json.getLong("timeoutMs"), list(json.getJSONArray("retryCodes")),
                list(json.getJSONArray("retryReasons")), json.getInt("shards"), json.getInt("poolSize"),
                json.getLong("flushIntervalMs"), json.getLong("maxFiles"), json.getLong("maxJobs"),
                json.getLong("maxDigests"), json.getLong("quotaLimit"), json.getInt("preloadQueueLimit"),
                json.getInt("functionQueueLimit"));
    }

    private static List list(JSONArray array) throws JSONException {
        List values = new ArrayList();
        for (int i = 0; i < array.length(); i++) {
            values.add(array.get(i));
        }
        return values;
    }
}
