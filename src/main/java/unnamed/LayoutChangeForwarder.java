package unnamed;

import android.view.View;

/**
 * Forwards layout changes to target according to kind. Kinds 0 and 1 behave the same.
 */
public final class LayoutChangeForwarder implements View.OnLayoutChangeListener {
    public final int kind;
    public final Object target;

    public LayoutChangeForwarder(Object target, int kind) {
        this.kind = kind;
        this.target = target;
    }

    @Override
    public final void onLayoutChange(View view, int i, int i2, int i3, int i4, int i5, int i6, int i7, int i8) {
        switch (this.kind) {
            case 0:
                ((ScrollTracker) this.target).recheckScrollView();
                break;
            case 1:
                ((ScrollTracker) this.target).recheckScrollView();
                break;
            default:
                ((com.tapsdk.tapad.internal.FeedAdBadge) this.target).onHostLayoutChange(view, i, i2, i3, i4, i5, i6, i7, i8);
                break;
        }
    }
}
