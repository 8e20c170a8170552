/*
 * Timeline wrapper that always reports its periods as placeholders; periods whose window has a
 * live configuration are also rewritten without ad playback info.
 */
package unnamed;

public final class ForwardingPeriodTimeline extends ForwardingTimeline {

  public final TimelineWindow2 window;

  /** Creates a forwarding timeline {@code timeline}. */
  public ForwardingPeriodTimeline(Timeline timeline) {
    super(timeline);
    window = new TimelineWindow2();
  }

  @Override
  public final TimelineWindow getPeriod(int periodIndex, TimelineWindow period, boolean setIds) {
    Timeline timeline = this.timeline;
    TimelineWindow result = timeline.getPeriod(periodIndex, period, setIds);
    // The window field is scratch space reused by every call, so each lookup overwrites the window
    // data from the previous one.
    if (timeline.getWindow(result.windowIndex, window, /* defaultPositionProjectionUs= */ 0L)
        .hasLiveConfiguration()) {
      result.set(
          period.id,
          period.uid,
          period.windowIndex,
          period.durationUs,
          period.positionInWindowUs,
          AdPlaybackInfo.NONE,
          /* isPlaceholder= */ true);
    } else {
      result.isPlaceholder = true;
    }
    return result;
  }
}
