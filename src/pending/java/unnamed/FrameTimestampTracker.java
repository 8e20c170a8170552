/*
 * Holds the clock, sampler and timebase quirk given to the constructor, plus a pending sample that
 * starts null and a last timestamp that starts at -1.
 */
package unnamed;

import androidx.camera.video.internal.compat.quirk.CameraUseInconsistentTimebaseQuirk;

public final class FrameTimestampTracker {

  public final CameraUseInconsistentTimebaseQuirk quirk;
  public final PerformanceHelper clock;
  public final ClockType sampler;

  public ClockType pendingSample;
  public long lastTimestamp = -1;

  public FrameTimestampTracker(PerformanceHelper clock, ClockType sampler, CameraUseInconsistentTimebaseQuirk quirk) {
    this.clock = clock;
    this.sampler = sampler;
    this.quirk = quirk;
  }

}
