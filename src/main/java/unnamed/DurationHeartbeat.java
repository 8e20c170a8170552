package unnamed;

/**
 * One checkpoint of a playback segment, as PlaybackTracker emits it: its type ("resume", "pause"
 * or "end"), its place in the segment, the foreground time so far, and the end reason of an end.
 */
public final class DurationHeartbeat {
    public final String type;
    public final long checkpointSeq;
    public final long foregroundDurationMs;
    public final HeartbeatEndReason endReason;
    public final long elapsedTime;
    public final long metadata;

    public DurationHeartbeat(String type, long checkpointSeq, long foregroundDurationMs, HeartbeatEndReason endReason,
            long elapsedTime, long metadata) {
        this.type = type;
        this.checkpointSeq = checkpointSeq;
        this.foregroundDurationMs = foregroundDurationMs;
        this.endReason = endReason;
        this.elapsedTime = elapsedTime;
        this.metadata = metadata;
    }
}
