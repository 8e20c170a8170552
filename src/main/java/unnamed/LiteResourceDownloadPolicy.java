/*
 * Turns the resource store's JSON settings into one holder of final fields. parse copies the two
 * retry arrays element by element into lists, then reads each scalar key and passes all twelve
 * values to the constructor in its parameter order. The holder checks no ranges itself, so any
 * limit rules rest with the code that reads these fields.
 */
package unnamed;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The resource store's settings (asset download-policy.json): timeouts, retries, core limits, flush interval,
 * quota, and the scheduler's two queue limits. Every key is required; a missing one fails the parse.
 */
public final class LiteResourceDownloadPolicy {
    public final long timeoutMs;
    /**
     * Holds the Integer values boxed from getInt in parse.
     */
    public final List retryCodes;
    /**
     * Holds the String values read from the retryReasons array.
     */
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
            long flushIntervalMs, long maxFiles, long maxJobs, long maxDigests, long quotaLimit,
            int preloadQueueLimit, int functionQueueLimit) {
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

    public static LiteResourceDownloadPolicy parse(String json) throws JSONException {
        JSONObject policy = new JSONObject(json);
        // getJSONArray throws JSONException when the key is absent or not an array, so a policy
        // without retry lists fails to parse rather than giving empty lists.
        JSONArray codes = policy.getJSONArray("retryCodes");
        List retryCodes = new ArrayList();
        for (int index = 0; index < codes.length(); index++) {
            // org.json's getInt also accepts a numeric string and truncates a fractional number;
            // any other element throws and aborts the whole parse.
            retryCodes.add(codes.getInt(index));
        }
        JSONArray reasons = policy.getJSONArray("retryReasons");
        List retryReasons = new ArrayList();
        for (int index = 0; index < reasons.length(); index++) {
            retryReasons.add(reasons.getString(index));
        }
        // Arguments are positional, and several neighbours share a type (maxFiles, maxJobs,
        // maxDigests, quotaLimit are all long), so swapping two keys here compiles but silently
        // misassigns limits.
        return new LiteResourceDownloadPolicy(policy.getLong("timeoutMs"), retryCodes, retryReasons,
                policy.getInt("shards"), policy.getInt("poolSize"), policy.getLong("flushIntervalMs"),
                policy.getLong("maxFiles"), policy.getLong("maxJobs"), policy.getLong("maxDigests"),
                policy.getLong("quotaLimit"), policy.getInt("preloadQueueLimit"), policy.getInt("functionQueueLimit"));
    }
}
