/*
 * Converts between byte positions and playback times by linear interpolation between neighbouring
 * seek-table entries, with 256 standing for the end of the data after the last entry. Without a
 * table it is not seekable, reports time 0 for every position and offers one seek point just after
 * the header.
 */
package unnamed;

public final class XingSeekTable implements Tag {

    public final long dataStart;
    public final int headerSize;
    public final long durationUs;
    public final long dataSize;

    public final long[] seekTable;
    public final int bitrate;
    public final long endPosition;

    public XingSeekTable(long dataStart, int headerSize, long durationUs, long dataSize, long[] seekTable) {
        this.dataStart = dataStart;
        this.headerSize = headerSize;
        this.durationUs = durationUs;
        bitrate = BitrateUtil.computeBitrate(dataSize - headerSize, durationUs);
        this.dataSize = dataSize;
        this.seekTable = seekTable;
        // A dataSize of -1 leaves the end position unknown as -1.
        endPosition = dataSize != -1L ? dataStart + dataSize : -1L;
    }

    @Override
    public long getDataEndPosition() {
        return endPosition;
    }

    @Override
    public boolean isSeekable() {
        return seekTable != null;
    }

    @Override
    public long getTimeUs(long position) {
        long offset = position - dataStart;
        // Positions at or inside the header map to time 0.
        if (isSeekable() && offset > headerSize) {
            long[] table = seekTable;
            // The table maps 100 time percentages onto positions scaled to 0..256.
            double scaledPosition = offset * 256.0 / dataSize;
            // Example: durationUs 10,000,000, dataSize 25,600 and offset 1,000 give scaled 10.0;
            // with index 3, table[3]=8 and table[4]=12, the result is 300,000 + 0.5 × 100,000 =
            // 350,000.
            int index = NumberUtil.binarySearchFloor(table, (long) scaledPosition, true);
            long duration = durationUs;
            long indexTimeUs = index * duration / 100L;
            long indexScaledPosition = table[index];
            int nextIndex = index + 1;
            long nextIndexTimeUs = duration * nextIndex / 100L;
            long nextScaledPosition;
            if (index == 99) {
                nextScaledPosition = 256L;
            } else {
                nextScaledPosition = table[nextIndex];
            }
            // Equal neighbouring entries use fraction 0, which avoids dividing by zero and returns
            // the entry's own time.
            return Math.round((indexScaledPosition == nextScaledPosition
                    ? 0.0
                    : (scaledPosition - indexScaledPosition) / (nextScaledPosition - indexScaledPosition))
                    * (nextIndexTimeUs - indexTimeUs)) + indexTimeUs;
        }
        return 0L;
    }

    @Override
    public SeekPoints getSeekPoints(long timeUs) {
        boolean seekable = isSeekable();
        int headerSize = this.headerSize;
        long dataStart = this.dataStart;
        if (!seekable) {
            SeekPoint point;
            return new SeekPoints(point = new SeekPoint(0L, dataStart + headerSize), point);
        }
        long clampedTimeUs = NumberUtil.constrainValue(timeUs, 0L, this.durationUs);
        double percent = clampedTimeUs * 100.0 / this.durationUs;
        double scaledPosition = 0.0;
        // Time 0 stays at scaled 0, and the full duration maps to 256 without reading the table.
        if (!(percent <= 0.0)) {
            if (percent >= 100.0) {
                scaledPosition = 256.0;
            } else {
                int index = (int) percent;
                long[] table = this.seekTable;
                double indexScaledPosition = table[index];
                // With the table from the getTimeUs example, 350,000 µs of 10,000,000 is 3.5
                // percent: index 3, scaled (12 − 8) × 0.5 + 8 = 10, giving byte offset 1,000 of
                // 25,600.
                scaledPosition = ((index == 99 ? 256.0 : table[index + 1]) - indexScaledPosition)
                        * (percent - index) + indexScaledPosition;
            }
        }
        double fraction = scaledPosition / 256.0;
        long dataSize = this.dataSize;
        // The clamp keeps the target after the header and no later than the last data byte.
        long positionOffset = NumberUtil.constrainValue(Math.round(fraction * dataSize), headerSize, dataSize - 1L);
        SeekPoint point;
        return new SeekPoints(point = new SeekPoint(clampedTimeUs, dataStart + positionOffset), point);
    }

    @Override
    public int getAverageBitrate() {
        return bitrate;
    }

    @Override
    public long getDurationUs() {
        return durationUs;
    }
}
