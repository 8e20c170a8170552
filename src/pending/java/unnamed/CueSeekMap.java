/*
 * Turns the cue points of one track into an IndexSeekMap: the constructor derives each cue's byte
 * size and duration from the next cue's offset and time, and getFrame delegates lookups to that
 * map, or returns the start point when the track has no cues.
 */
package unnamed;

import android.util.SparseArray;

import java.util.Arrays;
import java.util.List;

public final class CueSeekMap implements TimedSource {

	public final SparseArray<List<CuePoint>> cuePointsByTrack;
	public final long durationUs;
	public final int trackNumber;
	public final IndexSeekMap seekMap;

	public CueSeekMap(SparseArray<List<CuePoint>> cuePointsByTrack, long durationUs, int trackNumber, long cuesMasterElement, long segmentContentPosition) {
		this.cuePointsByTrack = cuePointsByTrack;
		this.durationUs = durationUs;
		this.trackNumber = trackNumber;
		List<CuePoint> cuePoints = cuePointsByTrack.get(trackNumber);
		// Without cues for the track, seekMap stays null, isReady reports false, and getFrame
		// falls back to SeekPoint.START.
		if (cuePoints == null || cuePoints.isEmpty()) {
			seekMap = null;
			return;
		}
		int size = cuePoints.size();
		int[] sizes = new int[size];
		long[] offsets = new long[size];
		long[] durationsUs = new long[size];
		long[] timesUs = new long[size];

		for (int index = 0; index < size; index++) {
			CuePoint point = cuePoints.get(index);
			timesUs[index] = point.timeUs;
			offsets[index] = point.offset;
		}
		// For offsets 100, 250, 400 and times 0, 1000, 2000, the first two entries get sizes 150,
		// 150 and durations 1000, 1000; the last kept entry is filled below.
		for (int index = 0; index < size - 1; index++) {
			sizes[index] = (int) (offsets[index + 1] - offsets[index]);
			durationsUs[index] = timesUs[index + 1] - timesUs[index];
		}
		int last = size - 1;
		// The scan never goes below index 0, so the first cue is always kept.
		int used = last;
		// drop cue points that start at or after the total duration
		while (used > 0 && timesUs[used] >= durationUs) {
			--used;
		}
		// The last kept cue's size runs up to cuesMasterElement plus segmentContentPosition and
		// its duration to durationUs: with durationUs 1500 and times 0, 1000, 2000, used ends at
		// 1, its duration is 500 and all arrays shrink to two entries.
		sizes[used] = (int) (cuesMasterElement + segmentContentPosition - offsets[used]);
		durationsUs[used] = durationUs - timesUs[used];
		if (used < last) {
			CommonUtils2.logWarn("MatroskaExtractor", "Discarding trailing cue points with timestamps greater than total duration.");
			size = used + 1;
			sizes = Arrays.copyOf(sizes, size);
			offsets = Arrays.copyOf(offsets, size);
			durationsUs = Arrays.copyOf(durationsUs, size);
			timesUs = Arrays.copyOf(timesUs, size);
		}
		seekMap = new IndexSeekMap(sizes, offsets, durationsUs, timesUs);
	}

	@Override
	public final boolean isReady() {
		List<CuePoint> points = cuePointsByTrack.get(trackNumber);
		return points != null && !points.isEmpty();
	}

	@Override
	public final FrameInfo getFrame(long positionUs) {
		IndexSeekMap impl = seekMap;
		if (impl != null) return impl.getFrame(positionUs);
		SeekPoint position = SeekPoint.START;
		return new FrameInfo(position, position);
	}

	@Override
	public final long getPosition() {
		return durationUs;
	}

}
