package unnamed;

/**
 * A settlement window opened when a game profile attaches: from startTime on, the foreground time
 * of the profile's segments adds up in accumulatedMs while counting stays set.
 */
public final class PendingWindow {
    public final long startTime;
    public boolean counting = true;
    public long accumulatedMs;

    public PendingWindow(long startTime) {
        this.startTime = startTime;
    }
}
