package unnamed;

import java.util.ArrayList;

/**
 * The time one launch phase took, from its completed intervals (cost and end time, ms). An
 * interval that overlaps one already counted adds only its new part, so a phase reported again
 * is not counted twice.
 */
public final class PhaseIntervals {
    public final ArrayList<long[]> intervals = new ArrayList<>();
    public long totalMs;

    public void addInterval(long costMs, long endMs) {
        long start = endMs - costMs;
        long end = endMs;
        // Merges every interval the new one touches into it.
        for (int i = intervals.size() - 1; i >= 0; i--) {
            long[] other = intervals.get(i);
            if (other[0] <= end && start <= other[1]) {
                start = Math.min(start, other[0]);
                end = Math.max(end, other[1]);
                intervals.remove(i);
            }
        }
        intervals.add(new long[]{start, end});
        long total = 0L;
        for (long[] interval : intervals) {
            total += interval[1] - interval[0];
        }
        totalMs = total;
    }

    /** The phase's time, at most limitMs. */
    public long totalDuration(long limitMs) {
        return Math.min(totalMs, limitMs);
    }
}
