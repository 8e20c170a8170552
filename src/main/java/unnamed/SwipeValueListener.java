package unnamed;

import android.animation.ValueAnimator;

/** Writes an animated fraction into a swipe overlay: kind 0 its panel alpha, 1 its press progress. */
public final class SwipeValueListener implements ValueAnimator.AnimatorUpdateListener {
    public final SwipeActionView view;
    public final int kind;

    public SwipeValueListener(SwipeActionView view, int kind) {
        this.view = view;
        this.kind = kind;
    }

    @Override
    public void onAnimationUpdate(ValueAnimator animator) {
        float value = (Float) animator.getAnimatedValue();
        if (kind == 0) {
            view.alpha = value;
        } else {
            view.pressProgress = value;
        }
        view.invalidate();
    }
}
