package unnamed;

/** How far the exit-record scan has reported, for the session it was made in. */
public final class Checkpoint {
    public final long processedUntil;
    public final long checkpointTime;
    public final long sessionStartMs;
    public final String sessionId;
    public final String sessionTag;

    public Checkpoint(long processedUntil, long checkpointTime, long sessionStartMs, String sessionId,
            String sessionTag) {
        this.processedUntil = processedUntil;
        this.checkpointTime = checkpointTime;
        this.sessionStartMs = sessionStartMs;
        this.sessionId = sessionId;
        this.sessionTag = sessionTag;
    }
}
