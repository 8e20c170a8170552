package unnamed;

/**
 * Store of timing entries that is queried by position.
 */
public interface SpanCache {

    /**
     * Every query is keyed by a long position.
     */
    boolean isCached(SegmentTiming timing, long position);

    FrozenList getSpan(long position);

    long getFloorPosition(long position);

    long getNextBoundary(long position);

    void removeSpan(long position);

    void clear();
}
