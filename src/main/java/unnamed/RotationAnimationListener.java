/*
 * Drives the arc spinner's per-cycle state from its animation: each repeat carries the current arc
 * values over as the next starting point and moves on to the next color.
 */
package unnamed;

import android.view.animation.Animation;

public final class RotationAnimationListener implements Animation.AnimationListener {
    public final ProgressDrawable owner;
    public final ArcSpinnerState state;

    public RotationAnimationListener(ProgressDrawable owner, ArcSpinnerState state) {
        this.owner = owner;
        this.state = state;
    }

    @Override
    public final void onAnimationStart(Animation animation) {
        // Each new run of the animation begins from rotation step 0.
        this.owner.rotation = 0.0f;
    }

    @Override
    public final void onAnimationEnd(Animation animation) {
    }

    @Override
    public final void onAnimationRepeat(Animation animation) {
        ArcSpinnerState arcSpinnerState = this.state;
        arcSpinnerState.startAngle = arcSpinnerState.centerX;
        arcSpinnerState.sweepAngle = arcSpinnerState.centerY;
        arcSpinnerState.endRadius = arcSpinnerState.progress;
        int i = arcSpinnerState.colorIndex + 1;
        int[] colors = arcSpinnerState.colors;
        // The color index wraps: with three colors, index 2 advances to 3 % 3 = 0.
        arcSpinnerState.colorIndex = i % colors.length;
        arcSpinnerState.frameIndex = colors[arcSpinnerState.colorIndex];
        arcSpinnerState.centerX = arcSpinnerState.centerY;
        ProgressDrawable progressDrawable = this.owner;
        if (progressDrawable.restarting) {
            progressDrawable.restarting = false;
            animation.setDuration(1332L);
            progressDrawable.drawable.getClass();
        } else {
            // Rotation steps through 0 to 4 and wraps, so 4 becomes (4 + 1) % 5 = 0. A pending
            // restart skips this step and sets the cycle length to 1332 ms instead.
            progressDrawable.rotation = (progressDrawable.rotation + 1.0f) % 5.0f;
        }
    }
}
