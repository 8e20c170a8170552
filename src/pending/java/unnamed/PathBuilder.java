/*
 * Tracks a pen position and heading while building a shape from straight segments. lineTo records
 * each segment twice. It goes into points as a LineSegment, which applyToPath replays onto an
 * Android Path in insertion order. It also goes into edges as a LineEdge, preceded by an ArcEdge
 * when the heading has to turn toward the segment. reset clears both lists, so a shape must be
 * rebuilt after it.
 */
package unnamed;

import android.graphics.Matrix;
import android.graphics.Path;

import java.util.ArrayList;

public final class PathBuilder {
    public float angle;
    public float endAngle;
    public final ArrayList edges = new ArrayList();
    public float initialAngle;
    public final ArrayList points = new ArrayList();
    public float x;
    public float y;

    public PathBuilder() {
        reset(0.0f, 270.0f, 0.0f);
    }

    public final void turnTo(float target) {
        float current = this.angle;
        if (current != target) {
            // Adding 360 before the remainder maps differences above -360 into 0 to 360. From 270
            // to 0 gives (0 - 270 + 360) % 360 = 90, recorded as a 90 degree arc. From 0 to 270
            // gives 270, which is over 180, so no arc is added and angle stays as it was.
            float delta = (target - current) + 360.0f;
            float sweep = delta % 360.0f;
            if (!(sweep > 180.0f)) {
                float startX = this.x;
                float startY = this.y;
                ArcOp arcOp = new ArcOp(startX, startY, startX, startY);
                arcOp.startAngle = this.angle;
                arcOp.sweepAngle = sweep;
                this.edges.add(new ArcEdge(arcOp));
                this.angle = target;
            }
        }
    }

    public final void applyToPath(Path path, Matrix matrix) {
        ArrayList arrayList = this.points;
        int size = arrayList.size();
        for (int i = 0; i < size; i++) {
            ((PathTransform) arrayList.get(i)).transformPath(path, matrix);
        }
    }

    public final void lineTo(float endX, float endY) {
        LineSegment lineSegment = new LineSegment();
        lineSegment.x = endX;
        lineSegment.y = endY;
        this.points.add(lineSegment);
        LineEdge lineEdge = new LineEdge(lineSegment, this.x, this.y);
        float startAngle = lineEdge.angle() + 270.0f;
        float endAngle = lineEdge.angle() + 270.0f;
        turnTo(startAngle);
        this.edges.add(lineEdge);
        // Set even when turnTo added no arc, so the heading always ends as the segment's angle
        // plus 270.
        this.angle = endAngle;
        this.x = endX;
        this.y = endY;
    }

    public final void reset(float startY, float startAngle, float sweepAngle) {
        // The first argument is stored both as initialAngle and as y, while x returns to 0. The
        // constructor's reset(0, 270, 0) gives position (0, 0), heading 270 and endAngle 270.
        this.initialAngle = startY;
        this.x = 0.0f;
        this.y = startY;
        this.angle = startAngle;
        this.endAngle = (startAngle + sweepAngle) % 360.0f;
        this.points.clear();
        this.edges.clear();
    }
}
