/*
 * Answers seek requests for one track from per-track tables of times and positions, held in two
 * SparseArrays keyed by track id. getFrame picks that track's arrays, or the first entry of each
 * table when either lookup is missing. It returns the entry chosen by Constants.binarySearchFloor
 * as both seek points. getPosition reports durationUs.
 */
package unnamed;

import android.util.SparseArray;

public final class SparseSeekMap implements TimedSource {

    public final SparseArray timeUs;

    public final SparseArray positions;

    public final long durationUs;

    public final long fallbackPosition;

    public final int trackId;

    public SparseSeekMap(SparseArray timeUs, SparseArray positions, long durationUs, long fallbackPosition, int trackId) {
        this.timeUs = timeUs;
        this.positions = positions;
        this.durationUs = durationUs;
        this.fallbackPosition = fallbackPosition;
        this.trackId = trackId;
    }

    public final boolean isReady() {
        return true;
    }

    public final FrameInfo getFrame(long targetTimeUs) {
        SparseArray timeArrays = this.timeUs;
        int track = this.trackId;
        long[] times = (long[]) timeArrays.get(track);
        SparseArray positionArrays = this.positions;
        long[] trackPositions = (long[]) positionArrays.get(track);
        // A miss in either table switches both arrays to index 0, which keeps times and positions
        // from the same entry.
        if (times == null || trackPositions == null) {
            times = (long[]) timeArrays.get(track);
            trackPositions = (long[]) positionArrays.get(track);
            if (times == null || trackPositions == null) {
                times = (long[]) timeArrays.valueAt(0);
                trackPositions = (long[]) positionArrays.valueAt(0);
            }
        }
        // Times and positions are read at one index, so the two arrays must be parallel. With no
        // times, or a target before the first time, the answer is time 0 at fallbackPosition. For
        // example, target 100 with times[0] = 500 gives (0, fallbackPosition).
        if (times.length != 0 && targetTimeUs >= times[0]) {
            int binarySearchFloor = Constants.binarySearchFloor(times, targetTimeUs, true);
            lc3 seekPoint = new lc3(times[binarySearchFloor], trackPositions[binarySearchFloor]);
            return new FrameInfo(seekPoint, seekPoint);
        }
        lc3 seekPoint2 = new lc3(0L, this.fallbackPosition);
        return new FrameInfo(seekPoint2, seekPoint2);
    }

    public final long getPosition() {
        return this.durationUs;
    }
}
