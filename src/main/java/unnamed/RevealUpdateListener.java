package unnamed;

import android.animation.ValueAnimator;

/**
 * Drives the startup reveal's drawing. Kind 0 (the reveal, 0 to 1): the logo and label fade out
 * over the first quarter while the logo shape opens past the screen corners (maxRadius) over the
 * rest. Any other kind (the reduced-motion fade, 1 to 0): everything fades together.
 */
public final class RevealUpdateListener implements ValueAnimator.AnimatorUpdateListener {
    public final RevealView view;
    public final int kind;

    public RevealUpdateListener(RevealView view, int kind) {
        this.view = view;
        this.kind = kind;
    }

    @Override
    public void onAnimationUpdate(ValueAnimator animation) {
        float value = (Float) animation.getAnimatedValue();
        if (kind == 0) {
            float labelOut = (float) RevealView.smootherStep(value, 0.0, 0.25);
            view.textAlpha = 1.0f - labelOut;
            view.textScale = 1.0f + 0.1f * labelOut;
            view.ringAlpha = 1.0f - (float) RevealView.smootherStep(value, 0.1, 0.35);
            view.scale = 1.0f + (view.maxRadius - 1.0f) * (float) RevealView.smootherStep(value, 0.15, 1.0);
        } else {
            view.fillAlpha = value;
            view.ringAlpha = value;
            view.textAlpha = value;
        }
        view.invalidate();
    }
}
