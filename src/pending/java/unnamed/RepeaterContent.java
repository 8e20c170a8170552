/*
 * Lottie repeater content. It takes the contents listed before it into one group, then draws or
 * outlines that group several times. Each copy is shifted by the transform at an increasing
 * progress and faded between a start and an end opacity. The copy count and offset are animated
 * floats registered on the layer, and any change invalidates the drawable. attachContents must run
 * before draw, getPath, getBounds or setContents, since all of them use the group it creates.
 */
package unnamed;

import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Path;
import android.graphics.RectF;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.ListIterator;

public final class RepeaterContent implements DrawableContent, ContentModel, KeyPathResolver, ContentGroupHost, ContentElement {
    public final FloatKeyframeAnimation copies;
    public ShapeContentGroup repeaterGroup;
    public final boolean hidden;
    public final BaseLayer layer;
    public final LottieDrawable lottieDrawable;
    public final Matrix matrix = new Matrix();
    public final String name;
    public final FloatKeyframeAnimation offset;
    public final Path path = new Path();
    public final AnimatableTransform transform;

    public RepeaterContent(LottieDrawable lottieDrawable2, BaseLayer baseLayer, RectangleShapeSpec rectangleShapeSpec) {
        this.lottieDrawable = lottieDrawable2;
        this.layer = baseLayer;
        this.name = rectangleShapeSpec.name;
        this.hidden = rectangleShapeSpec.clipToBounds;
        // The copy-count animation comes from the spec's color field and the offset from its
        // position field. This object listens to both, so any change reaches onValueChanged.
        KeyframeAnimation copiesAnimation = rectangleShapeSpec.color.createAnimation();
        this.copies = (FloatKeyframeAnimation) copiesAnimation;
        baseLayer.addAnimation(copiesAnimation);
        copiesAnimation.addUpdateListener(this);
        KeyframeAnimation offsetAnimation = ((FloatValueSpec) rectangleShapeSpec.position).createAnimation();
        this.offset = (FloatKeyframeAnimation) offsetAnimation;
        baseLayer.addAnimation(offsetAnimation);
        offsetAnimation.addUpdateListener(this);
        // The size field supplies the transform spec, whose animations are added to the layer.
        this.transform = new AnimatableTransform((TransformSpec) rectangleShapeSpec.size);
        this.transform.addAnimationsTo(baseLayer);
        this.transform.applyAnimations(this);
    }

    @Override
    public final void setContents(List list, List list2) {
        this.repeaterGroup.setContents(list, list2);
    }

    @Override
    public final void resolveKeyPath(KeyPath keyPath, int i, ArrayList list, KeyPath keyPath2) {
        MathUtils.resolveKeyPath(keyPath, i, list, keyPath2, this);
    }

    @Override
    public final void getBounds(RectF rectF, Matrix matrix2, boolean z) {
        this.repeaterGroup.getBounds(rectF, matrix2, z);
    }

    @Override
    public final void onValueChanged() {
        this.lottieDrawable.invalidateSelf();
    }

    @Override
    public final void attachContents(ListIterator listIterator) {
        // The group is built only once, and later calls keep it.
        if (this.repeaterGroup == null) {
            // Everything before this element becomes the content that gets repeated.
            while (listIterator.hasPrevious() && listIterator.previous() != this) {
            }
            ArrayList arrayList = new ArrayList();
            // Each earlier element is removed as it is collected, so it leaves the caller's
            // content list and belongs only to the group.
            while (listIterator.hasPrevious()) {
                arrayList.add(listIterator.previous());
                listIterator.remove();
            }
            // Elements are collected back to front, so reversing restores their order: [A, B,
            // repeater] gives the group [A, B].
            Collections.reverse(arrayList);
            this.repeaterGroup = new ShapeContentGroup(this.lottieDrawable, this.layer, "Repeater", this.hidden, arrayList, null);
        }
    }

    @Override
    public final void draw(Canvas canvas, Matrix matrix2, int i) {
        // The copy count is truncated below, so 3.7 draws 3 copies.
        float floatValue = (Float) this.copies.getValue();
        float floatValue2 = (Float) this.offset.getValue();
        // Opacities are percentages, scaled here to 0..1.
        float floatValue3 = (Float) this.transform.startOpacity.getValue() / 100.0f;
        float floatValue4 = (Float) this.transform.endOpacity.getValue() / 100.0f;
        // Copies are drawn from the last down to copy 0, so copy 0 ends up on top.
        for (int i2 = ((int) floatValue) - 1; i2 >= 0; i2--) {
            this.matrix.set(matrix2);
            // Each copy uses the transform at its index plus the offset: with offset 0.5, copy 2
            // uses progress 2.5.
            this.matrix.preConcat(this.transform.getMatrixForProgress((float) i2 + floatValue2));
            // Alpha is the parent alpha times the opacity interpolated at index/copies. For
            // example, with 4 copies, start 1.0, end 0.5 and alpha 255, copy 2 gets lerp(1, 0.5,
            // 0.5) = 0.75, which gives 191.
            this.repeaterGroup.draw(canvas, this.matrix, (int) (MathUtils.lerp(floatValue3, floatValue4, ((float) i2) / floatValue) * ((float) i)));
        }
    }

    @Override
    public final void addValueCallback(EditTextHelperInternal editTextHelperInternal, Object t) {
        // The transform gets the first chance. Only if it declines are the copies and offset
        // properties matched by identity.
        if (!this.transform.setValueCallback(editTextHelperInternal, t)) {
            if (t == RenderConstants.four) {
                this.copies.setValueCallback(editTextHelperInternal);
            } else if (t == RenderConstants.five) {
                this.offset.setValueCallback(editTextHelperInternal);
            }
        }
    }

    @Override
    public final String getName() {
        return this.name;
    }

    @Override
    public final Path getPath() {
        // Adds the group path once for each copy under that copy's transform. The shared path and
        // matrix are reset and reused, so the next call overwrites the Path returned here.
        Path path2 = this.repeaterGroup.getPath();
        this.path.reset();
        float floatValue = (Float) this.copies.getValue();
        float floatValue2 = (Float) this.offset.getValue();
        for (int i = ((int) floatValue) - 1; i >= 0; i--) {
            this.matrix.set(this.transform.getMatrixForProgress((float) i + floatValue2));
            this.path.addPath(path2, this.matrix);
        }
        return this.path;
    }
}
