package unnamed;

/**
 * The next step that ResourceCore.step reads from the native resource core for one download;
 * ResourceStore.applyCommand carries it out by kind.
 */
public final class ResourceCommand {
    public int kind;
    public int flags;
    public int digestAlgorithm;
    public long resumeOffset;
    public long durableOffset;
    public long totalSize;
    public long leaseJobId;
    public long delayMs;
    public long maxLeaseBytes;
    public long quotaLimit;
    public String etag;
    public String ifRange;
}
