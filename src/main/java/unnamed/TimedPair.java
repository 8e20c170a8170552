package unnamed;

/**
 * A value pair stamped with the elapsedRealtime at which it was made: the host session keeps its
 * prefetched age check as (account or game id, future, time), and a reader drops it once it is too old.
 */
public final class TimedPair {
    public final Object first;
    public final Object second;
    public final long timestamp;

    public TimedPair(Object first, Object second, long timestamp) {
        this.first = first;
        this.second = second;
        this.timestamp = timestamp;
    }
}
