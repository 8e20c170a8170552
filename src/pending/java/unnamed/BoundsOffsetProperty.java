/*
 * Property exposing the top-left corner of a Drawable's bounds as a PointF. get copies the bounds
 * into the shared bounds Rect and returns its left and top. set moves that Rect to the rounded
 * point, keeping its size, and applies it back. bounds must hold a Rect before use.
 */
package unnamed;

import android.graphics.PointF;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.util.Property;

public final class BoundsOffsetProperty extends Property {
    public Rect bounds;

    public BoundsOffsetProperty(Class type, String name) {
        super(type, name);
    }

    @Override
    public final Object get(Object target) {
        Drawable drawable = (Drawable) target;
        Rect rect = this.bounds;
        drawable.copyBounds(rect);
        return new PointF(rect.left, rect.top);
    }

    @Override
    public final void set(Object target, Object value) {
        Drawable drawable = (Drawable) target;
        PointF pointF = (PointF) value;
        Rect rect = this.bounds;
        drawable.copyBounds(rect);
        // Rounds with Math.round, so 10.5 becomes 11 and -0.5 becomes 0; width and height stay
        // unchanged.
        rect.offsetTo(Math.round(pointF.x), Math.round(pointF.y));
        drawable.setBounds(rect);
    }
}
