package unnamed;

/** One recorded process exit, copied out of ApplicationExitInfo. */
public final class ExitInfoRecord {
    public final int pid;
    public final String processName;
    public final int reason;
    public final int status;
    public final int importance;
    public final long timestamp;
    public final long pss;
    public final long rss;
    public final String description;
    /** The ApplicationExitInfo itself, for what is read only on demand (an ANR's trace). */
    public final Object info;

    public ExitInfoRecord(int pid, String processName, int reason, int status, int importance, long timestamp,
            long pss, long rss, String description, Object info) {
        this.pid = pid;
        this.processName = processName;
        this.reason = reason;
        this.status = status;
        this.importance = importance;
        this.timestamp = timestamp;
        this.pss = pss;
        this.rss = rss;
        this.description = description;
        this.info = info;
    }
}
