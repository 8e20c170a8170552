/*
 * Base for a media source that several callers can prepare and release. It tracks every caller
 * that prepared it and the subset that is enabled, keeps the first preparer's looper and the
 * latest timeline, and calls onEnabled or onDisabled when the enabled set turns non-empty or
 * empty. Subclasses supply period creation and release plus the internal prepare step. The first
 * prepare calls prepareSourceInternal, later ones get the cached timeline, and the last release
 * resets shared state and calls onSourceReleased.
 */
package unnamed;

import android.os.Looper;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.concurrent.CopyOnWriteArrayList;

public abstract class MediaSourceBase {
    public final ArrayList mediaSourceCallers = new ArrayList(1);
    public final HashSet enabledCallers = new HashSet(1);
    public final HostApiRequest eventListeners = new HostApiRequest(new CopyOnWriteArrayList(), 0, null);
    public final HostApiRequest drmEventListeners = new HostApiRequest(new CopyOnWriteArrayList(), 0, null);
    /**
     * null means not prepared; the first prepare sets it and the last release clears it.
     */
    public Looper playbackLooper;
    public Timeline timeline;
    public PlayerId sourceInfo;
    public FrameTimer allocator;

    public abstract void disablePeriod(MediaItemHandle mediaPeriod);

    public Timeline getInitialTimeline() {
        return null;
    }

    public abstract MediaItemHandle getMediaItem();

    public boolean canUpdateMediaItem() {
        return true;
    }

    public abstract MediaPeriod createPeriod(CacheKey mediaPeriodId, BufferAllocator allocator, long startPositionUs);

    public final void prepareSource(Handler2 caller, PlayerId mediaSourceEventListener, FrameTimer playerId) {
        Looper looper = Looper.myLooper();
        // Every prepare must come from the first preparer's looper, so a caller on another thread
        // fails this check.
        Checks.checkState(this.playbackLooper == null || this.playbackLooper == looper);
        this.sourceInfo = mediaSourceEventListener;
        this.allocator = playerId;
        Timeline timeline = this.timeline;
        this.mediaSourceCallers.add(caller);
        if (this.playbackLooper == null) {
            this.playbackLooper = looper;
            // The first caller goes straight into the enabled set, so onEnabled is not called for
            // it.
            this.enabledCallers.add(caller);
            prepareSourceInternal(playerId.getTimeSource());
        } else if (timeline != null) {
            enableCaller(caller);
            caller.onSourceInfoRefreshed(this, timeline);
        }
    }

    public final void enableCaller(Handler2 caller) {
        // Forces a null check, so enabling requires a prepared source.
        this.playbackLooper.getClass();
        HashSet callers = this.enabledCallers;
        boolean wasEmpty = callers.isEmpty();
        callers.add(caller);
        if (wasEmpty) {
            onEnabled();
        }
    }

    public abstract void prepareSourceInternal(PlaybackCallback mediaTransferListener);

    /**
     * Notifies every prepared caller, enabled or not.
     */
    public final void refreshSourceInfo(Timeline timeline) {
        this.timeline = timeline;
        ArrayList toNotify = this.mediaSourceCallers;
        int size = toNotify.size();
        for (int i = 0; i < size; i++) {
            ((Handler2) toNotify.get(i)).onSourceInfoRefreshed(this, timeline);
        }
    }

    public final void releaseSource(Handler2 caller) {
        ArrayList callers = this.mediaSourceCallers;
        callers.remove(caller);
        // Releasing the last caller clears the enabled set directly, without calling onDisabled;
        // otherwise only this caller is disabled.
        if (callers.isEmpty()) {
            this.playbackLooper = null;
            this.timeline = null;
            this.sourceInfo = null;
            this.enabledCallers.clear();
            onSourceReleased();
        } else {
            disableCaller(caller);
        }
    }

    public abstract void releasePeriod(MediaPeriod mediaPeriod);

    public abstract void releaseSourceInternal();

    public final void disableCaller(Handler2 caller) {
        HashSet callers = this.enabledCallers;
        boolean wasEmpty = callers.isEmpty();
        callers.remove(caller);
        // onDisabled fires only when the set goes from non-empty to empty; removing a caller that
        // is not there from an empty set does nothing.
        if (!wasEmpty && callers.isEmpty()) {
            onDisabled();
        }
    }

    public void onEnabled() {
    }

    public void onDisabled() {
    }

    public abstract void onSourceReleased();

    public final void removeEventListener(final MediaEventListener mediaEventListener) {
        CopyOnWriteArrayList dispatchers = this.eventListeners.listeners;
        // Matches by reference. CopyOnWriteArrayList iterates over a snapshot, so removing inside
        // the loop is allowed and every holder of that listener is removed.
        for (EventListenerHolder eventListenerHolder : (CopyOnWriteArrayList<EventListenerHolder>) dispatchers) {
            if (eventListenerHolder.listener == mediaEventListener) {
                dispatchers.remove(eventListenerHolder);
            }
        }
    }

    public final void removeDrmEventListener(final DrmEventListener drmEventListener) {
        CopyOnWriteArrayList dispatchers = this.drmEventListeners.listeners;
        for (ListenerHolder listenerHolder : (CopyOnWriteArrayList<ListenerHolder>) dispatchers) {
            if (listenerHolder.listener == drmEventListener) {
                dispatchers.remove(listenerHolder);
            }
        }
    }
}
