package unnamed;

/**
 * When the startup timing starts, in uptime milliseconds, and how long the process took to reach
 * the first activity (-1 when the process start is not plausible and timing starts now). kind is
 * the sample's kind as the tracker passes it.
 */
public final class StartSample {
    public final int kind;
    public final long uptime;
    public final long durationMs;

    public StartSample(int kind, long uptime, long durationMs) {
        this.kind = kind;
        this.uptime = uptime;
        this.durationMs = durationMs;
    }
}
