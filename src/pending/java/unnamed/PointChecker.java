/*
 * Holds a preview transform and a public view rectangle that stays null until assigned.
 */
package unnamed;

import android.graphics.PointF;
import android.graphics.Rect;

public final class PointChecker extends PointFactoryBase {
    public Rect viewRect = null;
    public final PreviewTransform previewTransform;

    static {
        new PointF(2.0f, 2.0f);
    }

    public PointChecker(PreviewTransform previewTransform) {
        this.previewTransform = previewTransform;
    }
}
