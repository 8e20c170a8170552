/*
 * Wraps a child media source and exposes a placeholder timeline until the child reports its own,
 * so a period can be created before the child is prepared. Until then, createPeriod keeps a single
 * DeferredMediaPeriod and may trigger preparation. onChildSourceInfoRefreshed then installs the
 * child's timeline, adjusts that period's start, and creates its child period. PlaceholderTimeline
 * carries the uid pair used to translate period uids in both directions.
 */
package unnamed;

import android.util.Pair;

import androidx.annotation.Nullable;

import java.util.Objects;

public final class MaskingMediaSource extends CompositeMediaSource {

  public final boolean useLazyPreparation;
  public final TimelineWindow2 window;
  public final TimelineWindow periodHolder;

  public PlaceholderTimeline timeline;
  @Nullable public DeferredMediaPeriod period;
  /**
   * hasRealTimeline means the timeline came from the child rather than the media item. hasTimeline
   * means a refresh has arrived since the last release.
   */
  public boolean hasRealTimeline;
  public boolean hasTimeline;
  public boolean isPrepared;


  public MaskingMediaSource(MediaSourceBase mediaSource, boolean useLazyPreparation) {
    super(mediaSource);
    // Lazy preparation applies only when it is requested and the child reports canUpdateMediaItem.
    this.useLazyPreparation = useLazyPreparation && mediaSource.canUpdateMediaItem();
    window = new TimelineWindow2();
    periodHolder = new TimelineWindow();
    Timeline mediaSourceTimeline = mediaSource.getInitialTimeline();
    // An initial timeline from the child is wrapped with null uids, so no uid translation happens.
    // Otherwise the media item's timeline gets the placeholder uids.
    if (mediaSourceTimeline != null) {
      timeline = new PlaceholderTimeline(mediaSourceTimeline, null, null);
      hasRealTimeline = true;
    } else {
      MediaSourceInfo mediaItem = mediaSource.getMediaItem();
      SourceInfoTimeline sourceInfoTimeline = new SourceInfoTimeline(mediaItem);
      timeline = new PlaceholderTimeline(
              sourceInfoTimeline, TimelineWindow2.PLACEHOLDER_UID, PlaceholderTimeline.PLACEHOLDER_UID);
    }
  }

  @Override
  public final void prepareSource() {
    // With lazy preparation, the child is prepared later by the first createPeriod that arrives
    // before a timeline.
    if (!useLazyPreparation) {
      isPrepared = true;
      prepareChildSource();
    }
  }

  @Override
  public final void prepareSourceInternal(MediaSourceInfo mediaTransferListener) {
    this.timeline = hasRealTimeline
            ? new PlaceholderTimeline(SourceTimeline.create(timeline.timeline, mediaTransferListener), timeline.replacedWindowUid, timeline.placeholderId)
            : new PlaceholderTimeline(new SourceInfoTimeline(mediaTransferListener), TimelineWindow2.PLACEHOLDER_UID, PlaceholderTimeline.PLACEHOLDER_UID);
    mediaSource.prepareSourceInternal(mediaTransferListener);
  }

  @Override
  public final void onChildSourceInfoRefreshed(Timeline newTimeline) {
    CacheKey idForMaskingPeriodPreparation = null;
    // After the first refresh, later timelines keep the existing uid pair, and a waiting period
    // only has its pending seek re-clamped.
    if (hasTimeline) {
      timeline = new PlaceholderTimeline(newTimeline, timeline.replacedWindowUid, timeline.placeholderId);
      if (period != null) {
        long periodStartPositionUs = period.pendingSeekUs;
        updatePeriodStartPosition(periodStartPositionUs);
      }
    } else if (newTimeline.isEmpty()) {
      timeline =
              hasRealTimeline
                      ? new PlaceholderTimeline(newTimeline, timeline.replacedWindowUid, timeline.placeholderId)
                      : new PlaceholderTimeline(
                              newTimeline,
                              TimelineWindow2.PLACEHOLDER_UID,
                              PlaceholderTimeline.PLACEHOLDER_UID);
    } else {
      // For the first non-empty timeline, window 0's default position and uid are read before
      // window is reused below for the old timeline.
      newTimeline.getWindow(0, window);
      long windowDefaultPositionUs = window.defaultPositionUs;
      Object newWindowUid = window.uid;
      if (period != null) {
        long periodStartPositionUs = period.startPositionUs;
        timeline.getPeriodByUid(period.periodId.periodUid, periodHolder);
        long oldPositionInWindowUs = periodStartPositionUs + periodHolder.positionInWindowUs;
        timeline.getWindow(0, window, 0);
        // A period that started away from the old default keeps its position. For example, a start
        // of 2,000,000 with offset 0, in a window defaulting to 0, resolves at 2,000,000 rather
        // than at the new default.
        if (oldPositionInWindowUs != window.defaultPositionUs) {
          windowDefaultPositionUs = oldPositionInWindowUs;
        }
      }
      Pair<Object, Long> periodPositionUs =
              newTimeline.getPeriodPosition(window, periodHolder, 0, windowDefaultPositionUs);
      Object newPeriodUid = periodPositionUs.first;
      long newWindowPositionUs = periodPositionUs.second;
      timeline =
              hasRealTimeline
                      ? new PlaceholderTimeline(newTimeline, timeline.replacedWindowUid, timeline.placeholderId)
                      : new PlaceholderTimeline(newTimeline, newWindowUid, newPeriodUid);
      if (period != null && updatePeriodStartPosition(newWindowPositionUs)) {
        Object periodUid = period.periodId.periodUid;
        // If the waiting period still carries the placeholder uid, its child period is addressed
        // by the real period uid.
        idForMaskingPeriodPreparation = period.periodId.copyWithPeriodUid(
                timeline.placeholderId != null && periodUid.equals(PlaceholderTimeline.PLACEHOLDER_UID)
                        ? timeline.placeholderId
                        : periodUid);
      }
    }
    hasRealTimeline = true;
    hasTimeline = true;
    refreshSourceInfo(timeline);
    if (idForMaskingPeriodPreparation != null) {
      // The child period is created only after refreshSourceInfo has published the new timeline.
      Objects.requireNonNull(period).createPeriod(idForMaskingPeriodPreparation);
    }
  }

