package unnamed;

import android.animation.ValueAnimator;
import android.view.View;

import com.tapsdk.tapad.internal.runtime.view.CanvasView;

/* animator监听 */
public final class AnimationUpdateHandler implements ValueAnimator.AnimatorUpdateListener {
	/**
	 * Captures the animator target and the operation or value passed to the update.
	 */
	public AnimationUpdateHandler(int kind, Object target, Object argument) {
		this.kind = kind;
		this.target = target;
		this.argument = argument;
	}

	public final int kind;
	public final Object target;
	public final Object argument;

	/**
	 * Animator listener callback that forwards the frame update to the target.
	 */
	@Override
	public final void onAnimationUpdate(ValueAnimator animation) {
		// kind 0 passes the string and the animator to CanvasView, and kind 1 drives SlideAnimator
		// from the view. Any other kind goes to ViewUpdater. A target or argument of another type
		// throws ClassCastException.
		switch (this.kind) {
			case 0:
				((CanvasView) this.target).a(
						(String) this.argument, animation);
				break;
			case 1:
				SlideAnimator slider = (SlideAnimator) this.target;
				View view = (View) this.argument;
				// Negated, so a translationX of 40 gives an offset of -40.
				slider.applyOffset(-view.getTranslationX());
				break;

			default:
				((ViewUpdater) this.target).onAnimationUpdate(
						(View) this.argument);
				break;
		}
	}
}
