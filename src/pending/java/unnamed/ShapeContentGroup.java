/*
 * Draws a named group of child contents as one unit with an optional transform. The children come
 * from the group's models, one per model whose factory returns non-null, and the first
 * RequestHandler model supplies the wy3 transform. draw, getBounds and h walk the children from
 * last to first, combining the parent matrix with that transform, and draw also scales alpha by
 * the transform's opacity and may route children through one offscreen layer. matrix, path, rect
 * and tempRect are scratch fields shared by these calls, so each call overwrites what the previous
 * one left.
 */
package unnamed;

import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Path;
import android.graphics.RectF;

import java.util.ArrayList;
import java.util.List;

public final class ShapeContentGroup implements DrawableContent, zp2, ContentGroupHost, KeyPathElement {
    public final ContentPaint contentPaint = new ContentPaint();
    public final ArrayList contents;
    public final boolean hidden;
    public final Matrix matrix = new Matrix();
    public ArrayList pathContents;
    public final String name;
    /**
     * Reused by h; the returned Path is cleared and rebuilt on the next call.
     */
    public final Path path = new Path();
    public final RectF rect = new RectF();
    public final LottieDrawable lottieDrawable;
    public final RectF tempRect = new RectF();
    /**
     * Null when the models contain no RequestHandler.
     */
    public wy3 transform;

    public ShapeContentGroup(LottieDrawable lottieDrawable, BaseLayer baseLayer, ShapeGroup shapeGroup) {
        // Both helpers read the same model list: convertShapes builds the children and findHandler
        // picks the transform source.
        this(lottieDrawable, baseLayer, shapeGroup.a, shapeGroup.c, convertShapes(lottieDrawable, baseLayer, shapeGroup.b), findHandler(shapeGroup.b));
    }

    public ShapeContentGroup(LottieDrawable lottieDrawable, BaseLayer baseLayer, String str, boolean z, ArrayList arrayList, RequestHandler requestHandlerVar) {
        this.name = str;
        this.lottieDrawable = lottieDrawable;
        this.hidden = z;
        this.contents = arrayList;
        // The transform is built from the handler, then its a receives the layer and its b
        // receives this group.
        if (requestHandlerVar != null) {
            wy3 transformAnimation = new wy3(requestHandlerVar);
            this.transform = transformAnimation;
            transformAnimation.a(baseLayer);
            this.transform.b(this);
        }
        // Collects KeyPathResolver children from last to first, then attaches them walking that
        // list backwards, i.e. in original order, each with a fresh iterator positioned after the
        // last child; for [A, B, C] with A and C resolvers the list is [C, A] and A is attached
        // first.
        ArrayList arrayList2 = new ArrayList();
        for (int size = arrayList.size() - 1; size >= 0; size--) {
            StateListener3 content = (StateListener3) arrayList.get(size);
            if (content instanceof KeyPathResolver) {
                arrayList2.add((KeyPathResolver) content);
            }
        }
        for (int size2 = arrayList2.size() - 1; size2 >= 0; size2--) {
            ((KeyPathResolver) arrayList2.get(size2)).attach(arrayList.listIterator(arrayList.size()));
        }
    }

    /**
     * Models whose create returns null are dropped, so contents can be shorter than the model
     * list.
     */
    private static ArrayList convertShapes(LottieDrawable lottieDrawable, BaseLayer baseLayer, List list) {
        ArrayList arrayList = new ArrayList(list.size());
        for (int i = 0; i < list.size(); i++) {
            StateListener3 stateListener3 = ((RequestFactory) list.get(i)).create(lottieDrawable, baseLayer);
            if (stateListener3 != null) {
                arrayList.add(stateListener3);
            }
        }
        return arrayList;
    }

    /**
     * Returns the first RequestHandler among the models, or null when there is none.
     */
    private static RequestHandler findHandler(List list) {
        for (int i = 0; i < list.size(); i++) {
            RequestFactory contentModel = (RequestFactory) list.get(i);
            if (contentModel instanceof RequestHandler) {
                return (RequestHandler) contentModel;
            }
        }
        return null;
    }

    @Override // unnamed.ContentGroupHost
    public final void invalidate() {
        this.lottieDrawable.invalidateSelf();
    }

    /**
     * Walks children from last to first, giving each the incoming list plus the children already
     * visited, and the children before it; for [A, B, C], C gets (list, [A, B]), B gets (list + C,
     * [A]) and A gets (list + C + B, []).
     */
    @Override // unnamed.StateListener3
    public final void applyDiff(List list, List list2) {
        ArrayList arrayList = new ArrayList(list.size() + this.contents.size());
        arrayList.addAll(list);
        for (int size = this.contents.size() - 1; size >= 0; size--) {
            StateListener3 stateListener3 = (StateListener3) this.contents.get(size);
            stateListener3.applyDiff(arrayList, this.contents.subList(0, size));
            arrayList.add(stateListener3);
        }
    }

    /**
     * A group named __container matches regardless of keyPath and adds neither its name nor
     * itself; any other matching group appends its name to a copy of the accumulated path and,
     * when keyPath.a holds, adds a further copy pointing at this group. Children are searched only
     * when keyPath.d holds, at index i plus keyPath.b.
     */
    @Override // unnamed.KeyPathElement
    public final void resolveKeyPath(KeyPath keyPath, int i, ArrayList arrayList, KeyPath keyPath2) {
        String str = this.name;
        if (keyPath.c(i, str) || "__container".equals(str)) {
            if (!"__container".equals(str)) {
                KeyPath keyPath3 = new KeyPath(keyPath2);
                keyPath3.a.add(str);
                if (keyPath.a(i, str)) {
                    KeyPath keyPath4 = new KeyPath(keyPath3);
                    keyPath4.b = this;
                    arrayList.add(keyPath4);
                }
                keyPath2 = keyPath3;
            }
            if (keyPath.d(i, str)) {
                int skipAmount = keyPath.b(i, str) + i;
                for (int i2 = 0; i2 < this.contents.size(); i2++) {
                    StateListener3 stateListener3 = (StateListener3) this.contents.get(i2);
                    if (stateListener3 instanceof KeyPathElement) {
                        ((KeyPathElement) stateListener3).resolveKeyPath(keyPath, skipAmount, arrayList, keyPath2);
                    }
                }
            }
        }
    }

