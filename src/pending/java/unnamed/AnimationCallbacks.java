/*
 * Routes Animator callbacks to one of three targets chosen by kind. Kind 0 releases a
 * SwipeActionView's move animator and runs a callback. Kind 1 tracks a Transition's running
 * animators and removes finished ones from an ArrayMap2. Kind 2 forwards start, end and cancel to
 * a ViewAnimationCallback with the target View.
 */
package unnamed;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.view.View;

public final class AnimationCallbacks extends AnimatorListenerAdapter {
    /**
     * Selects the branch in every callback; the View constructor below always uses 2.
     */
    public final int kind;
    public final Object target;
    public final Object callback;

    public AnimationCallbacks(int kind, Object target, Object callback) {
        this.kind = kind;
        this.target = target;
        this.callback = callback;
    }

    @Override
    public void onAnimationCancel(Animator animator) {
        // Cancel is forwarded only for kind 2; other kinds keep the adapter's default.
        if (this.kind != 2) {
            super.onAnimationCancel(animator);
            return;
        }
        ((ViewAnimationCallback) this.callback).onAnimationCancel((View) this.target);
    }

    @Override
    public final void onAnimationEnd(Animator animator) {
        switch (this.kind) {
            case 0:
                SwipeActionView swipeActionView = (SwipeActionView) this.target;
                // Only the animator still stored on the view counts: if a newer animator has
                // replaced it, the old one's end neither clears the field nor runs the callback.
                if (swipeActionView.moveAnimator == animator) {
                    swipeActionView.moveAnimator = null;
                    ((DispatchRunnable6) this.callback).run();
                    break;
                }
                break;
            case 1:
                ((ArrayMap2) this.callback).remove(animator);
                ((Transition) this.target).currentAnimators.remove(animator);
                break;
            default:
                ((ViewAnimationCallback) this.callback).onAnimationEnd((View) this.target);
                break;
        }
    }

    @Override
    public void onAnimationStart(Animator animator) {
        switch (this.kind) {
            case 1:
                ((Transition) this.target).currentAnimators.add(animator);
                break;
            case 2:
                ((ViewAnimationCallback) this.callback).onAnimationStart((View) this.target);
                break;
            default:
                super.onAnimationStart(animator);
                break;
        }
    }

    public AnimationCallbacks(ViewAnimationCallback callback, View view) {
        this.kind = 2;
        this.callback = callback;
        this.target = view;
    }
}
