/*
 * Wraps one inner source and republishes its timeline clipped from the window start up to a
 * configured end. Each period it creates is a ClippedMediaPeriod registered in mediaPeriods and
 * given the current startUs and endUs. Each inner timeline refresh runs updateClipping, which
 * recomputes those bounds, builds a ClippedTimeline and publishes it through refreshSourceInfo. A
 * clipping failure is kept in clippingError and pushed to every registered period.
 * maybeThrowSourceInfoRefreshError rethrows it until releaseSourceInternal clears it.
 */
package unnamed;

import java.util.ArrayList;

/**
 * Wraps a single source and exposes its timeline clipped to a configured end position.
 */
public final class ClippingMediaSource extends CompositeMediaSource {

  public final ArrayList<ClippedMediaPeriod> mediaPeriods;
  public final TimelineWindowDefinition window;
  public final TimeAnchor clippingConfig;

  /**
   * Bounds in the inner period's time base; endUs of Long.MIN_VALUE means no end.
   */
  public long startUs;
  public long endUs;
  public IllegalClippingException clippingError;
  public ClippedTimeline clippingTimeline;

  /**
   * Creates a new clipping source.
   *
   * @param mediaSource holder of the source to wrap and of its clipping options.
   */
  public ClippingMediaSource(VideoCaptureComponent mediaSource) {
    super((MediaSource) mediaSource.imageReader);

    this.clippingConfig = new TimeAnchor((ClippingOptions) mediaSource.delegate);
    this.mediaPeriods = new ArrayList<>();
    this.window = new TimelineWindowDefinition();
  }

  @Override
  public final MediaPeriod createPeriod(
      CacheKey id, final BufferAllocator allocator, long startPositionUs) {
    final MediaPeriod mediaPeriod =
        mediaSource.createPeriod(id, allocator, startPositionUs);

    ClippedMediaPeriod clippedMediaPeriod =
            new ClippedMediaPeriod(
                    mediaPeriod, true, startUs, endUs, 0);

    mediaPeriods.add(clippedMediaPeriod);

    return clippedMediaPeriod;
  }

  @Override
  public final void maybeThrowSourceInfoRefreshError() {
    try {
      if (clippingError != null) {
        throw clippingError;
      }
      super.maybeThrowSourceInfoRefreshError();
    } catch (Throwable t) {
      throw sneakyThrow(t);
    }
  }

  @Override
  public final void releasePeriod(MediaPeriod mediaPeriod) {
    // Fails the state check for a period not created here or already released.
    Checks.checkState(mediaPeriods.remove(mediaPeriod));
    ClippedMediaPeriod clippedMediaPeriod = (ClippedMediaPeriod) mediaPeriod;
    mediaSource.releasePeriod(clippedMediaPeriod.mediaPeriod);
    if (mediaPeriods.isEmpty()) {
      // With no periods left, the stored inner timeline is clipped afresh through the first branch
      // of updateClipping, which needs clippingTimeline to have been set by an earlier refresh.
      updateClipping(clippingTimeline.timeline);
    }
  }

  @Override
  public final void releaseSourceInternal() {
    super.releaseSourceInternal();
    clippingError = null;
    clippingTimeline = null;
  }

  @Override
  public final void onSourceInfoRefreshed(Timeline timeline) {
    if (clippingError != null) {
      // Once clipping has failed, further refreshes are ignored until release.
      return;
    }
    updateClipping(timeline);
  }

  public final void updateClipping(Timeline timeline) {
    timeline.getWindow(0, window);
    long windowPositionInPeriodUs = window.positionInFirstPeriodUs;
    long fromUs;
    long toUs = Long.MIN_VALUE;
    // Fresh bounds are taken only when no period holds the old ones: with the window at 2000000
    // and a configured end of 5000000, startUs is 2000000, endUs is 7000000 and the timeline is
    // clipped to 0 through 5000000.
    if (mediaPeriods.isEmpty() || clippingTimeline == null) {
      long clipEndUs = clippingConfig.endUs;
      this.startUs = windowPositionInPeriodUs;
      this.endUs =
              clipEndUs == Long.MIN_VALUE
                  ? Long.MIN_VALUE
                  : windowPositionInPeriodUs + clipEndUs;
      int count = mediaPeriods.size();
      for (int i = 0; i < count; i++) {
        ClippedMediaPeriod period = mediaPeriods.get(i);
        period.startUs = this.startUs;
        period.endUs = this.endUs;
      }
      fromUs = 0L;
      toUs = clipEndUs;
    } else {
      // Periods already handed out keep their clipping; express it relative to the new window.
      fromUs = this.startUs - windowPositionInPeriodUs;
      // For example, keeping startUs 2000000 and endUs 7000000 with the window now at 1000000
      // clips from 1000000 to 6000000.
      if (this.endUs != Long.MIN_VALUE) {
        toUs = this.endUs - windowPositionInPeriodUs;
      }
    }
    ClippedTimeline clippedTimeline;
    try {
      clippedTimeline = clippingTimeline = new ClippedTimeline(timeline, fromUs, toUs);
    } catch (IllegalClippingException e) {
      clippingError = e;
      for (int i = 0; i < mediaPeriods.size(); i++) {
        mediaPeriods.get(i).clippingError = clippingError;
      }
      return;
    }
    refreshSourceInfo(clippedTimeline);
  }

  /** Rethrows {@code thrown} without declaring it. */
  @SuppressWarnings("unchecked")
  private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
    throw (T) thrown;
  }

}
