/*
 * Frame timing contract: callback, time source, frame time and Handler-based frame posting.
 */
package unnamed;

import android.os.Handler;

public interface FrameTimer {
    NoOpSink DEFAULT = new NoOpSink();

    void setCallback(Wrapper wrapper);

    PlaybackCallback getTimeSource();

    long getFrameTime();

    void postFrame(Handler handler, Wrapper wrapper);
}
