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
    // The spinner's current arc (ProgressDrawable): its head and tail as fractions of a turn
    // (centerX, centerY; startAngle, sweepAngle and endRadius hold them and progress at the start
    // of a cycle), the color drawn now (frameIndex), the disc color behind it (frameCount) and
    // the alpha.
    public float centerX;
    public float centerY;
    public int frameIndex;
    public int frameCount;
    public int alpha = 255;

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
