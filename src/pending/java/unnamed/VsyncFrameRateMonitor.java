/*
 * Follows display vsync to keep the latest frame time in c and the frame duration in d. start
 * registers a display listener and posts a vsync callback, and stop undoes both and resets c and
 * d. Each vsync schedules DispatchRunnable3 500 ms later and cancels the one scheduled before it.
 */
package unnamed;

import android.hardware.display.DisplayManager;
import android.os.Handler;
import android.view.Choreographer;

public final class VsyncFrameRateMonitor extends VideoFrameReleaseHelperBase implements Choreographer.VsyncCallback {
    public final Handler handler;

    public VsyncFrameRateMonitor(Choreographer choreographer, DisplayManager displayManager) {
        super(choreographer, displayManager);
        this.handler = Constants.o(null);
    }

    @Override
    public final void start() {
        b.registerDisplayListener(this, Constants.o(null));
        Choreographer choreographer = this.a;
        // Removing before posting keeps at most one vsync callback pending, even if start is
        // called twice.
        choreographer.removeVsyncCallback(this);
        choreographer.postVsyncCallback(this);
    }

    @Override
    public final void stop() {
        b.unregisterDisplayListener(this);
        handler.removeCallbacksAndMessages(null);
        a.removeVsyncCallback(this);
        // Both fields are reset to the same marker onVsync writes when it knows no duration.
        c = -9223372036854775807L;
        d = -9223372036854775807L;
    }

    @Override
    public final void onDisplayChanged(int i) {
        // Only changes to display 0, the default display, cancel pending work and repost the vsync
        // callback.
        if (i == 0) {
            handler.removeCallbacksAndMessages(null);
            Choreographer choreographer = this.a;
            choreographer.removeVsyncCallback(this);
            choreographer.postVsyncCallback(this);
        }
    }

    @Override
    public final void onVsync(Choreographer.FrameData frameData) {
        c = frameData.getFrameTimeNanos();
        Choreographer.FrameTimeline[] frameTimelines = frameData.getFrameTimelines();
        long frameDuration = -9223372036854775807L;
        // The duration is the gap between the expected presentation times of the first two
        // timelines; with fewer than two timelines, or a zero gap, d gets the no-value marker.
        // Example: 16,666,667 ns and 33,333,334 ns give 16,666,667 ns.
        if (frameTimelines.length >= 2) {
            long expectedPresentationTimeNanos = frameTimelines[1].getExpectedPresentationTimeNanos() - frameTimelines[0].getExpectedPresentationTimeNanos();
            if (expectedPresentationTimeNanos != 0) {
                frameDuration = expectedPresentationTimeNanos;
            }
            this.d = frameDuration;
        } else {
            this.d = frameDuration;
        }
        // Because each vsync cancels the previous task, DispatchRunnable3 runs only after 500 ms
        // pass with no newer vsync.
        handler.removeCallbacksAndMessages(null);
        handler.postDelayed(new DispatchRunnable3(this, 22), 500);
    }
}
