/*
 * Seek table for one track of type 1 or 2. It holds matching arrays of byte offsets (samples) and
 * frame indices, and getSeekPoints maps a time to the entries at or around it. The constructor
 * builds start and end codes from the track type and a two-digit stream number, and derives the
 * duration from the track's length, scale and rate. With sampleCount 0, seeking falls back to the
 * position field.
 */
package unnamed;

import java.math.RoundingMode;

public final class TableSeekMap {
    public int index;
    public int chunkSize;
    public int bytesLeft;
    public int chunkIndex;
    public int sampleCount;
    public int sampleRate;
    public long[] samples;
    public int[] frameIndices;
    public final TrackOutput output;
    public final long duration;
    public final TrackInfo track;
    public final boolean isWideBand;
    public final int startCode;
    public final int endCode;
    public long position;

    /**
     * bitRate is used as the stream number, and values 0 to 99 give two digit characters. The tens
     * digit lands in the low byte, so 12 gives ('2' << 8) | '1' = 12849.
     */
    public TableSeekMap(int bitRate, TrackInfo format, TrackOutput output, boolean isWideBand) {
        int sampleRate = format.length;
        this.track = format;
        this.isWideBand = isWideBand;
        int trackType = format.getTrackType();
        Checks.checkArgument(trackType == 1 || trackType == 2);
        int prefix = trackType == 2 ? 1667497984 : 1651965952;
        int tens = bitRate / 10;
        // two ASCII digits of the stream number
        int digits = (bitRate % 10 + 48) << 8 | (tens + 48);
        this.startCode = prefix | digits;
        long scaled = format.scale * 1000000L;
        long rate = format.rate;
        String name = Constants.NAME;
        this.duration = Constants.scaleLong(sampleRate, scaled, rate, RoundingMode.DOWN);
        this.output = output;
        // Only track type 2 has an end code, and type 1 uses -1.
        this.endCode = trackType == 2 ? digits | 0x62640000 : -1;
        this.position = -1L;
        // Both arrays start with 512 slots, and slots past sampleCount hold 0.
        this.samples = new long[512];
        this.frameIndices = new int[512];
        this.sampleRate = sampleRate;
    }

    public final SeekPoint getSeekPoint(int entry) {
        long frameIndex = this.frameIndices[entry];
        // Time per frame is duration / sampleRate in whole units, so any remainder is dropped,
        // multiplied by the frame index. Duration 1 000 000 with sampleRate 40 gives 25 000 per
        // frame, so frame 4 maps to 100 000.
        long timeUs = this.duration * 1 / this.sampleRate * frameIndex;
        long offset = this.samples[entry];
        return new SeekPoint(timeUs, offset);
    }

    public final FrameInfo getSeekPoints(long timeUs) {
        // With an empty table, both bounds are the current position at time 0.
        if (this.sampleCount == 0) {
            SeekPoint start = new SeekPoint(0L, this.position);
            return new FrameInfo(start, start);
        }

        int frameIndex = (int) (timeUs / (this.duration * 1 / this.sampleRate));
        int entry = Constants.binarySearch(this.frameIndices, frameIndex, true, true);
        // An exact frame match returns the same point as both bounds. Otherwise the entry found is
        // the lower bound and the next entry is the upper bound.
        if (this.frameIndices[entry] == frameIndex) {
            SeekPoint exact = this.getSeekPoint(entry);
            return new FrameInfo(exact, exact);
        }

        SeekPoint before = this.getSeekPoint(entry);
        int next = entry + 1;
        if (next < this.samples.length) {
            return new FrameInfo(before, this.getSeekPoint(next));
        }

        // Past the last array slot, the earlier point serves as both bounds.
        return new FrameInfo(before, before);
    }
}
