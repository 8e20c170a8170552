package unnamed;

import android.view.View;

import com.tapsdk.tapad.group.ads.AdData;
import com.tapsdk.tapad.group.ads.AdSessionBase;
import com.tapsdk.tapad.group.ads.ScreenshotCapture;

/**
 * A screenshot step of ScreenshotCapture: kind 0 (the delayed capture, on the main thread) asks
 * for a session's capture on the worker, kind 1 (on the worker) takes it.
 */
public final class CaptureRunnable implements Runnable {
    public final ScreenshotCapture capture;
    public final AdData data;
    public final View view;
    public final int kind;

    public CaptureRunnable(ScreenshotCapture capture, AdData data, View view, int kind) {
        this.capture = capture;
        this.data = data;
        this.view = view;
        this.kind = kind;
    }

    @Override
    public void run() {
        if (kind == 0 && data instanceof AdSessionBase) {
            capture.requestCapture((AdSessionBase) data, view);
        } else {
            capture.captureScreenshot(data, view);
        }
    }
}
