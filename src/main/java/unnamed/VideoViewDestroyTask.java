/*
 * Queues a view teardown as a Runnable. With operation 0 it hands the target view to
 * VideoPlayerManager.destroyView, and any other operation does nothing.
 */
package unnamed;

import android.view.View;

import com.tapsdk.tapad.internal.runtime.VideoPlayerManager;

public final class VideoViewDestroyTask implements Runnable {
    public final int operation;
    public final View target;

    public VideoViewDestroyTask(View target, int operation) {
        this.operation = operation;
        this.target = target;
    }

    @Override
    public final void run() {
        // Operation 0 tears the video view tree down (VideoPlayerManager.releaseViewTree).
        switch (this.operation) {
            case 0:
                VideoPlayerManager.destroyView(this.target);
                break;
        }
    }
}
