package unnamed;

import android.view.View;

/**
 * Follows the layout of the view a RoundedClipView clips: each new layout applies the clip again
 * at the new size. kind is the listener's kind as the clip view creates it.
 */
public final class ClipLayoutListener implements View.OnLayoutChangeListener {
    public final RoundedClipView clipView;
    public final int kind;

    public ClipLayoutListener(RoundedClipView clipView, int kind) {
        this.clipView = clipView;
        this.kind = kind;
    }

    @Override
    public void onLayoutChange(View view, int left, int top, int right, int bottom, int oldLeft, int oldTop,
            int oldRight, int oldBottom) {
        clipView.applyClip();
    }
}
