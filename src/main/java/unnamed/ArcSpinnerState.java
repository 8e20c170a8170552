package unnamed;

import android.graphics.Paint;
import android.graphics.RectF;

/**
 * strokePaint draws anti-aliased stroke outlines with square caps.
 */
public final class ArcSpinnerState {
    public int[] colors;
    public int colorIndex;
    public float endRadius;
    public float halfStrokeWidth;
    public int index;
    public int length;
    public int level;
    public float progress;
    public float rotateDegrees;
    public float startAngle;
    public float strokeWidth;
    public final Paint strokePaint = new Paint();
    public final RectF bounds = new RectF();
    public final Paint antiAliasPaint;
    public double scale;
    public float sweepAngle;
    public float radiusOffset;

    public ArcSpinnerState() {
        // Configured below but never stored
        Paint fillPaint = new Paint();
        startAngle = 0.0f;
        sweepAngle = 0.0f;
        rotateDegrees = 0.0f;
        strokeWidth = 5.0f;
        // This stays half of strokeWidth (5 gives 2.5), so the two should change together.
        halfStrokeWidth = 2.5f;
        // Flag 1 is Paint.ANTI_ALIAS_FLAG.
        antiAliasPaint = new Paint(1);
        strokePaint.setStrokeCap(Paint.Cap.SQUARE);
        strokePaint.setAntiAlias(true);
        strokePaint.setStyle(Paint.Style.STROKE);
        fillPaint.setStyle(Paint.Style.FILL);
        fillPaint.setAntiAlias(true);
    }
}
