/*
 * Ends a RevealView when one of its animators finishes: kind 0 watches revealAnimator and finishes
 * with "completed", and any other kind watches fadeAnimator and finishes with "reduceMotion".
 */
package unnamed;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;

public final class AnimationEndListener extends AnimatorListenerAdapter {
    public final int kind;
    public final RevealView controller;

    public AnimationEndListener(RevealView revealView, int kind) {
        this.kind = kind;
        this.controller = revealView;
    }

    @Override // android.animation.AnimatorListenerAdapter, android.animation.Animator.AnimatorListener
    public final void onAnimationEnd(Animator animation) {
        switch (this.kind) {
            case 0:
                RevealView revealView = this.controller;
                // The identity check ignores end events from an animator that is no longer the
                // view's current one, for example after it was replaced.
                if (revealView.revealAnimator == animation) {
                    revealView.finish("completed", true);
                    return;
                }
                return;
            default:
                RevealView revealView2 = this.controller;
                if (revealView2.fadeAnimator == animation) {
                    revealView2.finish("reduceMotion", true);
                    return;
                }
                return;
        }
    }
}
