package unnamed;

/**
 * Running figures of a session's runtime samples: their count and sum, the first and last sample
 * time, and since when the session has been active or flagged.
 */
public final class RuntimeStats {
    public long count;
    public double sum;
    public boolean active;
    public long activeSince;
    public boolean flagged;
    public long flaggedSince;
    public long firstTimestamp = -1L;
    public long lastTimestamp = -1L;
}
