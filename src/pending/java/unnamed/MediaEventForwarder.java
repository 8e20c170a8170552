/*
 * Forwards media load events from one child source to the container's dispatchers after
 * translating them into the container's frame. Each handler first calls updateEventDispatcher,
 * which maps the child's window index and merges its key through the container. It drops the event
 * when the merge fails and rebuilds the cached targets only when index or key changed. The handler
 * then remaps media start and end times and posts a task on currentTarget.
 */
package unnamed;

import java.io.IOException;
import java.util.Objects;

public final class MediaEventForwarder implements MediaEventListener, DrmEventListener {
    public final ChildSourceContainer container;
    /**
     * Media dispatcher bound to the last mapped window index and key; starts at window 0 with no
     * key.
     */
    public HostApiRequest currentTarget;
    /**
     * Built the same way from the container's drmEventDispatcher and kept in step with
     * currentTarget.
     */
    public HostApiRequest prefetchTarget;
    /**
     * Identifies this child in every mapping call to the container.
     */
    public final Object mediaKey;

    public MediaEventForwarder(ChildSourceContainer childSourceContainer, Object obj) {
        this.container = childSourceContainer;
        HostApiRequest eventDispatcherWithTimeOffset = childSourceContainer.eventDispatcher;
        this.currentTarget = new HostApiRequest(eventDispatcherWithTimeOffset.listenerAndHandlers, 0, null);
        HostApiRequest eventDispatcherWithTimeOffset2 = childSourceContainer.drmEventDispatcher;
        this.prefetchTarget = new HostApiRequest(eventDispatcherWithTimeOffset2.listenerAndHandlers, 0, null);
        this.mediaKey = obj;
    }

    /**
     * Both times are mapped through the container. If both come back unchanged, the same object is
     * returned; otherwise a new DispatchListener copies the other fields. Example: start 1000
     * mapped to 6000 gives a new listener with start 6000.
     */
    public final DispatchListener maybeUpdateMediaLoadData(DispatchListener dispatchListener, CacheKey cacheKey) {
        long mediaTimeForChildMediaTime = this.container.getMediaTimeForChildMediaTime(dispatchListener.mediaStartTimeMs, this.mediaKey);
        long mediaTimeForChildMediaTime2 = this.container.getMediaTimeForChildMediaTime(dispatchListener.mediaEndTimeMs, this.mediaKey);
        return (mediaTimeForChildMediaTime == dispatchListener.mediaStartTimeMs && mediaTimeForChildMediaTime2 == dispatchListener.mediaEndTimeMs) ? dispatchListener : new DispatchListener(dispatchListener.dataType, dispatchListener.trackType, dispatchListener.trackFormat, dispatchListener.trackSelectionReason, dispatchListener.trackSelectionData, mediaTimeForChildMediaTime, mediaTimeForChildMediaTime2);
    }

    /**
     * Returns false only when a non-null key fails to merge, and then neither target changes; a
     * null key stays null. Otherwise it maps the window, e.g. child window 2 to container window
     * 5, and returns true.
     */
    public final boolean updateEventDispatcher(int i, CacheKey cacheKey) {
        CacheKey cacheKeyMergeTimeline;
        if (cacheKey != null) {
            cacheKeyMergeTimeline = this.container.mergeTimeline(this.mediaKey, cacheKey);
            if (cacheKeyMergeTimeline == null) {
                return false;
            }
        } else {
            cacheKeyMergeTimeline = null;
        }
        int windowIndexForChildWindowIndex = this.container.getWindowIndexForChildWindowIndex(i, this.mediaKey);
        HostApiRequest eventDispatcher = this.currentTarget;
        // Objects.equals treats two null keys as equal, so key-less events for the same window
        // keep reusing the existing target.
        if (eventDispatcher.windowIndex != windowIndexForChildWindowIndex || !Objects.equals(eventDispatcher.cacheKey, cacheKeyMergeTimeline)) {
            HostApiRequest eventDispatcherWithTimeOffset = this.container.eventDispatcher;
            this.currentTarget = new HostApiRequest(eventDispatcherWithTimeOffset.listenerAndHandlers, windowIndexForChildWindowIndex, cacheKeyMergeTimeline);
        }
        HostApiRequest eventDispatcher2 = this.prefetchTarget;
        if (eventDispatcher2.windowIndex != windowIndexForChildWindowIndex || !Objects.equals(eventDispatcher2.cacheKey, cacheKeyMergeTimeline)) {
            HostApiRequest eventDispatcherWithTimeOffset2 = this.container.drmEventDispatcher;
            this.prefetchTarget = new HostApiRequest(eventDispatcherWithTimeOffset2.listenerAndHandlers, windowIndexForChildWindowIndex, cacheKeyMergeTimeline);
        }
        return true;
    }

