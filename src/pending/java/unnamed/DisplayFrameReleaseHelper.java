/*
 * Tracks the default display's refresh period and its recent frame time. register attaches a
 * display listener and a Choreographer frame callback, and unregister detaches both and resets the
 * values. doFrame records the frame time and re-arms itself every 500 ms, while onDisplayChanged
 * re-reads the refresh rate.
 */
package unnamed;

import android.hardware.display.DisplayManager;
import android.view.Choreographer;
import android.view.Display;

public final class DisplayFrameReleaseHelper extends VideoFrameReleaseHelperBase implements Choreographer.FrameCallback {

    public DisplayFrameReleaseHelper(Choreographer choreographer, DisplayManager displayManager) {
        super(choreographer, displayManager);
    }

    @Override
    public void register() {
    this.displayManager.registerDisplayListener(this, Constants.createHandler(null));
    // Removing before posting leaves at most one pending callback.
    this.choreographer.removeFrameCallback(this);
    this.choreographer.postFrameCallback(this);
    Display display = this.displayManager.getDisplay(0);
    if (display != null) {
      double refreshRate = (double)display.getRefreshRate();
      // At 60 Hz this gives 16666666 ns.
      this.refreshPeriodNs = (long)(1.0E9D / refreshRate);
    } else {
      CommonUtils2.logWarn("VideoFrameReleaseHelper", "Unable to query display refresh rate");
      // Sentinel for an unknown period, the same value unregister uses.
      this.refreshPeriodNs = -9223372036854775807L;
    }
  }

    @Override
    public void unregister() {
    this.displayManager.unregisterDisplayListener(this);
    this.choreographer.removeFrameCallback(this);
    this.lastFrameTimeNs = -9223372036854775807L;
    this.refreshPeriodNs = -9223372036854775807L;
  }

    @Override
    public void doFrame(long frameTimeNanos) {
    this.lastFrameTimeNs = frameTimeNanos;
    this.choreographer.removeFrameCallback(this);
    // The frame time refreshes about twice a second rather than every frame.
    this.choreographer.postFrameCallbackDelayed(this, 500L);
  }

    @Override
    public void onDisplayChanged(int displayId) {
    // Changes to other displays are ignored.
    if (displayId == 0) {
      this.choreographer.removeFrameCallback(this);
      this.choreographer.postFrameCallback(this);
      Display display = this.displayManager.getDisplay(0);
      if (display != null) {
        double refreshRate = (double)display.getRefreshRate();
        this.refreshPeriodNs = (long)(1.0E9D / refreshRate);
      } else {
        CommonUtils2.logWarn("VideoFrameReleaseHelper", "Unable to query display refresh rate");
        this.refreshPeriodNs = -9223372036854775807L;
      }
    }
  }
}
