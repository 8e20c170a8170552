/*
 * Animation layer that draws nothing and always reports empty bounds.
 */
package unnamed;

import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.RectF;

public final class ZeroBoundsDrawable extends AnimationLayer {
    @Override
    public final void drawLayer(Canvas canvas, Matrix parentMatrix, int parentAlpha) {
    }

    public ZeroBoundsDrawable(CompositionDrawable compositionDrawable, LayerModel layerModel) {
        super(compositionDrawable, layerModel);
    }

    @Override
    public final void computeBounds(RectF outBounds, Matrix parentMatrix, boolean applyParents) {
        super.computeBounds(outBounds, parentMatrix, applyParents);
        // The parent computation still runs first; whatever it wrote into outBounds is then
        // replaced with an empty rectangle, so this layer adds no area to combined bounds.
        outBounds.set(0.0f, 0.0f, 0.0f, 0.0f);
    }
}
