/*
 * Passes every layout change of the view it listens on, with all eight bounds in the listener's
 * order, straight to the ad activity's handleLayoutChange.
 */
package unnamed;

import android.view.View;

import com.tapsdk.tapad.internal.runtime.plugin.stub.BaseAdActivity;

/** Kind 0: hands the ad container's layout changes to its activity. */
public final class LayoutChangeRelay implements View.OnLayoutChangeListener {
    public final BaseAdActivity activity;
    public final int kind;

    public LayoutChangeRelay(BaseAdActivity activity, int kind) {
        this.activity = activity;
        this.kind = kind;
    }

    @Override
    public void onLayoutChange(View v, int left, int top, int right, int bottom,
                               int oldLeft, int oldTop, int oldRight, int oldBottom) {
        // The changed view goes along too, so the activity knows which of its views moved.
        activity.handleLayoutChange(v, left, top, right, bottom, oldLeft, oldTop, oldRight, oldBottom);
    }
}
