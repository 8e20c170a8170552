/*
 * A media chunk that stores its clipped end time and reports the position just after it as the
 * next one.
 */
package unnamed;

import java.util.Objects;

public abstract class ChunkedDataSpan extends MediaChunk {

    public final long endPosition;

    public ChunkedDataSpan(
            DataSource dataSource,
            DataSpec dataSpec,
            Config trackFormat,
            int trackSelectionReason,
            Object trackSelectionData,
            long chunkStartTimeUs,
            long chunkEndTimeUs,
            long clippedEndTimeUs,
            String chunkId) {
        super(
                dataSource,
                dataSpec,
                1,
                trackFormat,
                trackSelectionReason,
                trackSelectionData,
                chunkStartTimeUs,
                chunkEndTimeUs,
                chunkId);
        // trackFormat is checked only after super has already received it.
        Objects.requireNonNull(trackFormat);
        this.endPosition = clippedEndTimeUs;
    }

    public final long getNextPosition() {
        long j = this.endPosition;
        // The -1 marker passes through unchanged. Otherwise the next position is one past the end,
        // e.g. 999 gives 1000.
        if (j != -1) {
            return 1 + j;
        }
        return -1;
    }
}
