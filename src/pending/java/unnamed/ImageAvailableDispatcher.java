/*
 * Handles each image-available event by checking owner.locked under owner.delegate's monitor and,
 * if it is not locked, queuing a CodeSwitchRunnable built from 5, owner and callback on the
 * executor; the ImageReader argument is not used.
 */
package unnamed;

import android.media.ImageReader;

import java.util.concurrent.Executor;

public final class ImageAvailableDispatcher implements ImageReader.OnImageAvailableListener {
    public final VideoCaptureComponent owner;
    public final Executor executor;
    public final ImageCallback callback;

    public ImageAvailableDispatcher(VideoCaptureComponent owner, Executor executor, ImageCallback callback) {
        this.owner = owner;
        this.executor = executor;
        this.callback = callback;
    }

    @Override
    public final void onImageAvailable(ImageReader imageReader) {
        VideoCaptureComponent owner = this.owner;
        Executor executor = this.executor;
        ImageCallback callback = this.callback;
        // Holding this monitor keeps the locked check and the execute call together with respect
        // to other code synchronizing on the same object.
        synchronized (owner.delegate) {
            if (!owner.locked) {
                executor.execute(new CodeSwitchRunnable(5, owner, callback));
            }
        }
    }
}
