package unnamed;

/**
 * The startup tracker's measures, in milliseconds from its start: first content, first data and
 * interactive. -1 marks a measure that has no usable mark.
 */
public final class StartupTimings {
    public final long ttfdMs;
    public final long contentReadyMs;
    public final long interactiveMs;

    public StartupTimings(long ttfdMs, long contentReadyMs, long interactiveMs) {
        this.ttfdMs = ttfdMs;
        this.contentReadyMs = contentReadyMs;
        this.interactiveMs = interactiveMs;
    }
}
