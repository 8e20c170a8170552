package unnamed;

/**
 * The launch window the admission kernel grants (elapsedRealtime): when it starts, by when the
 * runtime must take the launch, and the play limit, null when the play time is not limited.
 */
public final class WindowLease {
    public final long startTime;
    public final long expiresAt;
    public final Long playLimit;

    public WindowLease(long startTime, long expiresAt, Long playLimit) {
        this.startTime = startTime;
        this.expiresAt = expiresAt;
        this.playLimit = playLimit;
    }
}
