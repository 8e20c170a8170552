/*
 * Holds per-launch tracking state and turns raw hit, miss and saved-byte counters into values
 * measured from a stored baseline snapshot.
 */
package unnamed;

public final class DeltaTracker {
    public final Accumulator accumulator = new Accumulator();
    public CasSnapshot baseline;
    public Long lastSample;
    /** The current launch's job; each launch sets a new one. */
    public kotlinx.coroutines.Job job;
    public final PerformanceHelper guard = new PerformanceHelper(13);

    // 逐项减去基线值；某项小于基线时保留原值
    public final CasSnapshot subtractBaseline(CasSnapshot sample) {
        if (sample == null) return null;
        CasSnapshot b = baseline;
        // With no baseline yet, the sample object itself is returned, not a copy.
        if (b == null) return sample;
        long cx = sample.hits;
        long bx = b.hits;
        // Example: current 10 against baseline 8 gives 2; current 5 against baseline 8 gives 5
        // rather than a negative delta.
        long rx = cx >= bx ? cx - bx : cx;

        long cy = sample.misses;
        long by = b.misses;
        long ry = cy >= by ? cy - by : cy;

        long cz = sample.savedBytes;
        long bz = b.savedBytes;
        long rz = cz >= bz ? cz - bz : cz;

        return new CasSnapshot(rx, ry, rz);
    }

}
