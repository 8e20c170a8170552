package unnamed;

/**
 * The DradaBex content-addressed store's counters at one moment: cache hits, misses and bytes the
 * hits saved. Launch reports send them relative to the baseline taken when the launch began.
 */
public final class CasStats {
    public final long hits;
    public final long misses;
    public final long savedBytes;

    public CasStats(long hits, long misses, long savedBytes) {
        this.hits = hits;
        this.misses = misses;
        this.savedBytes = savedBytes;
    }
}
