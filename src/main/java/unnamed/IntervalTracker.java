/*
 * Collects up to 16 intervals as two-element long arrays of start and end, and reports the length
 * of their union. Intervals without a usable end time are laid out one after another from
 * nextStart, which only addInterval advances.
 */
package unnamed;

import java.util.ArrayList;
import java.util.List;

public final class IntervalTracker {
    public final ArrayList intervals;
    public long nextStart;

    public IntervalTracker() {
        this.nextStart = 0L;
        this.intervals = new ArrayList(4);
    }

    public IntervalTracker(long nextStart, ArrayList intervals) {
        this.nextStart = 0L;
        this.intervals = intervals;
        this.nextStart = nextStart;
    }

    public final void addInterval(long duration, long endTime) {
        if (duration < 0) {
            return;
        }
        ArrayList arrayList = this.intervals;
        if (arrayList.size() >= 16) {
            return;
        }
        // Durations are clamped to 600000, the same bound totalDuration applies to its result.
        if (duration > 600000) {
            duration = 600000;
        }
        // An end of zero or less, or one smaller than the duration, would give a negative start.
        // Such intervals are placed at nextStart instead. Example: nextStart 0 and duration 500
        // give [0, 500], and nextStart becomes 501.
        if (endTime <= 0 || endTime < duration) {
            endTime = duration + this.nextStart;
            this.nextStart = 1 + endTime;
        }
        arrayList.add(new long[]{endTime - duration, endTime});
    }

    // Length of the union of all intervals, capped by the given limit.
    public final long totalDuration(long cap) {
        ArrayList arrayList = this.intervals;
        if (arrayList.isEmpty()) {
            // -1 means no intervals, which is distinct from a real union length of 0.
            return -1L;
        }
        // The merge below relies on this ordering being by start.
        List sorted = kotlin.collections.CollectionsKt.sortedWith(arrayList, new MultiKeyComparator(5));
        long start = ((long[]) sorted.get(0))[0];
        long end = ((long[]) sorted.get(0))[1];
        int size = sorted.size();
        long total = 0;
        for (int i = 1; i < size; i++) {
            long itemStart = ((long[]) sorted.get(i))[0];
            long itemEnd = ((long[]) sorted.get(i))[1];
            // An interval that starts at or before the current end extends the run. A gap closes
            // the run and adds its length to total. Example: [0,10], [5,20], [30,40] gives a run
            // of 20, then 30 to 40, for a result of 30.
            if (itemStart <= end) {
                itemEnd = Math.max(end, itemEnd);
            } else {
                total += end - start;
                start = itemStart;
            }
            end = itemEnd;
        }
        // A cap outside 0..600000 falls back to 600000.
        long limit = (cap >= 0 && cap < 600001) ? cap : 600000;
        return Math.min(Math.max(0L, (end - start) + total), limit);
    }
}
