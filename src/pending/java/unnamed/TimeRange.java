package unnamed;

/**
 * Both fields start at Long.MIN_VALUE + 1 rather than zero.
 */
public final class TimeRange {
    public long endTime = -9223372036854775807L;
    public long startTime = -9223372036854775807L;
}