  @Override
  public final CacheKey getMediaPeriodIdForChildMediaPeriodId(CacheKey mediaPeriodId) {
    Object periodUid = mediaPeriodId.periodUid;
    // Reverses the createPeriod mapping, turning the real period uid back into the placeholder
    // uid.
    return mediaPeriodId.copyWithPeriodUid(
            timeline.placeholderId != null && timeline.placeholderId.equals(periodUid)
                    ? PlaceholderTimeline.PLACEHOLDER_UID
                    : periodUid);
  }

  @Override
  public final DeferredMediaPeriod createPeriod(CacheKey id, BufferAllocator allocator, long startPositionUs) {
    DeferredMediaPeriod mediaPeriod = new DeferredMediaPeriod(id, allocator, startPositionUs);
    Checks.checkState(mediaPeriod.mediaSource == null);
    mediaPeriod.mediaSource = mediaSource;
    // With a timeline, the child period is created at once. Without one, this period replaces any
    // earlier waiting period and triggers lazy preparation if it has not happened yet.
    if (hasTimeline) {
      Object periodUid = id.periodUid;
      CacheKey idInSource = id.copyWithPeriodUid(
              timeline.placeholderId != null && periodUid.equals(PlaceholderTimeline.PLACEHOLDER_UID)
                      ? timeline.placeholderId
                      : periodUid);
      mediaPeriod.createPeriod(idInSource);
    } else {
      this.period = mediaPeriod;
      if (!isPrepared) {
        isPrepared = true;
        prepareChildSource();
      }
    }
    return mediaPeriod;
  }

  @Override
  public final void releasePeriod(MediaPeriod mediaPeriod) {
    DeferredMediaPeriod deferredPeriod = (DeferredMediaPeriod) mediaPeriod;
    // The child period exists only after createPeriod has run on the deferred period. Clearing the
    // waiting reference means later refreshes skip it.
    if (deferredPeriod.mediaPeriod != null) {
      MediaSourceBase mediaSource = Objects.requireNonNull(deferredPeriod.mediaSource);
      mediaSource.releasePeriod(deferredPeriod.mediaPeriod);
    }
    if (mediaPeriod == period) {
      period = null;
    }
  }

  @Override
  public final void releaseSource() {
    // hasRealTimeline is not reset, so the next prepareSourceInternal keeps the child-derived uid
    // pair.
    hasTimeline = false;
    isPrepared = false;
    super.releaseSource();
  }

  /**
   * Requires a non-null waiting period. Returns false if its uid is not in the timeline. Otherwise
   * it stores the start as the pending seek, clamped below a known duration: duration 10,000,000
   * with start 12,000,000 gives 9,999,999, and duration 0 gives 0.
   */
  public final boolean updatePeriodStartPosition(long newStartPositionUs) {
    DeferredMediaPeriod period = this.period;
    int periodIndex = timeline.getIndexOfPeriod(period.periodId.periodUid);
    if (periodIndex == -1) {
      return false;
    }
    timeline.getPeriod(periodIndex, periodHolder, false);
    long windowDurationUs = periodHolder.durationUs;
    if (windowDurationUs != -9223372036854775807L && newStartPositionUs >= windowDurationUs) {
      newStartPositionUs = Math.max(0L, windowDurationUs - 1L);
    }
    period.pendingSeekUs = newStartPositionUs;
    return true;
  }

}
