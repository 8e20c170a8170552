/*
 * Forwards each layout pass of the observed view to owner.resizeListener as a width and height;
 * for example, left 10 and right 110 give a width of 100.
 */
package unnamed;

import android.view.View;
import kotlin.jvm.functions.Function2;

public final class LayoutSizeListener implements View.OnLayoutChangeListener {
    public final int mode;
    public final BannerAdImpl owner;

    public LayoutSizeListener(BannerAdImpl owner, int mode) {
        this.mode = mode;
        this.owner = owner;
    }

    @Override
    public final void onLayoutChange(View view, int left, int top, int right, int bottom, int oldLeft, int oldTop, int oldRight, int oldBottom) {
        Function2 listener;
        // Both branches do the same thing, so mode does not change the result, and a null
        // resizeListener turns the call into a no-op.
        switch (this.mode) {
            case 0:
                // Read at every layout change, so a listener set or cleared later takes effect on
                // the next pass.
                listener = this.owner.resizeListener;
                if (listener != null) {
                    listener.invoke(right - left, bottom - top);
                    break;
                }
                break;
            default:
                listener = this.owner.resizeListener;
                if (listener != null) {
                    listener.invoke(right - left, bottom - top);
                    break;
                }
                break;
        }
    }
}
