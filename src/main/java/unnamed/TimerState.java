package unnamed;

/**
 * A SyncState's clock: two times in nanoseconds, -1 while unset. The first commit reads and
 * writes nothing else of it.
 */
public final class TimerState {
    public long timeNs;
    public long frameNs;
}
