/*
 * Immutable pair of longs; UNSET is a shared instance with Long.MIN_VALUE + 1 in both fields.
 */
package unnamed;

public final class LongPair {
    public final long first;
    public final long second;

    public static final LongPair UNSET = new LongPair(-9223372036854775807L, -9223372036854775807L);

    public LongPair(long first, long second) {
        this.first = first;
        this.second = second;
    }
}
