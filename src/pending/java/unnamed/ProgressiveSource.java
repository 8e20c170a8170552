/*
 * Media source for a single item that builds one progressive period per request and publishes a
 * one-window timeline. prepareSourceInternal stores the transfer listener, binds the DRM manager
 * to the current looper and player id, prepares it and publishes the first timeline. createPeriod
 * builds a period from a fresh data source and the item's local configuration. releasePeriod tears
 * a period down. updateSourceState republishes the timeline only when the position, readiness or
 * dynamic flag changes. mediaItem is read and replaced under the instance lock.
 */
package unnamed;

import android.os.Looper;

public final class ProgressiveSource extends MediaSourceBase {
    public PlaybackCallback transferListener;
    public MediaItem mediaItem;
    public final DataSourceFactory dataSourceFactory;

    public final MultiCallbackAdapter loadErrorPolicy;

    public final DrmProviderFactory drmSessionManager;
    public final LoadPolicy extractorsFactory;
    public final int continueLoadingCheckIntervalMs;
    public final ChunkInfo eventDispatcher;

    public final Supplier2 allocator2;
    /**
     * Starts true, so the first updateSourceState call always republishes, and until then the
     * published timeline is wrapped in MarkingTimeline.
     */
    public boolean timelineChanged;
    /**
     * Starts at the same value that updateSourceState treats as "keep the previous position".
     */
    public long pendingResetPositionUs;
    public boolean lastLive;
    public boolean lastPlaceholder;
    public boolean hasLastRefresh;
    public pendingRefreshPlaceholder pendingRefresh;

    public ProgressiveSource(MediaItem mediaItem,
            DataSourceFactory dataSourceFactory,
            MultiCallbackAdapter loadErrorPolicy,
            DrmProviderFactory drmSessionManager,
            LoadPolicy extractorsFactory,
            int continueLoadingCheckIntervalMs,
            ChunkInfo eventDispatcher,
            Supplier2 allocator) {
        this.mediaItem = mediaItem;
        this.dataSourceFactory = dataSourceFactory;
        this.loadErrorPolicy = loadErrorPolicy;
        this.drmSessionManager = drmSessionManager;
        this.extractorsFactory = extractorsFactory;
        this.continueLoadingCheckIntervalMs = continueLoadingCheckIntervalMs;
        this.eventDispatcher = eventDispatcher;
        this.timelineChanged = true;
        this.pendingResetPositionUs = -9223372036854775807L;
        this.allocator2 = allocator;
    }

    @Override
    public final MediaPeriod createPeriod(CacheKey mediaPeriodId, BufferAllocator allocator, long startPositionUs) {
        DataSource dataSource = this.dataSourceFactory.createDataSource();
        PlaybackCallback transferListener = this.transferListener;
        // The transfer listener exists only after prepareSourceInternal has stored it.
        if (transferListener != null) {
            dataSource.addTransferListener(transferListener);
        }
        LocalConfig localConfiguration = this.getMediaItem().localConfiguration;
        // Fails with NullPointerException if the item has no local configuration.
        localConfiguration.getClass();
        Object defaults = ProgressivePeriod.DEFAULTS;
        // Likewise fails unless sourceInfo has been set.
        this.sourceInfo.getClass();
        ExtractorProvider minLoadableRetryCount = (ExtractorProvider) this.loadErrorPolicy.factory;
        return new ProgressivePeriod(localConfiguration.uri,
                dataSource,
                new AdSession2(minLoadableRetryCount), this.drmSessionManager,
                new HostApiRequest(this.drmEventDispatcher.listeners, 0, mediaPeriodId), this.extractorsFactory,
                new HostApiRequest(this.sourceEventDispatcher.listeners, 0, mediaPeriodId), this,
                allocator, localConfiguration.cacheKey, this.continueLoadingCheckIntervalMs,
                this.eventDispatcher, Constants.msToUs(localConfiguration.durationMs),
                this.allocator2 != null ? (ReleasableExecutor) this.allocator2.get() : null);
    }

    @Override
    public final synchronized MediaItem getMediaItem()  {
        return this.mediaItem;
    }

    @Override
    public final void releaseSourceInternal() {}

