/*
 * Wraps a SampleStream so reads stop at the ClippedMediaPeriod's end. While the period has a
 * pending discontinuity, isReady is false, and readData and skipData return -3 without touching
 * the inner stream. Format reads (-5) get channelCount and sampleRate rewritten from the clip
 * bounds. Once a read reaches endUs, the stream reports end of stream and latches sentEos, so
 * every later read does the same.
 */
package unnamed;

public final class ClippingSampleStream implements SampleStream {
    public final SampleStream stream;
    public final boolean queueFormat;
    public final ClippedMediaPeriod clipped;
    public boolean sentEos;

    public ClippingSampleStream(ClippedMediaPeriod clipped, SampleStream stream, boolean queueFormat) {
        this.clipped = clipped;
        this.stream = stream;
        this.queueFormat = queueFormat;
    }

    @Override
    public final boolean isReady() {
        if (!this.clipped.isPendingDiscontinuity() && this.stream.isReady()) {
            return true;
        }
        return false;
    }

    @Override
    public final int readData(HostBridge2 formatHolder, DecoderInputBuffer buffer, int readFlags) {
        ClippedMediaPeriod clipped = this.clipped;
        if (clipped.isPendingDiscontinuity()) {
            return -3;
        }
        if (this.sentEos) {
            buffer.flags = 4;
            return -4;
        }
        // This is taken before the inner read, so the end check below sees the buffered position
        // as it was before this read.
        long bufferedPositionUs = clipped.bufferedPositionUs();
        int result = this.stream.readData(formatHolder, buffer, readFlags);
        // Any result other than -3 clears the pending discontinuity marker on the period.
        if (clipped.pendingDiscontinuityUs != -9223372036854775807L && result != -3) {
            clipped.pendingDiscontinuityUs = -9223372036854775807L;
        }
        if (result == -5) {
            long startUs = clipped.startUs;
            long endUs = clipped.endUs;
            ChunkInfo chunkInfo = (ChunkInfo) formatHolder.secondary;
            int sampleRate = chunkInfo.sampleRate;
            int channelCount = chunkInfo.channelCount;
            // A ChunkInfo with both fields 0 is left unchanged.
            if (!(channelCount == 0 && sampleRate == 0)) {
                int newChannelCount;
                // channelCount survives only when the clip starts at 0, and sampleRate only when
                // endUs is Long.MIN_VALUE. Otherwise each is set to 0.
                if (startUs == 0) {
                    newChannelCount = channelCount;
                } else {
                    newChannelCount = 0;
                }
                int newSampleRate = 0;
                if (endUs == Long.MIN_VALUE) {
                    newSampleRate = sampleRate;
                }
                FormatBuilder builder = chunkInfo.toBuilder();
                builder.channelCount = newChannelCount;
                builder.sampleRate = newSampleRate;
                formatHolder.secondary = new ChunkInfo(builder);
            }
            return -5;
        }
        long endUs2 = clipped.endUs;
        if (endUs2 != Long.MIN_VALUE) {
            // Past the clip end: report end of stream instead of the read sample.
            if ((result != -4 || buffer.timeUs < endUs2) && (result != -3 || bufferedPositionUs != Long.MIN_VALUE || buffer.awaitingData)) {
                return result;
            }
            buffer.clear();
            buffer.flags = 4;
            this.sentEos = true;
            return -4;
        }
        return result;
    }

    @Override
    public final void maybeThrowError() {
        this.stream.maybeThrowError();
    }

    @Override
    public final int skipData(long positionUs) {
        if (this.clipped.isPendingDiscontinuity()) {
            return -3;
        }
        return this.stream.skipData(positionUs);
    }

    @Override
    public final int getOffset() {
        int endFlag;
        int offset = this.stream.getOffset();
        if (this.clipped.endUs != Long.MIN_VALUE) {
            endFlag = 1;
        } else {
            endFlag = 0;
        }
        int offset2 = offset | endFlag;
        if (this.queueFormat) {
            // For example, inner offset 2 with endUs set gives 2 | 1 = 3, and with queueFormat it
            // gives (3 & ~2) | 4 = 5.
            return (offset2 & -3) | 4;
        }
        return offset2;
    }
}