    /**
     * rectF is unioned into, not reset, so the caller sets its start value; tempRect is zeroed
     * once and then overwritten by each drawable child before being merged.
     */
    @Override // unnamed.DrawableContent
    public final void getBounds(RectF rectF, Matrix matrix2, boolean z) {
        this.matrix.set(matrix2);
        wy3 transformAnimation = this.transform;
        if (transformAnimation != null) {
            this.matrix.preConcat(transformAnimation.e());
        }
        this.tempRect.set(0.0f, 0.0f, 0.0f, 0.0f);
        for (int size = this.contents.size() - 1; size >= 0; size--) {
            StateListener3 stateListener3 = (StateListener3) this.contents.get(size);
            if (stateListener3 instanceof DrawableContent) {
                ((DrawableContent) stateListener3).getBounds(this.tempRect, this.matrix, z);
                rectF.union(this.tempRect);
            }
        }
    }

    /**
     * Filters the zp2 children once; later calls return the same list even if contents changes.
     */
    public final List getPathContents() {
        if (this.pathContents == null) {
            this.pathContents = new ArrayList();
            for (int i = 0; i < this.contents.size(); i++) {
                StateListener3 stateListener3 = (StateListener3) this.contents.get(i);
                if (stateListener3 instanceof zp2) {
                    this.pathContents.add((zp2) stateListener3);
                }
            }
        }
        return this.pathContents;
    }

    /**
     * Hidden groups draw nothing. Alpha i is scaled by the transform's opacity (default 100):
     * opacity 50 with i = 200 gives roughly 100, as the /255 and *255 cancel and the cast
     * truncates.
     */
    @Override // unnamed.DrawableContent
    public final void draw(Canvas canvas, Matrix matrix2, int i) {
        if (!this.hidden) {
            this.matrix.set(matrix2);
            wy3 transformAnimation = this.transform;
            if (transformAnimation != null) {
                this.matrix.preConcat(transformAnimation.e());
                int i2 = 100;
                BaseKeyframeAnimation2 baseKeyframeAnimation2 = transformAnimation.j;
                if (baseKeyframeAnimation2 != null) {
                    i2 = ((Integer) baseKeyframeAnimation2.getValue()).intValue();
                }
                i = (int) ((((((float) i2) / 100.0f) * ((float) i)) / 255.0f) * 255.0f);
            }
            // Draw into one offscreen layer when at least two drawable children share a non-opaque alpha
            boolean z = false;
            // A layer is considered only when lottieDrawable.q is set; counting stops at the
            // second drawable child even when alpha is already 255.
            boolean z2 = this.lottieDrawable.q;
            if (z2) {
                int i4 = 0;
                for (int i3 = 0; i3 < this.contents.size(); i3++) {
                    if ((this.contents.get(i3) instanceof DrawableContent) && (i4 = i4 + 1) >= 2) {
                        if (i != 255) {
                            z = true;
                        }
                        break;
                    }
                }
            }
            // The layer paint carries the group alpha, so children then draw at 255 and the alpha
            // is not applied twice.
            if (z) {
                this.rect.set(0.0f, 0.0f, 0.0f, 0.0f);
                getBounds(this.rect, this.matrix, true);
                this.contentPaint.setAlpha(i);
                PathUtils.saveLayerSafe(canvas, this.rect, this.contentPaint);
            }
            if (z) {
                i = 255;
            }
            for (int size = this.contents.size() - 1; size >= 0; size--) {
                Object content = this.contents.get(size);
                if (content instanceof DrawableContent) {
                    ((DrawableContent) content).draw(canvas, this.matrix, i);
                }
            }
            // restore runs under the same condition as saveLayerSafe, keeping the two paired.
            if (z) {
                canvas.restore();
            }
        }
    }

    /**
     * Forwards to the transform's c when there is a transform; otherwise nothing happens.
     */
    @Override // unnamed.KeyPathElement
    public final void g(EditTextHelperInternal editTextHelperInternal, Object obj) {
        wy3 transformAnimation = this.transform;
        if (transformAnimation != null) {
            transformAnimation.c(editTextHelperInternal, obj);
        }
    }

    /**
     * Builds the outline from zp2 children, last to first, each mapped by the group's own
     * transform only and not a parent matrix; a hidden group yields an empty path.
     */
    @Override // unnamed.zp2
    public final Path h() {
        this.matrix.reset();
        wy3 transformAnimation = this.transform;
        if (transformAnimation != null) {
            this.matrix.set(transformAnimation.e());
        }
        this.path.reset();
        if (!this.hidden) {
            for (int size = this.contents.size() - 1; size >= 0; size--) {
                StateListener3 stateListener3 = (StateListener3) this.contents.get(size);
                if (stateListener3 instanceof zp2) {
                    this.path.addPath(((zp2) stateListener3).h(), this.matrix);
                }
            }
        }
        return this.path;
    }

    @Override // unnamed.StateListener3
    public final String getName() {
        throw null;
    }
}
