/*
 * Feeds each frame of a ValueAnimator into a TTSevenScreenWebPageActivity. The animType fixed at
 * construction chooses the effect. Types 2 and 4 copy a Float animated value into the alpha of
 * views K and V. Every other type, including unknown ones, passes an Integer animated value to B.
 */
package unnamed;

import android.animation.ValueAnimator;
import android.view.View;

import com.bytedance.sdk.openadsdk.core.activity.base.TTSevenScreenWebPageActivity;

public final class ActivityAnimListener implements ValueAnimator.AnimatorUpdateListener {

	public final int animType;
	public final TTSevenScreenWebPageActivity activity;

	public ActivityAnimListener(final TTSevenScreenWebPageActivity activity, final int animTypeId) {
		this.animType = animTypeId;
		this.activity = activity;
	}

	@Override
	public final void onAnimationUpdate(final ValueAnimator animator) {
		final TTSevenScreenWebPageActivity outer = this.activity;
		// The cast must match the animator. Types 2 and 4 need Float values, and all other types
		// need Integer values; otherwise the cast throws ClassCastException.
		switch (this.animType) {
		case 0: {
			final int value = (Integer) animator.getAnimatedValue();
			final int ignored = TTSevenScreenWebPageActivity.c0;
			outer.B(value);
			return;
		}
		case 1: {
			final int value = (Integer) animator.getAnimatedValue();
			final int ignored = TTSevenScreenWebPageActivity.c0;
			outer.B(value);
			return;
		}
		case 2: {
			final View view = outer.K;
			// Each view is null-checked on its own, so V still gets the alpha when K is null.
			if (view != null) {
				view.setAlpha((Float) animator.getAnimatedValue());
			}
			final View otherView = outer.V;
			if (otherView != null) {
				otherView.setAlpha((Float) animator.getAnimatedValue());
			}
			return;
		}
		case 3: {
			final int value = (Integer) animator.getAnimatedValue();
			final int ignored = TTSevenScreenWebPageActivity.c0;
			outer.B(value);
			return;
		}
		case 4: {
			final View view = outer.K;
			if (view != null) {
				view.setAlpha((Float) animator.getAnimatedValue());
			}
			final View otherView = outer.V;
			if (otherView != null) {
				otherView.setAlpha((Float) animator.getAnimatedValue());
			}
			return;
		}
		default: {
			final int value = (Integer) animator.getAnimatedValue();
			final int ignored = TTSevenScreenWebPageActivity.c0;
			outer.B(value);
			return;
		}
		}
	}

}