    @Override
    public final void prepareSourceInternal(PlaybackCallback mediaTransferListener) {
        this.transferListener = mediaTransferListener;
        // Must be called on a thread with a Looper, otherwise the null check throws.
        Looper looper = Looper.myLooper();
        looper.getClass();
        PlayerId myHandler = this.sourceInfo;
        myHandler.getClass();
        this.drmSessionManager.setPlayer(looper, myHandler);
        this.drmSessionManager.prepare();
        this.updateTimeline();
    }

    @Override
    public final void releasePeriod(MediaPeriod mediaPeriod) {
        ProgressivePeriod progressiveMediaPeriod = (ProgressivePeriod) mediaPeriod;
        if (progressiveMediaPeriod.prepared) {
            // DRM sessions are released only for a prepared period. drmSession and format are
            // cleared so a session is not released twice.
            for (SampleBuffer sampleQueue : progressiveMediaPeriod.sampleQueues) {
                sampleQueue.preRelease();
                ManagedSession drmSession = sampleQueue.drmSession;
                if (drmSession != null) {
                    drmSession.release(sampleQueue.eventDispatcher);
                    sampleQueue.drmSession = null;
                    sampleQueue.format = null;
                }
            }
        }

        // Removing pending handler messages and dropping the callback stops a released period from
        // reporting back to this source.
        progressiveMediaPeriod.loader.release(progressiveMediaPeriod);
        progressiveMediaPeriod.handler.removeCallbacksAndMessages(null);
        progressiveMediaPeriod.callback = null;
        progressiveMediaPeriod.released = true;
    }

    @Override
    public final void onSourceReleased() {
        // Releases the DRM manager that prepareSourceInternal prepared; releaseSourceInternal
        // itself does nothing.
        this.drmSessionManager.release();
    }

    @Override
    public final synchronized void disablePeriod(MediaItem mediaItem) {
        this.mediaItem = mediaItem;
    }

    public final void updateTimeline() {
        Object unsetValuesTimeline = SingleWindowTimeline.PLACEHOLDER;
        long startPositionUs = this.pendingResetPositionUs;
        // Both start positions come from pendingResetPositionUs, lastLive fills the isSeekable
        // slot, and the item's live configuration is attached only when lastPlaceholder is set.
        boolean isSeekable = this.lastLive;
        boolean isDynamic = this.lastPlaceholder;
        MediaItem item = this.getMediaItem();
        Timeline unsetValuesTimeline2 = new SingleWindowTimeline(-9223372036854775807L, -9223372036854775807L,
                startPositionUs, startPositionUs, 0L, 0L, isSeekable,
                false, false, null, item,
                isDynamic ? item.liveConfiguration : null);
        Timeline timeline = this.timelineChanged ? new MarkingTimeline(unsetValuesTimeline2)
                : unsetValuesTimeline2;
        this.refreshSourceInfo(timeline);
    }

    public final void updateSourceState(long startPositionUs,
            TimedSource isSeekable,
            boolean isDynamic) {
        // An ended source is ignored when the last handled call saw it not ended. For example,
        // with the sequence not-ended, ended, ended, the first call sets hasLastRefresh and both
        // ended calls return without change.
        if (!this.hasLastRefresh || !isSeekable.isEnded()) {
            this.hasLastRefresh = !isSeekable.isEnded();
            if (startPositionUs == -9223372036854775807L) {
                startPositionUs = this.pendingResetPositionUs;
            }
            boolean isLive = isSeekable.isReady();
            // Republishes only the first time or when the position, readiness or dynamic flag
            // differs from the last published values.
            if (this.timelineChanged || this.pendingResetPositionUs != startPositionUs || this.lastLive != isLive
                    || this.lastPlaceholder != isDynamic) {
                this.pendingResetPositionUs = startPositionUs;
                this.lastLive = isLive;
                this.lastPlaceholder = isDynamic;
                this.timelineChanged = false;
                this.updateTimeline();
                if (this.pendingRefresh != null) {
                    // The pending refresh, if any, is given the latest source only when the
                    // timeline was republished.
                    this.pendingRefresh.seekSource = isSeekable;
                }
            }
        }
    }
}
