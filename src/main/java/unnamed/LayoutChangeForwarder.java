/*
 * Forwards layout changes from a view to one of two targets, chosen by the kind fixed at
 * construction: kinds 0 and 1 make a ScrollTracker recheck its scroll view, and any other kind
 * passes all nine coordinates on to a FeedAdBadge.
 */
package unnamed;

import android.view.View;

public final class LayoutChangeForwarder implements View.OnLayoutChangeListener {
    public final int kind;
    public final Object target;

    public LayoutChangeForwarder(Object target, int kind) {
        this.kind = kind;
        this.target = target;
    }

    @Override
    public final void onLayoutChange(View view, int left, int top, int right, int bottom, int oldLeft, int oldTop, int oldRight, int oldBottom) {
        switch (this.kind) {
            case 0:
                ((ScrollTracker) this.target).recheckScrollView();
                break;
            case 1:
                ((ScrollTracker) this.target).recheckScrollView();
                break;
            // Every kind other than 0 and 1 lands here, so the target must then be a FeedAdBadge
            // or the cast throws.
            default:
                ((com.tapsdk.tapad.internal.FeedAdBadge) this.target).onHostLayoutChange(view, left, top, right, bottom, oldLeft, oldTop, oldRight, oldBottom);
                break;
        }
    }
}
