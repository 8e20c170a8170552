/*
 * Feeds classified frames through recordFrame and turns them into FrameJankStats in drainStats,
 * which also resets every counter for the next period. recordFrame keeps the last presented frame
 * as an anchor and adds each measured interval to jankCount and jankTotalUs. drainStats derives a
 * rate from frame count over the period when no timestamp was presented, and from interval count
 * over total time otherwise.
 */
package unnamed;

import kotlin.ranges.RangesKt;

public final class PlaybackQualityCounter {
  public boolean hasAnchor;
  public boolean anchorKeyframe;
  public boolean seenPresentation;
  public long totalFrames;
  public long keyFrames;
  public long syncFrames;
  public long jankCount;
  public long jankTotalUs;
  public long anchorTimestamp;
  public long anchorDuration;
  public long lastTimestamp;
  public final FrameJankStats drainStats(long periodMs, float rate) {
    long frames = totalFrames;
    long keys = keyFrames;
    long syncs = syncFrames;
    boolean presented = seenPresentation;
    long janks = jankCount;
    long jankUs = jankTotalUs;
    // A keyframe anchor still pending at drain time adds its own duration to this snapshot.
    if (hasAnchor && anchorKeyframe && anchorDuration > 0L) {
      janks++;
      jankUs += anchorDuration;
    }
  totalFrames = 0L;
  keyFrames = 0L;
  syncFrames = 0L;
  seenPresentation = false;
  jankCount = 0L;
  jankTotalUs = 0L;
  hasAnchor = false;
  anchorTimestamp = -1L;
  anchorDuration = 0L;
  anchorKeyframe = false;
  if (!presented) {
  if (frames <= 0L) return null;
  long period = (periodMs >= 1L ? periodMs : 1L);
  // A rate that is NaN, infinite or outside 30..240 becomes 60.
  float targetRate = ((Float.isInfinite(rate) || Float.isNaN(rate) || !(30.0F <= rate) || !(rate <= 240.0F)) ? 60.0F : rate);
  int fps = RangesKt.coerceIn((int)Math.ceil(targetRate), 30, 240);
  // Ceiling of fps times period over 1000 caps the frames possible: 60 fps over 1000 ms allows 60.
  long l7 = (long)fps * period + 999L;
  long l8 = l7 / 1000L;
  long frameCount = RangesKt.coerceIn(frames, 0L, l8 < 1L ? 1L : l8);
  fps = RangesKt.coerceIn((int)Math.ceil(targetRate), 30, 240);
  l7 = (long)fps * period + 999L;
  l8 = l7 / 1000L;
  frameCount = RangesKt.coerceIn(frameCount, 0L, l8 < 1L ? 1L : l8);
  // Rounded frames per second, capped at fps: 30 frames in 1000 ms gives (500+30000)/1000 = 30.
  fps = RangesKt.coerceIn((int)((period / 2L + 1000L * frameCount) / period), 0, fps);
  l7 = RangesKt.coerceIn(keys, 0L, frameCount);
  l8 = RangesKt.coerceIn(syncs, 0L, l7);
  // Needs a keyframe, or at least 8 frames above 5 fps.
  if (l7 == 0L && (frameCount < 8L || fps <= 5)) return null;
  return new FrameJankStats(fps, l7, l8);
  }
  if (frames <= 0L) return null;
  long period = (periodMs >= 1L ? periodMs : 1L);
  float targetRate = ((Float.isInfinite(rate) || Float.isNaN(rate) || !(30.0F <= rate) || !(rate <= 240.0F)) ? 60.0F : rate);
  int fps = RangesKt.coerceIn((int)Math.ceil(targetRate), 30, 240);
  long maxFrames = ((long)fps * period + 999L) / 1000L;
  long l13 = RangesKt.coerceIn(frames, 0L, maxFrames < 1L ? 1L : maxFrames);
  l13 = RangesKt.coerceIn(keys, 0L, l13);
  long bigJank = RangesKt.coerceIn(syncs, 0L, l13);
  if (janks <= 0L) return null;
  if (jankUs <= 0L) return null;
  if (l13 == 0L && janks < 7L) return null;
  // Count per 1e9 of summed duration: 60 intervals totalling 1e9 give 60, clamped to fps.
  return new FrameJankStats((int)RangesKt.coerceIn((long)Math.rint(janks * 1E9 / jankUs), 0L, fps), l13, bigJank);
}
  public final void recordFrame(long timestamp, FrameSample sample) {
    FrameClass frameClass = sample.classification;
    if (!frameClass.isCounted) return;
    // Repeated positive timestamps are counted once.
    if ((timestamp > 0L && timestamp == lastTimestamp)) return;
    if (timestamp > 0L) lastTimestamp = timestamp;
    totalFrames++;
    boolean isKeyFrame = frameClass.isKeyframe;
    if (isKeyFrame) {
      keyFrames++;
      if (frameClass.isSync) syncFrames++;
    }
    long rawDuration = sample.effectiveDurationNs;
    // Durations below 1 count as 1.
    long duration = (rawDuration >= 1L ? rawDuration : 1L);
    // Untimed frames add only keyframe durations, and only after a timed frame was seen.
    if (timestamp <= 0L) {
      if (seenPresentation && isKeyFrame) {
        jankCount++;
        jankTotalUs += duration;
      }
      return;
    }
    seenPresentation = true;
    if (!hasAnchor) {
      hasAnchor = true;
      anchorTimestamp = timestamp;
      anchorDuration = duration;
      anchorKeyframe = isKeyFrame;
      return;
    }
    if (timestamp > anchorTimestamp) {
      long interval = timestamp - anchorTimestamp;
      // A gap above 200000000 ends the run, so only a keyframe anchor's own duration counts.
      // Otherwise the whole interval counts: an anchor at 1000 and a next frame at 1016 add 16.
      long gap = interval - anchorDuration;
      if (gap > 200000000L) {
        if (anchorKeyframe) {
          jankCount++;
          jankTotalUs += anchorDuration;
        }
      } else {
        jankCount++;
        jankTotalUs += interval;
      }
      anchorTimestamp = timestamp;
      anchorDuration = duration;
      anchorKeyframe = isKeyFrame;
      return;
    }
    // Timestamps not after the anchor leave it unchanged.
    if (isKeyFrame) {
      jankCount++;
      jankTotalUs += duration;
    }
  }
}