    @Override
    public final void onDownstreamFormatChanged(int i, CacheKey cacheKey, GenerationToken loadEventInfo, DispatchListener dispatchListener, int i2) {
        // Every handler keeps this order: update first, then read currentTarget, because the
        // update may have replaced it. Reading it earlier would post to a stale dispatcher.
        if (updateEventDispatcher(i, cacheKey)) {
            HostApiRequest eventDispatcher = this.currentTarget;
            DispatchListener dispatchListenerMaybeUpdateMediaLoadData = maybeUpdateMediaLoadData(dispatchListener, cacheKey);
            eventDispatcher.handleOrPostMediaUpdate(new CountedLoadTask(eventDispatcher, loadEventInfo, dispatchListenerMaybeUpdateMediaLoadData, i2));
        }
    }

    @Override
    public final void onLoadCanceled(int i, CacheKey cacheKey, GenerationToken loadEventInfo, DispatchListener dispatchListener) {
        if (updateEventDispatcher(i, cacheKey)) {
            HostApiRequest eventDispatcher = this.currentTarget;
            DispatchListener dispatchListenerMaybeUpdateMediaLoadData = maybeUpdateMediaLoadData(dispatchListener, cacheKey);
            // onLoadCanceled and onUpstreamDiscarded both post NanoAdService tasks, told apart
            // only by the trailing 4 or 5.
            eventDispatcher.handleOrPostMediaUpdate(new NanoAdService(eventDispatcher, loadEventInfo, dispatchListenerMaybeUpdateMediaLoadData, 4));
        }
    }

    @Override
    public final void onLoadCompleted(int i, CacheKey cacheKey, GenerationToken loadEventInfo, DispatchListener dispatchListener) {
        if (updateEventDispatcher(i, cacheKey)) {
            HostApiRequest eventDispatcher = this.currentTarget;
            DispatchListener dispatchListenerMaybeUpdateMediaLoadData = maybeUpdateMediaLoadData(dispatchListener, cacheKey);
            eventDispatcher.handleOrPostMediaUpdate(new LoadEventTask(eventDispatcher, loadEventInfo, dispatchListenerMaybeUpdateMediaLoadData));
        }
    }

    @Override
    public final void onLoadError(int i, CacheKey cacheKey, GenerationToken loadEventInfo, DispatchListener dispatchListener, IOException iOException, boolean z) {
        if (updateEventDispatcher(i, cacheKey)) {
            HostApiRequest eventDispatcher = this.currentTarget;
            DispatchListener dispatchListenerMaybeUpdateMediaLoadData = maybeUpdateMediaLoadData(dispatchListener, cacheKey);
            eventDispatcher.handleOrPostMediaUpdate(new LoadErrorTask(eventDispatcher, loadEventInfo, dispatchListenerMaybeUpdateMediaLoadData, iOException, z));
        }
    }

    @Override
    public final void onLoadStarted(int i, CacheKey cacheKey, DispatchListener dispatchListener) {
        if (updateEventDispatcher(i, cacheKey)) {
            HostApiRequest eventDispatcher = this.currentTarget;
            DispatchListener dispatchListenerMaybeUpdateMediaLoadData = maybeUpdateMediaLoadData(dispatchListener, cacheKey);
            eventDispatcher.handleOrPostMediaUpdate(new DispatcherTask(21, eventDispatcher, dispatchListenerMaybeUpdateMediaLoadData));
        }
    }

    @Override
    public final void onUpstreamDiscarded(int i, CacheKey cacheKey, DispatchListener dispatchListener) {
        if (updateEventDispatcher(i, cacheKey)) {
            HostApiRequest eventDispatcher = this.currentTarget;
            DispatchListener dispatchListenerMaybeUpdateMediaLoadData = maybeUpdateMediaLoadData(dispatchListener, cacheKey);
            // 分发器必须已绑定 key
            CacheKey dispatcherKey = eventDispatcher.cacheKey;
            // This throws NullPointerException when the event carried a null key, because the
            // target then has none. The key posted is the merged one held by the target, not the
            // child's.
            Objects.requireNonNull(dispatcherKey);
            eventDispatcher.handleOrPostMediaUpdate(new NanoAdService(eventDispatcher, dispatcherKey, dispatchListenerMaybeUpdateMediaLoadData, 5));
        }
    }
}
