/*
 * Animator listener that, on each frame, rewrites the view's targetRect edge by edge and lowers
 * the view's pressProgress and alpha as the animation advances. The four stored start values and
 * the rectangle passed as startRect are fixed at construction, so every frame is computed from the
 * same inputs and only the animated fraction changes.
 */
package unnamed;

import android.animation.ValueAnimator;
import android.graphics.RectF;

public final class RectAnimatorUpdate implements ValueAnimator.AnimatorUpdateListener {
    public final float startBottom;
    public final float startCorner;
    public final RectF startRect;
    public final float startLeft;
    public final float startRight;
    public final float startTop;
    public final SwipeActionView view;

    public RectAnimatorUpdate(SwipeActionView swipeActionView, float startLeft, RectF startRect, float startTop, float startRight, float startBottom, float startCorner) {
        this.view = swipeActionView;
        this.startLeft = startLeft;
        this.startRect = startRect;
        this.startTop = startTop;
        this.startRight = startRight;
        this.startBottom = startBottom;
        this.startCorner = startCorner;
    }

    @Override // android.animation.ValueAnimator.AnimatorUpdateListener
    public final void onAnimationUpdate(ValueAnimator valueAnimator) {
        // The animator must produce Float values; any other type fails this cast.
        float floatValue = (Float) valueAnimator.getAnimatedValue();
        SwipeActionView swipeActionView = this.view;
        RectF rectF = swipeActionView.targetRect;
        RectF rectF2 = this.startRect;
        float left = rectF2.left;
        float startLeft = this.startLeft;
        float scaleOffset = MiscUtils.scaleOffset(left, startLeft, floatValue, startLeft);
        float top = rectF2.top;
        float startTop = this.startTop;
        float scaleOffset2 = MiscUtils.scaleOffset(top, startTop, floatValue, startTop);
        float right = rectF2.right;
        float startRight = this.startRight;
        float scaleOffset3 = MiscUtils.scaleOffset(right, startRight, floatValue, startRight);
        float bottom = rectF2.bottom;
        float startBottom = this.startBottom;
        rectF.set(scaleOffset, scaleOffset2, scaleOffset3, MiscUtils.scaleOffset(bottom, startBottom, floatValue, startBottom));
        // Both fields shrink linearly with the fraction. At 0.25, remaining is 0.75, so
        // pressProgress becomes 0.75 times startCorner and alpha becomes 0.75; at 1 both reach 0.
        float remaining = 1.0f - floatValue;
        swipeActionView.pressProgress = this.startCorner * remaining;
        swipeActionView.alpha = remaining;
        // Requests a redraw so the updated rect and alpha get painted.
        swipeActionView.invalidate();
    }
}
