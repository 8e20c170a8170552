/*
 * Path and canvas helpers. Each thread reuses its own PathMeasure, Path and float-array objects
 * from ThreadLocalCache instances, so repeated trims and scale checks do not allocate. trimPath
 * cuts a path down to a fractional start-to-end window that an offset can rotate around the path,
 * joining two segments when the window wraps past the end. trimPath and saveLayerSafe call
 * TraceSection.end on every return path.
 */
package unnamed;

import android.content.res.Resources;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PathMeasure;
import android.graphics.RectF;

import java.io.Closeable;

public abstract class PathUtils {
    /**
     * Each coordinate of a unit-length diagonal vector, used by getMatrixScale.
     */
    public static final float HALF_SQRT2 = ((float) (Math.sqrt(2.0d) / 2.0d));
    public static final ThreadLocalCache floatCache;
    public static final ThreadLocalCache measureCache;
    public static final ThreadLocalCache pathCache;
    public static final ThreadLocalCache tempPathCache;
    /**
     * -1 marks the density as not yet read; getDensity fills it from the system display metrics on
     * first use.
     */
    public static float density = -1.0f;

    static {
        measureCache = new ThreadLocalCache(6);
        pathCache = new ThreadLocalCache(7);
        tempPathCache = new ThreadLocalCache(8);
        floatCache = new ThreadLocalCache(9);
    }

    public static void closeQuietly(Closeable c) {
        if (c != null) {
            try {
                c.close();
            } catch (RuntimeException rethrown) {
                throw rethrown;
            } catch (Exception unused) {
            }
        }
    }

    public static float getDensity() {
        if (density == -1.0f) {
            density = Resources.getSystem().getDisplayMetrics().density;
        }
        return density;
    }

    /**
     * Maps the origin and the unit vector (√2/2, √2/2) through the matrix and returns the mapped
     * distance; a uniform scale of 2 gives 2, and a translation alone gives 1.
     */
    public static float getMatrixScale(Matrix matrix) {
        float[] point = (float[]) floatCache.get();
        point[0] = 0.0f;
        point[1] = 0.0f;
        point[2] = HALF_SQRT2;
        point[3] = HALF_SQRT2;
        matrix.mapPoints(point);
        return (float) Math.hypot(point[2] - point[0], point[3] - point[1]);
    }

    public static void saveLayerSafe(Canvas canvas, RectF bounds, Paint paint) {
        canvas.saveLayer(bounds, paint);
        TraceSection.end();
    }

    public static void trimPath(Path path, float startValue, float endValue, float offsetValue) {
        PathMeasure pathMeasure = (PathMeasure) measureCache.get();
        Path path2 = (Path) pathCache.get();
        Path path3 = (Path) tempPathCache.get();
        pathMeasure.setPath(path, false);
        float len = pathMeasure.getLength();
        // Start 1 with end 0, a path shorter than 1, and a window covering nearly the whole path
        // (end minus start within 0.01 of 1) all return early and leave the path unchanged.
        if (startValue == 1.0f && endValue == 0.0f) {
            TraceSection.end();
            return;
        }
        if (len < 1.0f || Math.abs(((endValue - startValue) - 1.0f) - 0.0f) < 0.01d) {
            TraceSection.end();
            return;
        }
        // Worked example for length 100 with start 0.2, end 0.5 and offset 0.7: start is 20, end
        // is 50, and the shifted window is 90 to 120.
        float start = startValue * len;
        float end = endValue * len;
        float newStart = Math.min(start, end) + (offsetValue * len);
        float newEnd = Math.max(start, end) + (offsetValue * len);
        // When both ends have passed the length they are wrapped together; an offset of 1.1 turns
        // 130 to 160 into 30 to 60.
        if (newStart >= len && newEnd >= len) {
            newStart = MathUtils.floorMod(newStart, len);
            newEnd = MathUtils.floorMod(newEnd, len);
        }
        if (newStart < 0.0f) {
            newStart = MathUtils.floorMod(newStart, len);
        }
        if (newEnd < 0.0f) {
            newEnd = MathUtils.floorMod(newEnd, len);
        }
        // Equal ends mean an empty window, so the path is cleared rather than left as it was.
        if (newStart == newEnd) {
            path.reset();
            TraceSection.end();
            return;
        }
        // An inverted window is made negative at the start: offset -0.3 on 0.1 to 0.5 gives -20
        // and 20, the start wraps to 80, and it then goes back to -20 here.
        if (newStart >= newEnd) {
            newStart -= len;
        }
        path2.reset();
        pathMeasure.getSegment(newStart, newEnd, path2, true);
        // The first segment covers only the part inside the path, so the wrapped tail is added
        // separately: 90 to 120 becomes 90 to 100 plus 0 to 20, and -20 to 20 becomes 0 to 20 plus
        // 80 to 100.
        if (newEnd > len) {
            path3.reset();
            pathMeasure.getSegment(0.0f, newEnd % len, path3, true);
            path2.addPath(path3);
        } else if (newStart < 0.0f) {
            path3.reset();
            pathMeasure.getSegment(len + newStart, len, path3, true);
            path2.addPath(path3);
        }
        path.set(path2);
        TraceSection.end();
    }
}
