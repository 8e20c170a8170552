package unnamed;

public final class PendingChunkRequest extends RequestFilter {
    /**
     * -1 means no request is pending; any value of 0 or more is a position captured by matches.
     */
    public long pendingPosition = -1;
    public CancellableContinuation pendingSource;

    /**
     * Succeeds only when nothing is pending: it captures the allocator's position and lowers
     * minPosition to it when smaller, e.g. position 7 with minPosition 10 sets minPosition to 7.
     */
    @Override
    public final boolean matches(SlotAllocator allocator) {
        IndexedFlow audioTrackPositionTracker = (IndexedFlow) allocator;
        if (this.pendingPosition >= 0) {
            return false;
        }
        long j = audioTrackPositionTracker.position;
        if (j < audioTrackPositionTracker.minPosition) {
            audioTrackPositionTracker.minPosition = j;
        }
        this.pendingPosition = j;
        return true;
    }

    @Override // unnamed.RequestFilter
    public final Continuation[] findHandlers(SlotAllocator allocator) {
        IndexedFlow audioTrackPositionTracker = (IndexedFlow) allocator;
        // State is reset before takeChunks, so the request can match again even if the call
        // throws; the chunks for the captured position are returned as they are.
        long j = this.pendingPosition;
        this.pendingPosition = -1;
        this.pendingSource = null;
        return audioTrackPositionTracker.takeChunks(j);
    }
}
