package unnamed;

import java.util.List;

/** The resource store's settings (download-policy.json): timeouts, retries, core limits, flush interval, quota. */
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

    public LiteResourceDownloadPolicy(long timeoutMs, List retryCodes, List retryReasons, int shards, int poolSize,
            long flushIntervalMs, long maxFiles, long maxJobs, long maxDigests, long quotaLimit) {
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
    }
}
