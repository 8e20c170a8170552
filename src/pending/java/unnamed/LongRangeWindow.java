/*
 * Immutable window holding two long bounds, two ticks, a label and a tag; contains reads only
 * startBound and endBound.
 */
package unnamed;

public final class LongRangeWindow {
    public final String label;
    public final long startTick;
    public final long endBound;
    public final long startBound;
    public final long endTick;
    public final String tag;

    public LongRangeWindow(long startBound, long endBound, long startTick, long endTick, String label, String tag) {
        this.startBound = startBound;
        this.endBound = endBound;
        this.startTick = startTick;
        this.endTick = endTick;
        this.label = label;
        this.tag = tag;
    }

    // Unsigned check that a non-zero value lies in [startBound, endBound)
    public final boolean contains(long value) {
        if (value != 0L) {
            // XOR with Long.MIN_VALUE maps unsigned order onto signed order. Example: with bounds
            // [5, 10), 7 is inside, while -1, read as 2^64-1, is outside; 0 is always rejected.
            long flipped = value ^ Long.MIN_VALUE;
            if (Long.compare(flipped, this.startBound ^ Long.MIN_VALUE) >= 0
                    && Long.compare(flipped, Long.MIN_VALUE ^ this.endBound) < 0) {
                return true;
            }
        }
        return false;
    }
}
