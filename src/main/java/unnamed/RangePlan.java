package unnamed;

import java.util.BitSet;

/**
 * The ranges an APK update still has to fetch (ApkUpdater.downloadRanges). The workers share one
 * plan and draw the next missing range from it until none is left.
 */
public final class RangePlan {
    public final int rangeCount;
    // Ranges written before this attempt plus those handed out since.
    public final Object doneRanges;
    private int nextIndex;

    public RangePlan(ApkUpdater updater) {
        this.rangeCount = (int) ((updater.totalLength + ApkUpdater.PER_RANGE - 1) / ApkUpdater.PER_RANGE);
        synchronized (updater.completedRanges) {
            this.doneRanges = updater.completedRanges.clone();
        }
    }

    /** The next range no one has fetched, or null when all are done or handed out. */
    public synchronized RangeSpec next() {
        int i = ((BitSet) doneRanges).nextClearBit(nextIndex);
        if (i >= rangeCount) {
            return null;
        }
        nextIndex = i + 1;
        return new RangeSpec(i, i + 1);
    }
}
