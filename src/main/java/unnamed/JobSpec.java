package unnamed;

/**
 * One download request as ResourceStore hands it to ResourceCore.submit.
 */
public final class JobSpec {
    public long id;
    public long expectedSize;
    public long rangeStart;
    public long rangeEnd;
    public long submittedAt;
    public int priority;
    public int digestAlgorithm;
    public String taskId;
    public String descriptor;
    public String digest;
}
