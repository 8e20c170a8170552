package unnamed;

/**
 * One snapshot of a play-time stream as the telemetry core reported it: which stream and
 * session, its sequence number, the foreground time counted so far, its state and what triggered
 * the snapshot. TelemetrySegment turns it into the JSON frame the heartbeat sends.
 */
public final class Revision {
    public final int kind;
    public final String streamId;
    public final String launchSessionId;
    public final String sessionId;
    public final String launchId;
    public final String gameId;
    public final long seq;
    public final long totalForegroundDurationMs;
    public final long streamElapsedMs;
    public final int state;
    public final int trigger;
    /** UTC time of the sample, with milliseconds and a trailing Z, as the server's times are. */
    public final String sampledAt;
    public final String uid;
    public final String vid;
    public final String consentVersion;
    public final boolean personalized;
    public final String endReason;

    public Revision(int kind, String streamId, String launchSessionId, String sessionId, String launchId,
            String gameId, long seq, long totalForegroundDurationMs, long streamElapsedMs, int state, int trigger,
            long sampledAt, String uid, String vid, String consentVersion, boolean personalized, String endReason) {
        this.kind = kind;
        this.streamId = streamId;
        this.launchSessionId = launchSessionId;
        this.sessionId = sessionId;
        this.launchId = launchId;
        this.gameId = gameId;
        this.seq = seq;
        this.totalForegroundDurationMs = totalForegroundDurationMs;
        this.streamElapsedMs = streamElapsedMs;
        this.state = state;
        this.trigger = trigger;
        java.text.SimpleDateFormat format = new java.text.SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'",
                java.util.Locale.US);
        format.setTimeZone(java.util.TimeZone.getTimeZone("UTC"));
        this.sampledAt = format.format(new java.util.Date(sampledAt));
        this.uid = uid;
        this.vid = vid;
        this.consentVersion = consentVersion;
        this.personalized = personalized;
        this.endReason = endReason;
    }
}
