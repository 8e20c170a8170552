package unnamed;

import android.animation.ValueAnimator;

import com.taptap.instantgame.sdk.runtime.view.MakerProgressBar;

/**
 * Writes an animator's value into the view that started it, by kind: 1 the spinner's keyframe
 * time, 2 the progress bar's shown progress, 4 the swipe-back settle's progress.
 */
public final class AnimationUpdateDispatcher implements ValueAnimator.AnimatorUpdateListener {
    public final Object target;
    public final int kind;

    public AnimationUpdateDispatcher(Object target, int kind) {
        this.target = target;
        this.kind = kind;
    }

    @Override
    public void onAnimationUpdate(ValueAnimator animator) {
        float value = (Float) animator.getAnimatedValue();
        switch (kind) {
            case 1: {
                MaterialSpinnerView spinner = (MaterialSpinnerView) target;
                spinner.animTime = value;
                spinner.invalidate();
                return;
            }
            case 2: {
                MakerProgressBar bar = (MakerProgressBar) target;
                bar.currentProgress = value;
                bar.invalidate();
                return;
            }
            default:
                ((SwipeBackComponent) target).applyProgress(value);
        }
    }
}
