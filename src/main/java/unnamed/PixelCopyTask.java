/*
 * Receives PixelCopy's completion for one screenshot. It keeps the request, target bitmap, source
 * view and size given when the copy was started, and hands them on with PixelCopy's result code.
 */
package unnamed;

import android.graphics.Bitmap;
import android.view.PixelCopy;
import android.view.View;

import com.tapsdk.tapad.group.ads.CaptureRequest;
import com.tapsdk.tapad.group.ads.ScreenshotCapture;

/** The window copy's result for a screenshot, handed to ScreenshotCapture.reportPixelCopy. */
public final class PixelCopyTask implements PixelCopy.OnPixelCopyFinishedListener {
    public final CaptureRequest request;
    public final Bitmap bitmap;
    public final View view;
    public final int width;
    public final int height;

    public PixelCopyTask(CaptureRequest request, Bitmap bitmap, View view, int width, int height) {
        this.request = request;
        this.bitmap = bitmap;
        this.view = view;
        this.width = width;
        this.height = height;
    }

    @Override
    public void onPixelCopyFinished(int copyResult) {
        // copyResult is passed on unchanged, whether success or an error code.
        ScreenshotCapture.reportPixelCopy(request, bitmap, view, width, height, copyResult);
    }
}
