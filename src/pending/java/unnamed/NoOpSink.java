/*
 * FrameTimer that does nothing: it has no time source, ignores posted frames and callbacks, and
 * reports a frame time of 0.
 */
package unnamed;

import android.os.Handler;

public final class NoOpSink implements FrameTimer {
    @Override
    public final PlaybackCallback getTimeSource() {
        // Callers must handle a null time source.
        return null;
    }

    @Override
    public final void postFrame(Handler handler, Wrapper wrapper) {
    }

    @Override
    public final void setCallback(Wrapper wrapper) {
    }

    @Override
    public final long getFrameTime() {
        return 0;
    }
}
