/*
 * Groups three mutable points into one value.
 */
package unnamed;

import android.graphics.PointF;

public final class PointTriple {
    public final PointF first;
    public final PointF second;
    public final PointF third;

    /**
     * Each slot gets its own new point at the origin, so changing one never affects the others.
     */
    public PointTriple() {
        PointF pointF = new PointF();
        this.first = pointF;
        PointF pointF2 = new PointF();
        this.second = pointF2;
        PointF pointF3 = new PointF();
        this.third = pointF3;
    }

    /**
     * Keeps the caller's point objects as they are, so later changes to them show up here.
     */
    public PointTriple(PointF pointF, PointF pointF2, PointF pointF3) {
        this.first = pointF;
        this.second = pointF2;
        this.third = pointF3;
    }
}
