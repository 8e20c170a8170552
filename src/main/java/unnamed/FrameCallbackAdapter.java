package unnamed;

import android.view.Choreographer;

/**
 * A frame callback that runs its task when the frame comes (FrameUtil.postFrame, kind 2).
 */
public final class FrameCallbackAdapter implements Choreographer.FrameCallback {
    public final Runnable task;
    public final int kind;

    public FrameCallbackAdapter(Runnable task, int kind) {
        this.task = task;
        this.kind = kind;
    }

    @Override
    public void doFrame(long frameTimeNanos) {
        task.run();
    }
}
