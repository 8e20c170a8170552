/*
 * Animation set around one animation that delays ending a view transition on the container until
 * the animation is over and frames have stopped. The constructor posts the object to the
 * container; run keeps re-posting while getTransformation has flagged a drawn frame, and otherwise
 * ends the transition. When the wrapped animation finishes, getTransformation marks it ended and
 * registers run as a one-shot pre-draw callback.
 */
package unnamed;

import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.Transformation;

public final class ViewTransitionAnimation extends AnimationSet implements Runnable {
    /**
     * Set by every getTransformation call and cleared by run, so run can tell whether a frame was
     * drawn since its last pass.
     */
    public boolean animating;
    public boolean ended;
    public final ViewGroup customViewContainer;
    public boolean endViewTransitionCalled;
    public final View view;

    public ViewTransitionAnimation(Animation animation, ViewGroup viewGroup, View view) {
        super(false);
        this.animating = true;
        this.customViewContainer = viewGroup;
        this.view = view;
        addAnimation(animation);
        viewGroup.post(this);
    }

    @Override
    public final boolean getTransformation(long currentTime, Transformation transformation) {
        this.animating = true;
        if (this.ended) {
            // After the end, returns true so the view keeps being drawn until endViewTransition
            // has been called, and false from then on.
            return !this.endViewTransitionCalled;
        }
        if (!super.getTransformation(currentTime, transformation)) {
            this.ended = true;
            PreDrawCallbacks.addOneShot(this.customViewContainer, this);
        }
        // Returns true even on the frame where the animation finished, so the view stays until run
        // ends the transition.
        return true;
    }

    @Override
    public final boolean getTransformation(long currentTime, Transformation transformation, float scale) {
        this.animating = true;
        if (this.ended) {
            return !this.endViewTransitionCalled;
        }
        // Same steps as the two-argument overload, passing the scale through.
        if (!super.getTransformation(currentTime, transformation, scale)) {
            this.ended = true;
            PreDrawCallbacks.addOneShot(this.customViewContainer, this);
        }
        return true;
    }

    @Override
    public final void run() {
        // Keeps re-posting while frames are still being drawn; ends the transition once they stop.
        if (!this.ended && this.animating) {
            // animating starts true from the constructor, so the first run always re-posts. If no
            // frame is drawn before the next run, that run ends the transition.
            this.animating = false;
            this.customViewContainer.post(this);
        } else {
            this.customViewContainer.endViewTransition(this.view);
            this.endViewTransitionCalled = true;
        }
    }
}
