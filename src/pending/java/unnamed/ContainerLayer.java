/*
 * Animation layer that draws its model's shapes by wrapping them in one inner shape group named
 * "__container", built in the constructor. Bounds, drawing and key-path lookup are forwarded to
 * that group. Blur and the image holder fall back to the enclosing group layer's model when this
 * layer's model has none.
 */
package unnamed;

import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.RectF;

import java.util.ArrayList;
import java.util.Collections;

public final class ContainerLayer extends AnimationLayer {
    public final GroupLayer drawable;
    public final ShapeContentGroup innerLayer;

    public ContainerLayer(MotionDrawable host, LayerModel layerModel, GroupLayer parentLayer) {
        super(host, layerModel);
        this.drawable = parentLayer;
        ShapeContentGroup contentGroup = new ShapeContentGroup(host, this, new ShapeGroupModel("__container", layerModel.shapes, false));
        this.innerLayer = contentGroup;
        // Both lists passed to setContents are empty.
        contentGroup.setContents(Collections.EMPTY_LIST, Collections.EMPTY_LIST);
    }

    @Override
    public final void getBounds(RectF outBounds, Matrix parentMatrix, boolean applyParents) {
        super.getBounds(outBounds, parentMatrix, applyParents);
        // super.getBounds runs first; the inner group then measures with this layer's boundsMatrix
        // rather than the parent matrix.
        this.innerLayer.getBounds(outBounds, this.boundsMatrix, applyParents);
    }

    @Override
    public final void drawLayer(Canvas canvas, Matrix parentMatrix, int parentAlpha) {
        // The parent matrix and alpha reach the inner group unchanged; this layer adds no
        // transform or alpha of its own here.
        this.innerLayer.draw(canvas, parentMatrix, parentAlpha);
    }

    // Falls back to the parent layer's value when this layer has none.
    @Override
    public final LayerBlur getBlur() {
        LayerBlur blur = this.layerModel.blur;
        // The fallback dereferences the parent layer, so a null parent throws whenever this
        // layer's blur is null.
        return blur != null ? blur : this.drawable.layerModel.blur;
    }

    @Override
    public final LaunchReportTarget getImageHolder() {
        LaunchReportTarget holder = this.layerModel.imageHolder;
        // The same fallback as getBlur, with the same need for a non-null parent layer when this
        // model's holder is null.
        return holder != null ? holder : this.drawable.layerModel.imageHolder;
    }

    @Override
    public final void resolveKeyPath(PathKey keyPath, int depth, ArrayList accumulator, PathKey currentPartialKeyPath) {
        // All four arguments go to the inner group unchanged, so key-path matching sees only the
        // wrapped shapes.
        this.innerLayer.resolveKeyPath(keyPath, depth, accumulator, currentPartialKeyPath);
    }
}
