package unnamed;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;

/**
 * Ends a swipe overlay's show or move animation (kind 0): the animator is let go and the hover
 * area's end task runs, once, whether the animation finished or was cancelled.
 */
public final class SwipeEndListener extends AnimatorListenerAdapter {
    public final int kind;
    public final SwipeActionView view;
    public final Runnable onEnd;
    private boolean done;

    public SwipeEndListener(int kind, SwipeActionView view, Runnable onEnd) {
        this.kind = kind;
        this.view = view;
        this.onEnd = onEnd;
    }

    @Override
    public void onAnimationEnd(Animator animator) {
        if (done) {
            return;
        }
        done = true;
        if (view.moveAnimator == animator) {
            view.moveAnimator = null;
        }
        if (onEnd != null) {
            onEnd.run();
        }
    }
}
