/*
 * Stands in for a media period whose real MediaPeriod is created later by createPeriod from
 * mediaSource. It forwards most calls to that period and relays its callbacks as if they came from
 * itself. prepare and createPeriod may run in either order; whichever runs second starts
 * preparation, using the pending seek position or else startPositionUs. A release before creation
 * is remembered and applied once the period exists. isLoading, continueLoading, releasePeriod and
 * maybeThrowPrepareError check for a missing period; the other forwarding methods assume
 * mediaPeriod is already set.
 */
package unnamed;

import java.util.ArrayList;
import java.util.List;

public final class DeferredMediaPeriod implements MediaPeriod, MediaPeriodCallback {
    public final CacheKey periodId;
    public final BufferAllocator allocator;
    public MediaPeriodCallback callback;
    public final long startPositionUs;
    public MediaSourceBase mediaSource;
    public MediaPeriod mediaPeriod;
    public boolean released;
    // -9223372036854775807L marks an unset position
    public long pendingSeekUs;

    public DeferredMediaPeriod(CacheKey periodId, BufferAllocator allocator, long startPositionUs) {
        this.periodId = periodId;
        this.allocator = allocator;
        this.startPositionUs = startPositionUs;
        this.pendingSeekUs = -9223372036854775807L;
    }

    /**
     * Reports this wrapper rather than the inner period, so listeners only see the deferred
     * object; it needs callback to be set by prepare first.
     */
    public final void onPeriodPrepared(MediaPeriod period) {
        MediaPeriodCallback callback = this.callback;
        String tag = Constants.TAG;
        callback.onPeriodPrepared(this);
    }

    public final void onContinueLoadingRequested(SequenceableLoader loader) {
        MediaPeriod period = (MediaPeriod) loader;
        SequenceableLoaderListener listener = this.callback;
        String tag = Constants.TAG;
        listener.onContinueLoadingRequested(this);
    }

    public final long selectTracks(ExoTrackSelection[] selections, boolean[] mayRetainStreamFlags, SampleStream[] streams, boolean[] streamResetFlags, long positionUs) {
        long pendingSeekUs = this.pendingSeekUs;
        // The pending seek replaces positionUs only when the caller asks for the start position.
        // With start 0 and pending 5,000,000, a request at 0 uses 5,000,000, while a request at
        // 2,000,000 keeps 2,000,000.
        long adjustedPositionUs = pendingSeekUs != -9223372036854775807L && positionUs == startPositionUs ? pendingSeekUs : positionUs;
        // Cleared either way, so later selections use their own positions.
        this.pendingSeekUs = -9223372036854775807L;
        MediaPeriod mediaPeriod = this.mediaPeriod;
        String tag = Constants.TAG;
        return mediaPeriod.selectTracks(selections, mayRetainStreamFlags, streams, streamResetFlags, adjustedPositionUs);
    }

    public final void releasePeriod() {
        this.released = true;
        MediaPeriod mediaPeriod = this.mediaPeriod;
        if (mediaPeriod != null) {
            mediaPeriod.releasePeriod();
        }
    }

    public final long getBufferedPositionUs() {
        SequenceableLoader loader = (SequenceableLoader) this.mediaPeriod;
        String tag = Constants.TAG;
        return loader.getBufferedPositionUs();
    }

    public final long seekToUs(long positionUs, SeekParameters seekParameters) {
        MediaPeriod mediaPeriod = this.mediaPeriod;
        String tag = Constants.TAG;
        return mediaPeriod.seekToUs(positionUs, seekParameters);
    }

    public final void createPeriod(CacheKey periodId) {
        long pendingSeekUs = this.pendingSeekUs;
        if (pendingSeekUs == -9223372036854775807L) {
            pendingSeekUs = this.startPositionUs;
        }
        MediaSourceBase mediaSource = this.mediaSource;
        // Throws NullPointerException here if no media source has been set.
        mediaSource.getClass();
        MediaPeriod mediaPeriod = mediaSource.createPeriod(periodId, this.allocator, pendingSeekUs);
        this.mediaPeriod = mediaPeriod;
        // A release that came before creation is applied to the new period at once, and the check
        // below then skips preparing it.
        if (this.released) {
            mediaPeriod.releasePeriod();
        }
        // If prepare has not been called yet, callback is null and preparation waits until prepare
        // supplies it.
        if (this.callback != null && !this.released) {
            mediaPeriod.prepare(this, pendingSeekUs);
        }
    }

    public final void maybeThrowPrepareError() {
        MediaPeriod mediaPeriod = this.mediaPeriod;
        if (mediaPeriod != null) {
            mediaPeriod.maybeThrowPrepareError();
            return;
        }
        MediaSourceBase mediaSource = this.mediaSource;
        if (mediaSource != null) {
            mediaSource.releaseSourceInternal();
        }
    }

    public final long seekInsideBuffer(long positionUs) {
        MediaPeriod mediaPeriod = this.mediaPeriod;
        String tag = Constants.TAG;
        return mediaPeriod.seekInsideBuffer(positionUs);
    }

    public final boolean isLoading() {
        SequenceableLoader loader = (SequenceableLoader) this.mediaPeriod;
        // Returns false before the period exists instead of throwing.
        return loader != null && loader.isLoading();
    }

    public final List getStreamKeys(ArrayList streamKeys) {
        MediaPeriod mediaPeriod = this.mediaPeriod;
        String tag = Constants.TAG;
        return mediaPeriod.getStreamKeys(streamKeys);
    }

    public final long readDiscontinuityUs() {
        MediaPeriod mediaPeriod = this.mediaPeriod;
        String tag = Constants.TAG;
        return mediaPeriod.readDiscontinuityUs();
    }

    public final void prepare(MediaPeriodCallback callback, long positionUs) {
        // Stored first, so a later createPeriod finds it and can start preparation itself.
        this.callback = callback;
        MediaPeriod mediaPeriod = this.mediaPeriod;
        if (mediaPeriod != null) {
            long pendingSeekUs = this.pendingSeekUs;
            if (pendingSeekUs == -9223372036854775807L) {
                pendingSeekUs = this.startPositionUs;
            }
            mediaPeriod.prepare(this, pendingSeekUs);
        }
    }

    public final TrackGroupArray getTrackGroups() {
        MediaPeriod mediaPeriod = this.mediaPeriod;
        String tag = Constants.TAG;
        return mediaPeriod.getTrackGroups();
    }

    public final boolean continueLoading(TimingSnapshot snapshot) {
        SequenceableLoader loader = (SequenceableLoader) this.mediaPeriod;
        // Returns false before the period exists instead of throwing.
        return loader != null && loader.continueLoading(snapshot);
    }

    public final long getNextLoadPositionUs() {
        SequenceableLoader loader = (SequenceableLoader) this.mediaPeriod;
        String tag = Constants.TAG;
        return loader.getNextLoadPositionUs();
    }

    public final void discardBuffer(long positionUs, boolean toKeyframe) {
        MediaPeriod mediaPeriod = this.mediaPeriod;
        String tag = Constants.TAG;
        mediaPeriod.discardBuffer(positionUs, toKeyframe);
    }

    public final void reevaluateBuffer(long positionUs) {
        SequenceableLoader loader = (SequenceableLoader) this.mediaPeriod;
        String tag = Constants.TAG;
        loader.reevaluateBuffer(positionUs);
    }
}
