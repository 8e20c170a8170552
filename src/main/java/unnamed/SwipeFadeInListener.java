package unnamed;

import android.animation.ValueAnimator;

/**
 * The drop animation of a swipe overlay: as the fraction runs to 1 the panel fades from the alpha
 * it had (startAlpha) to 0 and the lifted item fades out in place.
 */
public final class SwipeFadeInListener implements ValueAnimator.AnimatorUpdateListener {
    public final SwipeActionView view;
    public final float startAlpha;

    public SwipeFadeInListener(SwipeActionView view, float startAlpha) {
        this.view = view;
        this.startAlpha = startAlpha;
    }

    @Override
    public void onAnimationUpdate(ValueAnimator animator) {
        float remaining = 1.0f - (Float) animator.getAnimatedValue();
        view.alpha = startAlpha * remaining;
        view.bitmapAlpha = remaining;
        view.invalidate();
    }
}
