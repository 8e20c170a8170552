package unnamed;

/**
 * The CAS cache's hit, miss and saved-byte counters at one moment.
 */
public final class CasSnapshot {
    public final long hits;
    public final long misses;
    public final long savedBytes;

    public CasSnapshot(long hits, long misses, long savedBytes) {
        this.hits = hits;
        this.misses = misses;
        this.savedBytes = savedBytes;
    }
}
