/*
 * Steps the header animation of a TapTapHeaderBehavior in one of three modes chosen at
 * construction. The fling and snap-scroll modes each read one scroller's Y position, advance that
 * scroller, and offset the target view by the negative of the change. They then repost the same
 * runnable on the next animation frame until the scroller finishes. A finished fling hands over to
 * snap(), while a finished snap scroll clears the snapping state, and mode 0 checks whether
 * snapping can be cleared.
 */
package unnamed;

import android.util.Log;
import android.view.View;

import com.taptap.infra.widgets.TapTapHeaderBehavior;

public final class HeaderSnapRunnable implements Runnable {
    // 0: snap check, 1: fling step, otherwise: snap scroll step
    public final int mode;
    public final TapTapHeaderBehavior behavior;

    public HeaderSnapRunnable(TapTapHeaderBehavior tapTapHeaderBehavior, int i) {
        this.mode = i;
        this.behavior = tapTapHeaderBehavior;
    }

    @Override // java.lang.Runnable
    public final void run() {
        TapTapHeaderBehavior behavior = this.behavior;
        switch (this.mode) {
            case 0:
                Log.e("TapTapHeaderBehavior", "run: snapRunable " + behavior.snaping);
                if (behavior.getTopAndBottomOffset() != 0) {
                    behavior.getClass();
                    throw null;
                }
                // Reached only when the header's top and bottom offset is zero.
                behavior.setNotSnapping();
                return;
            case 1:
                if (TapTapHeaderBehavior.getTarget(behavior) != null && TapTapHeaderBehavior.getScroller(behavior) != null) {
                    int currY = TapTapHeaderBehavior.getScroller(behavior).getCurrY();
                    if (TapTapHeaderBehavior.getScroller(behavior).computeScrollOffset()) {
                        // Example: Y was 100 before computeScrollOffset and 130 after, so delta is
                        // 30 and the target is offset by -30.
                        int delta = TapTapHeaderBehavior.getScroller(behavior).getCurrY() - currY;
                        behavior.offsetRecyclerView(TapTapHeaderBehavior.getTarget(behavior), -delta);
                        try {
                            View view = TapTapHeaderBehavior.getTarget(behavior);
                            // Reposting this same instance keeps the animation going one frame at
                            // a time; if posting throws, the exception is dropped and stepping
                            // stops.
                            view.postOnAnimation(this);
                        } catch (Exception e) {
                        }
                    } else {
                        // A finished fling always hands over to snap().
                        TapTapHeaderBehavior.clearScroller(behavior);
                        behavior.snap();
                    }
                }
                return;
            default:
                // Same stepping as the fling branch, but driven by the snap scroller.
                if (TapTapHeaderBehavior.getTarget(behavior) != null && TapTapHeaderBehavior.getSnapScroller(behavior) != null) {
                    int currY = TapTapHeaderBehavior.getSnapScroller(behavior).getCurrY();
                    if (TapTapHeaderBehavior.getSnapScroller(behavior).computeScrollOffset()) {
                        int delta = TapTapHeaderBehavior.getSnapScroller(behavior).getCurrY() - currY;
                        behavior.offsetRecyclerView(TapTapHeaderBehavior.getTarget(behavior), -delta);
                        try {
                            View view = TapTapHeaderBehavior.getTarget(behavior);
                            view.postOnAnimation(this);
                        } catch (Exception e) {
                        }
                    } else {
                        // When the snap scroll ends, snapping is cleared and any nested scroll on
                        // the target view is stopped.
                        behavior.setNotSnapping();
                        TapTapHeaderBehavior.clearScroller(behavior);
                        if (TapTapHeaderBehavior.getTarget(behavior) != null) {
                            TapTapHeaderBehavior.getTarget(behavior).stopNestedScroll();
                        }
                    }
                }
                return;
        }
    }
}
