package unnamed;

import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;

import com.tapsdk.tapad.internal.runtime.fallback.EventSink;
import com.tapsdk.tapad.internal.runtime.fallback.TerminationEvent;
import com.tapsdk.tapad.internal.runtime.plugin.AttributionTracker;
import com.tapsdk.tapad.internal.runtime.plugin.stub.BaseAdActivity;
import com.tapsdk.tapad.internal.runtime.view.MediaSlotView;

/**
 * Kind 0: a touch on a full-screen ad page's provider media slot (target the attribution, first
 * the page's container, second the slot). Kind 1: a full-screen ad activity's fallback session
 * has ended; the activity settles it.
 */
public final class GenericCallback implements EventSink, MediaSlotView.TouchHandler {
    public final Object target;
    public final Object first;
    public final Object second;
    public final int kind;

    public GenericCallback(Object target, Object first, Object second, int kind) {
        this.target = target;
        this.first = first;
        this.second = second;
        this.kind = kind;
    }

    @Override
    public void onEvent(TerminationEvent event) {
        ((BaseAdActivity) target).onFallbackTerminated((String) first, (String) second, event);
    }

    @Override
    public boolean onTouch(MotionEvent event) {
        return BaseAdActivity.dispatchViewTouch((AttributionTracker) target, (FrameLayout) first, (View) second, event);
    }
}
