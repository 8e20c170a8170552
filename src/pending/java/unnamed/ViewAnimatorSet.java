/*
 * Starts and cancels a group of view animations together, applying the shared timing value,
 * interpolator and listener to each animator when the group starts. The running flag makes a
 * repeated start, or a cancel while not running, do nothing.
 */
package unnamed;

import android.view.View;
import android.view.animation.Interpolator;

import java.util.ArrayList;

public final class ViewAnimatorSet {

    public boolean running;

    public Interpolator interpolator;

    public ViewAnimatorListener listener;

    public final ArrayList animators;

    public long startDelay;

    public final ChainAnimatorListener updateListener;

    public ViewAnimatorSet() {
        super();
        // The value -1 marks the timing value as unset, so start leaves each animator's own
        // duration untouched.
        this.startDelay = -1L;
        this.updateListener = new ChainAnimatorListener(this);
        this.animators = new ArrayList();
    }

    public final void cancel() {
        if (!this.running) {
            return;
        }

        ArrayList animators = this.animators;
        int size = animators.size();
        int index = 0;
        while (index < size) {
            ViewAnimatorWrapper animator = (ViewAnimatorWrapper) animators.get(index);
            index++;
            animator.cancelAnimation();
        }

        this.running = false;
    }

    public final void start() {
        if (this.running) {
            return;
        }

        ArrayList animators = this.animators;
        int size = animators.size();
        int index = 0;
        while (index < size) {
            ViewAnimatorWrapper animator = (ViewAnimatorWrapper) animators.get(index);
            index++;
            // Any non-negative startDelay is passed to setAnimationDuration for every animator.
            long duration = this.startDelay;
            if (duration >= 0L) {
                animator.setAnimationDuration(duration);
            }

            Interpolator interpolator = this.interpolator;
            if (interpolator != null) {
                // If viewRef returns null, the interpolator and start are skipped for that
                // animator, but the loop continues with the rest.
                View view = (View) animator.viewRef.get();
                if (view != null) {
                    view.animate().setInterpolator(interpolator);
                }
            }

            // The shared updateListener is attached only when a listener has been set.
            if (this.listener != null) {
                animator.setAnimationListener(this.updateListener);
            }

            View target = (View) animator.viewRef.get();
            if (target != null) {
                target.animate().start();
            }
        }

        this.running = true;
    }
}
