package unnamed;

import android.view.MotionEvent;
import android.view.View;

import com.tapsdk.tapad.internal.runtime.plugin.AttributionTracker;
import com.tapsdk.tapad.internal.runtime.plugin.stub.SurfaceHost;
import com.tapsdk.tapad.internal.runtime.view.MediaSlotView;

/** A touch on an inline splash's media slot: claimed when it lands on an attributed view. */
public final class MediaTouchHandler implements MediaSlotView.TouchHandler {
    public final SurfaceHost host;
    public final AttributionTracker tracker;
    public final View mediaView;

    public MediaTouchHandler(SurfaceHost host, AttributionTracker tracker, View mediaView) {
        this.host = host;
        this.tracker = tracker;
        this.mediaView = mediaView;
    }

    @Override
    public boolean onTouch(MotionEvent event) {
        return host.hitTest(tracker, mediaView, event);
    }
}
