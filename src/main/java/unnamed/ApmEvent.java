package unnamed;

/** Ends the bridge APM's open records: when, and why ("destroy", "reload"). */
public final class ApmEvent {
    public final long timeMs;
    public final String reason;

    public ApmEvent(long timeMs, String reason) {
        this.timeMs = timeMs;
        this.reason = reason;
    }
}
