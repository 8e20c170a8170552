package unnamed;

import android.graphics.PointF;

import java.util.ArrayList;
import java.util.List;

/**
 * Data about a path - whether it's closed and the list of curves it includes.
 */
public final class ShapeData {

    public final ArrayList curves;

    public PointF startPoint;

    /**
     * Whether the path is closed.
     */
    public boolean closed;

    /**
     * Starts with no start point, not closed, and an empty curve list.
     */
    public ShapeData() {
        curves = new ArrayList();
    }

    public ShapeData(PointF startPoint, boolean closed, List curves) {
        super();
        this.startPoint = startPoint;
        this.closed = closed;
        // Copies the given list, so later changes to the caller's list do not reach this shape.
        this.curves = new ArrayList(curves);
    }

    @Override
    public String toString() {
        return "ShapeData{" + "numCurves=" + this.curves.size() + ("closed=" + this.closed) + '}';
    }
}
