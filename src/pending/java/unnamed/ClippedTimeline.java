/*
 * Wraps a single-window timeline and exposes only the part between a start and an end position in
 * microseconds. Period and window positions are shifted so the clip begins at zero. The
 * constructor rejects an end before the start, a source whose h() is not 1, and a non-zero start
 * on a window that is neither seekable nor a placeholder, each with its own yz code.
 */
package unnamed;

public final class ClippedTimeline extends uu0 {
  public final long startUs;
  public final long endUs;
  public final long durationUs;
  public final boolean dynamic;

  // Long.MIN_VALUE clips to the end of the source; -9223372036854775807L marks an unset time.
  public ClippedTimeline(
          fx3 timeline, long startPositionUs, long endPositionUs)
          throws yz {
    super(timeline);
    // Long.MIN_VALUE is exempt here because it is resolved to the window's duration further down.
    if (endPositionUs != Long.MIN_VALUE && endPositionUs < startPositionUs) {
      throw new yz(2, startPositionUs, endPositionUs);
    }
    if (timeline.h() != 1) {
      throw new yz(0);
    }
    TimelineWindow2 window = timeline.m(/* windowIndex= */ 0, new TimelineWindow2(), 0L);
    // Negative starts are treated as 0 before the seekability check, so they never trigger error
    // code 1.
    startPositionUs = Math.max(0L, startPositionUs);
    if (!window.placeholder && startPositionUs != 0 && !window.seekable) {
      throw new yz(1);
    }
    endPositionUs = endPositionUs == Long.MIN_VALUE ? window.durationUs : Math.max(0L, endPositionUs);
    // Clamps only when the source duration is known. Example: duration 10,000,000 with start
    // 12,000,000 and end Long.MIN_VALUE gives end and start both 10,000,000, and a clip duration
    // of 0.
    if (window.durationUs != -9223372036854775807L) {
      if (endPositionUs > window.durationUs) {
        endPositionUs = window.durationUs;
      }
      if (startPositionUs > endPositionUs) {
        startPositionUs = endPositionUs;
      }
    }
    this.startUs = startPositionUs;
    this.endUs = endPositionUs;
    this.durationUs = endUs != -9223372036854775807L ? endUs - startUs : -9223372036854775807L;
    // The clip is dynamic only if the source is dynamic and the clip reaches the source's end, or
    // its end is unset.
    this.dynamic = window.dynamic
            && (endUs == -9223372036854775807L || (window.durationUs != -9223372036854775807L && endUs == window.durationUs));
  }

  @Override
  public final dx3 f(int periodIndex, dx3 period, boolean setIds) {
    b.f(/* periodIndex= */ 0, period, setIds);
    long positionInClippedWindowUs = period.e - startUs;
    long periodDurationUs =
            durationUs == -9223372036854775807L ? -9223372036854775807L : durationUs - positionInClippedWindowUs;
    period.h(
            period.a,
            period.b,
            /* windowIndex= */ 0,
            periodDurationUs,
            positionInClippedWindowUs,
            e5.c,
            period.f);
    return period;
  }

  @Override
  public final TimelineWindow2 m(
          int windowIndex, TimelineWindow2 window, long defaultPositionProjectionUs) {
    b.m(/* windowIndex= */ 0, window, 0L);
    // The clip's window begins startUs further into the first period than the source window does.
    window.positionInFirstPeriodUs = startUs + window.positionInFirstPeriodUs;
    window.durationUs = durationUs;
    window.dynamic = dynamic;
    // A known default position is clamped into [startUs, endUs], then made relative to the clip.
    // Example: default 1,000,000, start 3,000,000, end 8,000,000 gives 3,000,000, which becomes 0.
    if (window.defaultPositionUs != -9223372036854775807L) {
      window.defaultPositionUs = Math.max(window.defaultPositionUs, startUs);
      window.defaultPositionUs =
              endUs == -9223372036854775807L ? window.defaultPositionUs : Math.min(window.defaultPositionUs, endUs);
      window.defaultPositionUs -= startUs;
    }
    // Wall-clock start times move forward by the clip start in ms, except when they are unset.
    long startMs = Constants.usToMs(startUs);
    if (window.presentationStartTimeMs != -9223372036854775807L) {
      window.presentationStartTimeMs += startMs;
    }
    if (window.windowStartTimeMs != -9223372036854775807L) {
      window.windowStartTimeMs += startMs;
    }
    return window;
  }
}
