package unnamed;

import com.tapsdk.tapad.internal.runtime.MediaSurface;
import com.tapsdk.tapad.internal.runtime.VideoPlayerManager;

/**
 * Reports, on the main thread, that the progress thread could not read a video's position; the
 * manager drops it unless that thread is still the video's current one.
 */
public final class ProgressErrorRunnable implements Runnable {
    public final VideoPlayerManager manager;
    public final MediaSurface info;
    public final Thread thread;
    public final int id;
    public final Exception error;

    public ProgressErrorRunnable(VideoPlayerManager manager, MediaSurface info, Thread thread, int id, Exception error) {
        this.manager = manager;
        this.info = info;
        this.thread = thread;
        this.id = id;
        this.error = error;
    }

    @Override
    public final void run() {
        this.manager.onProgressError(this.info, this.thread, this.id, this.error);
    }
}
