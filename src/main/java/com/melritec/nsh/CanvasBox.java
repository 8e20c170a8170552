/*
 * Renders a drawing described as an int array of opcodes plus an object table (text strings, image
 * names and font families) onto a View's Canvas. setDrawing stores the stream and pre-scans it
 * with Reader, which knows only each op's length, to collect image names and decide whether an
 * offscreen layer or a software shadow pass is needed. onDraw then calls replay, which resets the
 * drawing state and runs op() until the stream ends or an op cannot be read. op(), pathOp(), num()
 * and flt() all read through one shared cursor, so each op's arguments must be consumed in stream
 * order. Path geometry is mapped through the current transform as it is added and held in device
 * space, while stroke, text and images are drawn with the transform concatenated on the canvas.
 * Numbers can refer to slots, which setSlot updates without resending the stream.
 */
package com.melritec.nsh;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BlendMode;
import android.graphics.Canvas;
import android.graphics.DashPathEffect;
import android.graphics.LinearGradient;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.RadialGradient;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Shader;
import android.graphics.SweepGradient;
import android.graphics.drawable.Drawable;
import android.os.Build;

import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;

import unnamed.MiscUtils;

// A canvas element rendered by replaying an int-coded opcode stream onto a
// native Canvas: state stack, transforms, paths, fill, stroke, clip, clear,
// rects, gradients, stroke styling, shadows, text, drawImage and composite ops.
@SuppressLint("ViewConstructor")
@SuppressWarnings("ConstantConditions")
final class CanvasBox extends Box {
    // A number whose masked high bits equal SLOT_BITS is a slot index.
    private static final int SLOT_BITS = 2141192192;
    /**
     * The mask keeps the top 12 bits for the tag test; the remaining low 20 bits hold the slot
     * index, as num() reads them.
     */
    private static final int SLOT_MASK = -1048576;

    // Slot values referenced from the stream by index.
    private float[] slots = new float[0];

    /**
     * Opcode stream set by setDrawing; each int is an opcode, a plain int argument, an index into
     * objects, or a float bit pattern read by num() and flt().
     */
    private int[] code = new int[0];
    /**
     * Side table indexed from the stream for text strings, image names and font family names, each
     * cast to String where it is read.
     */
    private Object[] objects = new Object[0];
    /**
     * Read position shared by op, pathOp, num and flt; each read advances it, so every op must
     * read its arguments in the order they appear.
     */
    private int cursor;

    /**
     * Images keyed by the name drawImage carries; image() draws nothing for a name with no entry,
     * and setDrawing drops entries the new stream no longer names.
     */
    final HashMap<String, Images.Image> images = new HashMap<>();

    // Position just past a serialized paint: two ints for a color or slot,
    // else the gradient header, its fields and its stops.
    private int afterPaint(int pos) {
        int tag = code[pos];
        // Tags 0 and 1 carry a single int: a literal color or a slot index.
        if (tag == 0 || tag == 1) return pos + 2;
        // Gradient header: 4, 6 or 3 fields by kind, then count indexes the stop count, and each
        // stop takes an offset and a color. A linear gradient with two stops starting at pos has
        // its stop count at pos + 6 and returns pos + 6 + 1 + 4 = pos + 11.
        int kind = code[pos + 1];
        int count = pos + 2 + (kind == 0 ? 4 : kind == 1 ? 6 : 3);
        return count + 1 + code[count] * 2;
    }

    /**
     * One Paint reused by every draw; each drawing helper resets it first, so no setting leaks
     * from one op into the next.
     */
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    /**
     * Copies of state pushed by op 0 and popped by op 1, paired with canvas save/restore so clips
     * follow the same nesting.
     */
    private final ArrayDeque<State> stack = new ArrayDeque<>();
    /**
     * Scratch buffer for up to three points (a cubic's two controls and its end), mapped in place.
     */
    private final float[] pts = new float[6];

    // Drawing state saved and restored by save()/restore().
    public static final class State {
        /**
         * A kind is the paint tag (0 color, 1 slot, else gradient); fillAt and strokeAt index the
         * paint's payload in code, and 0 means no style op has run yet, which applyStyle treats as
         * opaque black.
         */
        int fillKind, fillColor, fillAt, strokeKind, strokeColor, strokeAt;
        float lineWidth = 1f, miter = 10f, dashOffset, alpha = 1f;
        int cap, join, composite;           // cap: 0 butt, 1 round, 2 square; join: 0 miter, 1 round, 2 bevel
        float[] dash;                       // null = solid
        int shadowColor;
        float shadowBlur, shadowX, shadowY;
        float fontSize = 10f;
        int fontWeight = 400;
        boolean italic;
        String family;
        int variant;
        int numeric;
        int align, baseline;
        /**
         * Transform from user units to the density-scaled canvas, kept here rather than on the
         * canvas so path points can be mapped as they are added.
         */
        final Matrix ctm = new Matrix();

        /**
         * Copies every field; dash and family are shared references, which holds because op 30
         * always allocates a fresh dash array. The matrix is copied with set, so later transforms
         * never reach the saved one.
         */
        public State copy() {
            State state = new State();
            state.fillKind = this.fillKind;
            state.fillColor = this.fillColor;
            state.fillAt = this.fillAt;
            state.strokeKind = this.strokeKind;
            state.strokeColor = this.strokeColor;
            state.strokeAt = this.strokeAt;
            state.lineWidth = this.lineWidth;
            state.miter = this.miter;
            state.dashOffset = this.dashOffset;
            state.alpha = this.alpha;
            state.cap = this.cap;
            state.join = this.join;
            state.composite = this.composite;
            state.dash = this.dash;
            state.shadowColor = this.shadowColor;
            state.shadowBlur = this.shadowBlur;
            state.shadowX = this.shadowX;
            state.shadowY = this.shadowY;
            state.fontSize = this.fontSize;
            state.fontWeight = this.fontWeight;
            state.italic = this.italic;
            state.family = this.family;
            state.variant = this.variant;
            state.numeric = this.numeric;
            state.align = this.align;
            state.baseline = this.baseline;
            state.ctm.set(this.ctm);
            return state;
        }
    }

    /**
     * Replaced by a fresh State at the start of every replay, so settings never carry over between
     * frames.
     */
    private State state;

    // The current path (in device space) and its pen.
    private Path path = new Path();
    /**
     * Pen and subpath start in device space; close() returns the pen to the start, and arcTo maps
     * the pen back to user space before using it.
     */
    private float curX, curY, startX, startY;
    /**
     * False after beginPath; lineTo, the curves and arcTo then begin with a moveTo instead of
     * drawing from a stale pen.
     */
    private boolean hasPoint;

    /**
     * Set by setDrawing when the stream clears rects or uses a non-default composite, so replay
     * draws into an offscreen layer and those modes act on this drawing's pixels rather than on
     * what already lies beneath on the target canvas.
     */
    private boolean needsLayer;
    /**
     * Set when a shadowColor op carries a nonzero color, which may route drawing through the
     * software pass in onDraw.
     */
    private boolean hasShadow;
    // Software bitmap reused as the shadow replay target (API < 28).
    private Bitmap software;

    public CanvasBox(Context context, Mounter mounter, int id) {
        super(context, mounter, id);
        // Ask the view system to call onDraw for this view.
        setWillNotDraw(false);
    }

    @Override
    public void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // The next shadowed draw below API 28 then allocates a new bitmap.
        software = null; // free the replay bitmap
    }

    @Override
    public void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // An empty stream draws nothing beyond the base view.
        if (code.length == 0) return;
        // Before API 28 hardware canvases drop shadow layers, so those replay
        // into a software bitmap that is then drawn back.
        if (hasShadow && Build.VERSION.SDK_INT < Build.VERSION_CODES.P && canvas.isHardwareAccelerated()) {
            int width = getWidth(), height = getHeight();
            // A zero-sized view has nothing to show, and createBitmap rejects zero sizes.
            if (width <= 0 || height <= 0) return;
            // Reuse the bitmap while the size holds, clearing it to transparent so the last frame
            // does not show through; a resize allocates a new one.
            if (software == null || software.getWidth() != width || software.getHeight() != height) {
                software = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
            } else {
                software.eraseColor(0);
            }
            replay(new Canvas(software));
            // Drawn at 0,0 with no paint, since replay already applied the clip and density scale
            // in the bitmap's own coordinates.
            canvas.drawBitmap(software, 0, 0, null);
            return;
        }
        replay(canvas);
    }

    private void replay(Canvas canvas) {
        // Each replay starts from default state, an empty stack and an empty path, so the same
        // stream and slots draw the same picture every time.
        state = new State();
        stack.clear();
        path = new Path();
        hasPoint = false;
        // The save count lets restoreToCount undo everything above it, including saves the stream
        // left unbalanced and the optional layer.
        int saved = canvas.save();
        // Clip to the view bounds and draw in density-independent units.
        canvas.clipRect(0, 0, getWidth(), getHeight());
        // Stream coordinates are density-independent; with density 2 a 100-unit rect covers 200
        // pixels.
        float density = mounter.density;
        canvas.scale(density, density);

        // A layer with null bounds covers the current clip, which is the view bounds set above.
        if (needsLayer) canvas.saveLayer(null, null);
        // Stops at the end of the stream or at the first op that op() cannot read.
        cursor = 0;
        while (cursor < code.length) if (!op(canvas)) break;
        canvas.restoreToCount(saved);
    }

    // Replaces the opcode stream; returns the image names it draws.
    @SuppressWarnings("UnusedReturnValue")
    public List<String> setDrawing(int[] codes, Object[] objs) {
        // The arrays are kept as given and read again on every draw.
        this.code = codes;
        this.objects = objs;
        List<String> needed = new ArrayList<>();
        needsLayer = false;
        hasShadow = false;
        // Walks op by op with Reader, using only op lengths; the scan stops at the first unknown
        // op, as replay does.
        for (Reader reader = new Reader(); reader.position < codes.length; ) {
            int op = codes[reader.position];
            // drawImage's first argument indexes the image name in objs.
            if (op == 42) needed.add((String) objs[codes[reader.position + 1]]);
            // clearRect, or a composite op with a non-zero mode, needs the offscreen layer.
            if (op == 23 || (op == 33 && codes[reader.position + 1] != 0)) needsLayer = true;
            if (op == 34 && codes[reader.position + 1] != 0) hasShadow = true;
            if (!reader.skip()) break;
        }
        // Drop cached images the new stream no longer names; a name listed twice changes nothing
        // here.
        images.keySet().retainAll(needed);
        invalidate();
        return needed;
    }

    // Set a slot value; only a real change redraws.
    public void setSlot(int slot, float rgba) {
        // Grow to fit the index; new entries read as 0 until set.
        if (slot >= slots.length) slots = Arrays.copyOf(slots, slot + 1);
        // Compared by raw bits, so writing back the same NaN pattern is a no-op while 0 and -0
        // count as a change.
        if (Float.floatToRawIntBits(slots[slot]) == Float.floatToRawIntBits(rgba)) return;
        slots[slot] = rgba;
        invalidate();
    }

    /**
     * Remainder with the sign of the divisor: mod(-1, 2pi) gives 2pi - 1, so angles land in [0,
     * by).
     */
    private static double mod(double value, double by) {
        double result = value % by;
        return result < 0 ? result + by : result;
    }

    /**
     * Static accessors through which Reader reads the stream and paint lengths.
     */
    public static int[] getCode(CanvasBox box) {
        return box.code;
    }

    /**
     * Lets Reader.skipPaint land exactly where ops 24 and 25 move the cursor.
     */
    public static int afterPaintAt(CanvasBox box, int position) {
        return box.afterPaint(position);
    }

    /**
     * Walks the stream by op lengths without drawing; its lengths must match what op() and
     * pathOp() consume, or every later op is read at the wrong position.
     */
    public final class Reader {
        int position;

        // Advance past the op at 'position', including its nested path ops
        // and paint payload; false on an unknown op.
        public boolean skip() {
            // Keep the op's own index; each case sets position to it plus one plus the argument
            // count.
            int position = this.position;
            switch (getCode(CanvasBox.this)[this.position++]) {
                case 0:
                case 1:
                case 7:
                case 17:
                    return true;          // no args
                case 4:
                case 43:
                case 39:
                case 38:
                case 33:
                case 31:
                case 35:
                case 34:
                case 29:
                case 32:
                case 28:
                case 27:
                case 26:
                    this.position = position + 2;
                    return true;          // one arg
                case 2:
                case 3:
                case 8:
                case 9:
                    this.position = position + 3;
                    return true;          // two args
                case 41:
                case 40:
                    this.position = position + 5;
                    return true;          // text: name, x, y, max width
                case 37:
                    this.position = position + 6;
                    return true;          // font: size, weight, italic, family, variant
                case 5:
                case 6:
                case 11:
                    this.position = position + 7;
                    return true;          // six args
                case 36:
                    this.position = position + 3;
                    return true;          // shadow offset: two floats
                case 13:
                    this.position = position + 6;
                    return true;          // arcTo: five nums
                case 10:
                case 21:
                case 22:
                case 23:
                case 15:
                    this.position = position + 5;
                    return true;          // four args
                case 14:
                    this.position = position + 9;
                    return true;          // ellipse: seven nums + direction
                case 12:
                    this.position = position + 7;
                    return true;          // arc: five nums + direction
                case 16:
                    this.position = position + 9;
                    return true;          // roundRect: eight args
                case 42:
                    this.position = position + 11;
                    return true;          // drawImage: name, flag, 4 floats, 4 nums
                case 18:
                case 20:                 // fill/clip: rule, then a path
                    // The fill rule takes one int; the nested path's count follows it.
                    this.position = position + 2;
                    return skipPath();
                case 19:                 // stroke(path)
                    // position already sits on the nested count, one past the opcode.
                    return skipPath();
                case 24: // fill / stroke style
                case 25:
                    return skipPaint();
                case 30:
                    // this.position already points at the count, one past the op; a count of 2
                    // moves from the op to op + 4.
                    this.position = position + 1 + 1 + getCode(CanvasBox.this)[this.position];
                    return true;
                default:
                    return false;         // unknown opcode: bail
            }
        }

        public boolean skipPaint() {
            // position sits on the paint tag, which is where afterPaint expects to start.
            position = afterPaintAt(CanvasBox.this, this.position);
            return true;
        }

        public boolean skipPath() {
            // Nested ops are skipped with the same skip(); a negative count runs no iterations,
            // matching readPath's reuse of the current path.
            int count = getCode(CanvasBox.this)[this.position++];
            for (int i = 0; i < count; i++) {
                if (!skip()) return false;
            }
            return true;
        }

        public Reader() {
        }
    }

    // Apply the current stroke style and stroke. The path is in device space,
    // so it is mapped back through the inverse ctm and drawn under the ctm.
    private void stroke(Canvas canvas, Path recorded) {
        Matrix inverse = new Matrix();
        // A singular ctm, for example after scale(0, 1), cannot be inverted, and the stroke is
        // dropped.
        if (!state.ctm.invert(inverse)) return;
        Path local = new Path();
        // Back in user space and drawn under the ctm, the width, dashes and caps transform with
        // the shape; after scale(2, 1) a vertical line is drawn twice as wide as a horizontal one.
        recorded.transform(inverse, local);
        paint.reset();
        paint.setAntiAlias(true);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(state.lineWidth);
        paint.setStrokeCap(state.cap == 1 ? Paint.Cap.ROUND : state.cap == 2 ? Paint.Cap.SQUARE : Paint.Cap.BUTT);
        paint.setStrokeJoin(state.join == 1 ? Paint.Join.ROUND : state.join == 2 ? Paint.Join.BEVEL : Paint.Join.MITER);
        paint.setStrokeMiter(state.miter);
        // Dashes apply only with at least two entries and a positive total; an all-zero pattern
        // strokes solid.
        if (state.dash != null && state.dash.length >= 2) {
            float length = 0;
            for (float dash : state.dash) length += dash;
            if (length > 0) paint.setPathEffect(new DashPathEffect(state.dash, state.dashOffset));
        }
        // Identity shader matrix, since the canvas already carries the ctm and gradient
        // coordinates are in user space.
        applyStyle(false, new Matrix());
        compositing();
        canvas.save();
        canvas.concat(state.ctm);
        canvas.drawPath(local, paint);
        canvas.restore();
    }

    private Matrix matrix() {
        // Java evaluates these left to right, so the six numbers are consumed in stream order.
        float a = num(), b = num(), c = num(), d = num(), e = num(), f = num();
        Matrix matrix = new Matrix();
        // Stream order (a, b, c, d, e, f) becomes rows [a c e], [b d f], [0 0 1]; (1, 0, 0, 1, 5,
        // 7) is a translation by (5, 7).
        matrix.setValues(new float[]{a, c, e, b, d, f, 0, 0, 1});
        return matrix;
    }

    private void moveTo(Path target, Matrix matrix, float x, float y) {
        pts[0] = x;
        pts[1] = y;
        // Only the point is mapped; the pen is stored in device space.
        map(matrix, 1);
        target.moveTo(pts[0], pts[1]);
        hasPoint = true;
        // A moveTo starts a new subpath, so close() will return here.
        curX = startX = pts[0];
        curY = startY = pts[1];
    }

    // Map pts[0..2*count) through the matrix in place.
    private void map(Matrix matrix, int count) {
        matrix.mapPoints(pts, 0, pts, 0, count);
    }

    private void lineTo(Path target, Matrix matrix, float x, float y) {
        // Without a current point lineTo acts as moveTo.
        if (!hasPoint) {
            moveTo(target, matrix, x, y);
            return;
        }
        pts[0] = x;
        pts[1] = y;
        map(matrix, 1);
        target.lineTo(pts[0], pts[1]);
        curX = pts[0];
        curY = pts[1];
    }

    private void cubicTo(Path target, Matrix matrix, float c1x, float c1y, float c2x, float c2y, float endX, float endY) {
        // Without a current point the first control point becomes the start.
        if (!hasPoint) moveTo(target, matrix, c1x, c1y);
        pts[0] = c1x;
        pts[1] = c1y;
        pts[2] = c2x;
        pts[3] = c2y;
        pts[4] = endX;
        pts[5] = endY;
        map(matrix, 3);
        target.cubicTo(pts[0], pts[1], pts[2], pts[3], pts[4], pts[5]);
        curX = pts[4];
        curY = pts[5];
    }

    // Trace an ellipse arc from start, sweeping sweep radians, as cubic
    // segments of at most a quarter turn each; every point goes through the
    // matrix so rotated ellipses survive any transform.
    private void arc(Path target, Matrix matrix, float cx, float cy, float rx, float ry, float rot, float start, float sweep) {
        // Quarter-turn segments: a sweep of pi gives 2, exactly pi/2 gives 1 because the 1e-6
        // absorbs rounding, and a zero sweep still gives one degenerate segment.
        int segments = Math.max(1, (int) Math.ceil(Math.abs(sweep) / (Math.PI / 2) - 1e-6));
        double delta = (double) sweep / segments;
        // Cubic control distance for a circular arc of angle delta; for delta = pi/2 it is 4/3 *
        // tan(pi/8), about 0.552.
        double alpha = 4.0 / 3.0 * Math.tan(delta / 4);
        double cosRot = Math.cos(rot), sinRot = Math.sin(rot);
        double angle = start;
        double px = Math.cos(angle) * rx, py = Math.sin(angle) * ry;
        // Line from the pen to the arc start (or move there when there is no point yet), with the
        // point rotated by rot about the centre.
        lineTo(target, matrix, (float) (px * cosRot + cx - py * sinRot), (float) (py * cosRot + (px * sinRot + cy)));
        for (int i = 0; i < segments; i++) {
            double next = angle + delta;
            double cos0 = Math.cos(angle), sin0 = Math.sin(angle);
            double cos1 = Math.cos(next), sin1 = Math.sin(next);
            // Control points and end point of this segment, scaled by the radii.
            double k1x = (cos0 - alpha * sin0) * rx, k1y = (cos0 * alpha + sin0) * ry;
            double k2x = (alpha * sin1 + cos1) * rx, k2y = ry * (sin1 - alpha * cos1);
            double epx = rx * cos1, epy = ry * sin1;

            // Rotate about the center.
            cubicTo(target, matrix,
                    (float) (k1x * cosRot + cx - k1y * sinRot), (float) (k1y * cosRot + (k1x * sinRot + cy)),
                    (float) (k2x * cosRot + cx - k2y * sinRot), (float) (k2y * cosRot + (k2x * sinRot + cy)),
                    (float) (epx * cosRot + cx - epy * sinRot), (float) (epy * cosRot + (epx * sinRot + cy)));
            angle = next;
        }
    }

    // Signed sweep clamped to a full turn, per direction (a full circle only
    // when the sweep is at least 2pi).
    private static float sweep(float start, float end, boolean counterClockwise) {
        // Clockwise: a sweep of 2pi or more is one full turn, else end - start wrapped into [0,
        // 2pi); start 0 and end -pi/2 give 3pi/2.
        if (!counterClockwise) {
            double delta = end - start;
            return (float) (delta >= 2 * Math.PI ? 2 * Math.PI : mod(delta, 2 * Math.PI));
        }
        // Counter-clockwise mirrors it with a negative sweep; start 0 and end pi/2 give -3pi/2,
        // and equal angles give 0.
        double delta = start - end;
        return (float) (delta >= 2 * Math.PI ? -2 * Math.PI : -mod(delta, 2 * Math.PI));
    }

    // arcTo: tangent arc through the corner, per point under the matrix.
    private void arcTo(Path target, Matrix matrix, float x1, float y1, float x2, float y2, float radius) {
        // With no current point arcTo only moves to the corner.
        if (!hasPoint) {
            moveTo(target, matrix, x1, y1);
            return;
        }
        // The corner geometry is in user space, so the device-space pen is
        // mapped back through the inverse matrix first.
        Matrix inverse = new Matrix();
        if (!matrix.invert(inverse)) return;
        float[] pen = {curX, curY};
        inverse.mapPoints(pen);
        float px = pen[0], py = pen[1];
        double ux = px - x1, uy = py - y1, vx = x2 - x1, vy = y2 - y1;
        double lu = Math.hypot(ux, uy), lv = Math.hypot(vx, vy), cross = ux * vy - uy * vx;
        // Zero radius, a pen on the corner, a zero-length second leg or collinear legs reduce to a
        // straight line to the corner.
        if (radius == 0 || lu == 0 || lv == 0 || Math.abs(cross) < 1e-9) {
            lineTo(target, matrix, x1, y1);
            return;
        }
        // Angle between the legs, with the cosine clamped so rounding cannot push acos out of
        // range.
        double angle = Math.acos(Math.max(-1.0, Math.min(1.0, (uy * vy + ux * vx) / (lu * lv))));
        // Distance from the corner to each tangent point.
        double tangent = radius / Math.tan(angle / 2);
        double t1x = ux / lu * tangent + x1, t1y = uy / lu * tangent + y1;
        double t2x = vx / lv * tangent + x1, t2y = vy / lv * tangent + y1;
        double nx = -uy / lu, ny = ux / lu; // perpendicular toward the center
        // The sign of cross gives the turn direction and so the side of the first leg that the
        // centre lies on.
        if (cross < 0) {
            nx = -nx;
            ny = -ny;
        }
        // Pen (0,0), corner (10,0), end (10,10), radius 5: u = (-10,0), cross = -100, angle pi/2,
        // tangent 5, t1 = (5,0), t2 = (10,5), normal flipped to (0,1), centre (5,5).
        double centerX = nx * radius + t1x, centerY = ny * radius + t1y;
        double start = Math.atan2(t1y - centerY, t1x - centerX);
        // For that case start is -pi/2 and the sweep pi/2; the loops keep the arc on the short way
        // round.
        double sweep = Math.atan2(t2y - centerY, t2x - centerX) - start;
        while (sweep > Math.PI) sweep -= 2 * Math.PI;
        while (sweep < -Math.PI) sweep += 2 * Math.PI;
        lineTo(target, matrix, (float) t1x, (float) t1y);
        arc(target, matrix, (float) centerX, (float) centerY, radius, radius, 0, (float) start, (float) sweep);
    }

    // Run one op from the stream; false stops the replay.
    private boolean op(Canvas canvas) {
        // Local copy of the array; cursor is moved past the opcode before any argument is read.
        int[] code = this.code;
        int at = cursor++;
        switch (code[at]) {
            case 0: // save
                // Push a copy so later changes edit only the live state; the canvas save keeps
                // clips paired with it.
                stack.push(state.copy());
                canvas.save();
                return true;
            case 1: // restore
                // A restore with nothing saved is ignored, so the stream can never restore past
                // replay's own save.
                if (!stack.isEmpty()) {
                    state = stack.pop();
                    canvas.restore();
                }
                return true;
            case 2: // translate
                // pre* composes on the user side, so after translate then scale points are scaled
                // first and then translated, each later transform acting in the already
                // transformed space.
                state.ctm.preTranslate(num(), num());
                return true;
            case 3: // scale
                state.ctm.preScale(num(), num());
                return true;
            case 4: // rotate(radians)
                // The stream gives radians; Matrix takes degrees.
                state.ctm.preRotate((float) Math.toDegrees(num()));
                return true;
            case 5: // transform
                state.ctm.preConcat(matrix());
                return true;
            case 6: // setTransform
                // Replaces the ctm rather than composing; the density scale stays outside it on
                // the canvas.
                state.ctm.set(matrix());
                return true;
            case 7: // beginPath
                // beginPath drops the geometry and the pen.
                path = new Path();
                hasPoint = false;
                return true;
            case 8: // moveTo
            case 9: // lineTo
            case 10: // quadraticCurveTo
            case 11: // bezierCurveTo
            case 12: // arc
            case 13: // arcTo
            case 14: // ellipse
            case 15: // rect
            case 16: // roundRect
            case 17: // closePath
                // Rewind to the opcode so pathOp reads it again and appends to the current path
                // under the current ctm.
                cursor = at;
                return pathOp(path, state.ctm);
            case 18: { // fill(path, rule): rule 0 = nonzero, 1 = evenodd
                int rule = code[at + 1];
                // The rule sits at at + 1; the nested path count follows.
                cursor = at + 2;
                Path target = readPath();
                // An unreadable nested path stops the replay, since the cursor no longer marks an
                // op boundary.
                if (target == null) return false;
                // readPath always returns a new path or a copy, so setting its fill type never
                // alters the current path.
                target.setFillType(rule == 1 ? Path.FillType.EVEN_ODD : Path.FillType.WINDING);
                fill(canvas, target);
                return true;
            }
            case 19: { // stroke(path)
                Path target = readPath();
                if (target == null) return false;
                stroke(canvas, target);
                return true;
            }
            case 20: { // clip(path, rule)
                int rule = code[at + 1];
                cursor = at + 2;
                Path target = readPath();
                if (target == null) return false;
                target.setFillType(rule == 1 ? Path.FillType.EVEN_ODD : Path.FillType.WINDING);
                // Clips the canvas directly in device space; only a matching restore undoes it.
                canvas.clipPath(target);
                return true;
            }
            case 21: { // fillRect(x,y,w,h)
                // The rect's corners are mapped through the ctm, and the current path is not
                // touched.
                Path rect = rectPath();
                fill(canvas, rect);
                return true;
            }
            case 22: { // strokeRect
                Path rect = rectPath();
                stroke(canvas, rect);
                return true;
            }
            case 23: { // clearRect: erase to transparent within the rect
                Path rect = rectPath();
                paint.reset();
                // CLEAR ignores color, alpha, composite and shadow, so the covered pixels become
                // transparent; with the layer from replay this affects only this drawing.
                paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.CLEAR));
                canvas.drawPath(rect, paint);
                paint.setXfermode(null);
                return true;
            }
            // fillStyle / strokeStyle followed by a serialized paint.
            case 24: {
                // fillAt points past the tag at the color, slot index or gradient kind; it indexes
                // into code, so it is meaningful only for this stream.
                State fill = state;
                fill.fillKind = code[at + 1];
                fill.fillAt = at + 2;
                // afterPaint starts at the tag, one past the opcode.
                cursor = afterPaint(at + 1);
                return true;
            }
            case 25: {
                State fill = state;
                fill.strokeKind = code[at + 1];
                fill.strokeAt = at + 2;
                cursor = afterPaint(at + 1);
                return true;
            }
            case 26: { // setLineWidth
                float width = num();
                // Zero, negative, infinite and NaN widths are ignored, keeping the previous width.
                if (width <= 0 || Float.isInfinite(width) || Float.isNaN(width)) return true;
                state.lineWidth = width;
                return true;
            }
            case 27: { // setLineCap
                // Stored as sent; stroke() draws values other than 1 and 2 as butt caps.
                state.cap = code[at + 1];
                cursor = at + 2;
                return true;
            }
            case 28: { // setLineJoin
                // Values other than 1 and 2 give a miter join in stroke().
                state.join = code[at + 1];
                cursor = at + 2;
                return true;
            }
            case 29: // setMiterLimit
                // A raw float, never a slot.
                state.miter = flt();
                return true;
            case 30: { // setLineDash: count, then raw floats
                int count = code[at + 1];
                cursor = at + 2;
                float[] dash = new float[count];
                // Dash lengths are raw floats, never slots.
                for (int i = 0; i < count; i++) dash[i] = flt();
                // An empty list means solid lines.
                state.dash = count == 0 ? null : dash;
                return true;
            }
            case 31: // setLineDashOffset
                state.dashOffset = num();
                return true;
            case 32: { // globalAlpha: ignored outside [0, 1]
                float alpha = num();
                // NaN fails both tests and is ignored as well.
                if (alpha >= 0 && alpha <= 1) state.alpha = alpha;
                return true;
            }
            case 33: // globalCompositeOperation
                // 0 keeps source-over; other values go through blend or porterDuff in
                // compositing().
                state.composite = code[at + 1];
                cursor = at + 2;
                return true;
            case 34: // shadowColor
                // A literal color whose alpha byte gates the shadow in compositing(); alpha 0
                // draws none.
                state.shadowColor = code[at + 1];
                cursor = at + 2;
                return true;
            case 35: // setShadowBlur
                state.shadowBlur = flt();
                return true;
            case 36: // setShadowOffset
                state.shadowX = flt();
                state.shadowY = flt();
                return true;
            case 37: { // font: size, weight, italic, family index, variant
                // Size is a raw float at at + 1 read through the cursor; the rest are read by
                // index, so the cursor is set past them afterwards.
                state.fontSize = flt();
                State text = state;
                int[] ints = code;
                text.fontWeight = ints[at + 2];
                text.italic = ints[at + 3] != 0;
                // A negative index means no family name, leaving the choice to
                // TextLayouts.typeface.
                text.family = ints[at + 4] >= 0 ? (String) objects[ints[at + 4]] : null;
                text.variant = ints[at + 5];
                cursor = at + 6;
                return true;
            }
            case 38: // setTextAlign
                state.align = code[at + 1];
                cursor = at + 2;
                return true;
            case 39: // setTextBaseline
                state.baseline = code[at + 1];
                cursor = at + 2;
                return true;
            case 40:  // fillText(x, y, maxW?)
            case 41: { // strokeText
                // x and y are read as numbers (possibly slots) and maxWidth as a raw float, in
                // that order, since Java evaluates arguments left to right.
                cursor = at + 2;
                text(canvas, (String) objects[code[at + 1]], num(), num(), flt(), code[at] == 41);
                return true;
            }
            case 42: { // drawImage
                // Name index and flag are read by index; the four source values are raw floats and
                // the four destination values are numbers, consumed left to right.
                cursor = at + 3;
                image(canvas, (String) objects[code[at + 1]], code[at + 2] != 0, flt(), flt(), flt(), flt(), num(), num(), num(), num());
                return true;
            }
            case 43: // numeric font features
                state.numeric = code[at + 1];
                cursor = at + 2;
                return true;
            default:
                // Unknown opcodes stop the replay, since their length is unknown.
                return false;
        }
    }

    private void text(Canvas canvas, String value, float x, float y, float maxWidth, boolean stroke) {
        // Empty strings draw nothing.
        if (value.isEmpty()) return;
        paint.reset();
        paint.setAntiAlias(true);
        paint.setTextSize(state.fontSize);
        paint.setTypeface(TextLayouts.typeface(state.family, state.fontWeight, state.italic));
        // With numeric features set only the low bit of variant is merged in; otherwise variant
        // alone selects the features, and a null settings string leaves the paint's default.
        int features = state.numeric != 0 ? state.numeric | (state.variant & 1) : state.variant;
        String settings = TextLayouts.features(features);
        if (settings != null) paint.setFontFeatureSettings(settings);
        float advance = paint.measureText(value);
        Paint.FontMetrics metrics = paint.getFontMetrics();
        float ascent = -metrics.ascent, descent = metrics.descent;
        // Align 1 or 3 shifts left by the full advance, 4 by half, others draw from x; advance 80
        // with align 4 starts the text at x - 40.
        float originX = state.align == 1 || state.align == 3 ? -advance : state.align == 4 ? -advance / 2 : 0;
        // Shift from the alphabetic baseline: 1 moves down by the ascent, 2 by 80% of it, 3 by
        // half of ascent minus descent, 4 and 5 up by the descent, others not at all.
        float originY = switch (state.baseline) {
            case 1 -> ascent;
            case 2 -> ascent * 0.8f;
            case 3 -> (ascent - descent) / 2;
            case 4, 5 -> -descent;
            default -> 0;
        };
        // Squeeze horizontally when maxWidth is set and narrower than the text: advance 100 and
        // maxWidth 50 give 0.5, a negative maxWidth gives 0, and NaN leaves 1.
        float scale = !Float.isNaN(maxWidth) && maxWidth < advance && advance > 0 ? Math.max(0, maxWidth / advance) : 1;
        if (stroke) {
            paint.setStyle(Paint.Style.STROKE);
            paint.setStrokeWidth(state.lineWidth);
        }
        // Fill text uses the fill style and stroke text the stroke style, with an identity shader
        // matrix since the ctm is concatenated below.
        applyStyle(!stroke, new Matrix());
        compositing();
        canvas.save();
        canvas.concat(state.ctm);
        canvas.translate(x, y + originY);
        // Scaling after the translate keeps the anchor at x while the glyphs shrink toward it.
        canvas.scale(scale, 1);
        canvas.drawText(value, originX, 0, paint);
        canvas.restore();
    }

    // drawImage: (name, has-source flag, sx,sy,sw,sh, dx,dy,dw,dh), drawn
    // into (dx,dy,dw,dh) under the ctm.
    private void image(Canvas canvas, String name, boolean hasRect, float sx, float sy, float sw, float sh, float dx, float dy, float dw, float dh) {
        Images.Image image = images.get(name);
        // A name with no loaded image draws nothing.
        if (image == null) return;
        // Source rect in image units, rounded to whole units; null draws the whole bitmap.
        Rect src = hasRect ? new Rect(Math.round(sx), Math.round(sy), Math.round(sx + sw), Math.round(sy + sh)) : null;
        float intrinsicW = hasRect ? sw : image.width;
        float intrinsicH = hasRect ? sh : image.height;

        // NaN dw/dh: use the source size divided by the density.
        float width0 = Float.isNaN(dw) ? intrinsicW / mounter.density : dw;
        // With no destination size, image.width 200 and density 2 give 100 units, which the
        // density scale in replay turns back into 200 pixels.
        float height0 = Float.isNaN(dh) ? intrinsicH / mounter.density : dh;

        paint.reset();
        paint.setFilterBitmap(true);
        // Global alpha goes on the paint; 0.5 gives 128.
        paint.setAlpha(Math.round(state.alpha * 255));
        compositing();
        canvas.save();
        canvas.concat(state.ctm);
        // Destination in user units, drawn under the ctm concatenated above.
        RectF dst = new RectF(dx, dy, dx + width0, dy + height0);
        if (image.content instanceof Bitmap bitmap) {
            if (src != null && image.width > 0) {
                // The source rect is in image units; rescale to the bitmap's pixels.
                float scale = bitmap.getWidth() / (float) image.width;
                // image.width 100 with a 300-pixel bitmap gives scale 3, turning source
                // (10,10,50,50) into (30,30,150,150).
                src.set(
                        Math.round(src.left * scale), Math.round(src.top * scale),
                        Math.round(src.right * scale), Math.round(src.bottom * scale));
            }
            canvas.drawBitmap(bitmap, src, dst, paint);
        } else if (image.content instanceof Drawable drawable) {
            // Clip to the destination so the drawable cannot paint past it.
            canvas.clipRect(dst);
            // Bounds are rounded to whole units in the transformed canvas.
            drawable.setBounds(Math.round(dst.left), Math.round(dst.top),
                    Math.round(dst.right), Math.round(dst.bottom));
            drawable.draw(canvas);
        }
        canvas.restore();
    }

    // A number: raw float bits, or a tagged slot index.
    private float num() {
        // A tag whose low 20 bits are 3 reads slots[3]; an index past the array reads 0.
        int tag = code[cursor++];
        if ((tag & SLOT_MASK) == SLOT_BITS) {
            int index = tag & ~SLOT_MASK;
            return index < slots.length ? slots[index] : 0;
        }
        // Anything else is the float's raw bits.
        return Float.intBitsToFloat(tag);
    }

    // One raw float from the stream.
    private float flt() {
        return Float.intBitsToFloat(code[cursor++]);
    }

    // Read a nested path at the cursor (count of path ops). A negative count
    // selects a copy of the current path. Returns null if an op can't be read.
    private Path readPath() {
        int count = code[cursor++];
        // Negative count: use the current path's geometry as it stands, reading no nested ops.
        if (count < 0) return new Path(path);
        Path target = new Path();
        // Nested ops move the pen, so the current path's pen and start are saved and put back
        // afterwards.
        boolean savedHas = hasPoint;
        float savedX = curX, savedY = curY, savedStartX = startX, savedStartY = startY;
        // The nested path starts with no point, so its first lineTo acts as a moveTo.
        hasPoint = false;
        boolean ok = true;
        for (int i = 0; i < count && ok; i++) ok = pathOp(target, state.ctm);
        hasPoint = savedHas;
        curX = savedX;
        curY = savedY;
        startX = savedStartX;
        startY = savedStartY;
        // On failure the cursor is mid-path; every caller stops the replay on null.
        return ok ? target : null;
    }

    // A rect (x, y, w, h) from the stream, mapped through the ctm.
    private Path rectPath() {
        float x = num(), y = num(), w = num(), h = num();
        Path target = new Path();
        float right = w + x;
        float bottom = h + y;
        // All four corners are mapped, so a rotated or skewed ctm yields the right quadrilateral;
        // a negative w or h only reverses the winding.
        float[] corners = {x, y, right, y, right, bottom, x, bottom};
        state.ctm.mapPoints(corners);
        target.moveTo(corners[0], corners[1]);
        target.lineTo(corners[2], corners[3]);
        target.lineTo(corners[4], corners[5]);
        target.lineTo(corners[6], corners[7]);
        target.close();
        return target;
    }

    // One path op into target, mapped through matrix. False on an unknown op.
    private boolean pathOp(Path target, Matrix matrix) {
        int op = code[cursor++];
        switch (op) {
            case 8:
                moveTo(target, matrix, num(), num());
                return true;
            case 9:
                lineTo(target, matrix, num(), num());
                return true;
            case 10:
                // Without a pen the control point becomes the start; control and end are then
                // mapped together.
                float qcx = num(), qcy = num(), qex = num(), qey = num();
                if (!hasPoint) moveTo(target, matrix, qcx, qcy);
                pts[0] = qcx;
                pts[1] = qcy;
                pts[2] = qex;
                pts[3] = qey;
                map(matrix, 2);
                target.quadTo(pts[0], pts[1], pts[2], pts[3]);
                curX = pts[2];
                curY = pts[3];
                return true;
            case 11:
                cubicTo(target, matrix, num(), num(), num(), num(), num(), num());
                return true;
            case 17:
                close(target);
                return true;
            case 12: { // arc(cx, cy, r, sa, ea, ccw)
                float cx = num(), cy = num(), radius = num(), sa = num(), ea = num();
                boolean ccw = code[cursor++] != 0;
                // A negative radius is treated as 0, giving a degenerate arc that still adds a
                // line to the centre.
                arc(target, matrix, cx, cy, Math.max(0, radius), Math.max(0, radius), 0, sa, sweep(sa, ea, ccw));
                return true;
            }
            case 14: { // ellipse(cx, cy, rx, ry, rotation, sa, ea, ccw)
                float cx = num(), cy = num(), erx = num(), ery = num(), rotation = num();
                float sa = num(), ea = num();
                boolean ccw = code[cursor++] != 0;
                if (erx >= 0 && ery >= 0) { // negative radii draw nothing
                    arc(target, matrix, cx, cy, erx, ery, rotation, sa, sweep(sa, ea, ccw));
                }
                return true;
            }
            case 13:
                // A negative radius is treated as 0, which arcTo turns into a straight line to the
                // corner.
                arcTo(target, matrix, num(), num(), num(), num(), Math.max(0, num()));
                return true;
            case 15:
                float rx = num(), ry = num(), rw = num(), rh = num();
                // The rect is its own closed subpath, starting fresh regardless of the pen.
                moveTo(target, matrix, rx, ry);
                lineTo(target, matrix, rw + rx, ry);
                lineTo(target, matrix, rw + rx, rh + ry);
                lineTo(target, matrix, rx, rh + ry);
                close(target);
                // The next subpath starts at the rect's origin.
                moveTo(target, matrix, rx, ry);
                return true;
            case 16: { // roundRect(x, y, w, h, 4 radii)
                float rr_x = num(), rr_y = num(), rr_w = num(), rr_h = num();
                // Radii in order top-left, top-right, bottom-right, bottom-left, as the corner
                // arcs below use them.
                float[] r = fitRadii(rr_w, rr_h, new float[]{num(), num(), num(), num()});
                moveTo(target, matrix, rr_x + r[0], rr_y);
                lineTo(target, matrix, rr_x + rr_w - r[1], rr_y);
                // Each corner is a quarter arc, starting at -pi/2 here and then at 0, pi/2 and pi
                // in drawing order.
                arc(target, matrix, rr_x + rr_w - r[1], rr_y + r[1], r[1], r[1], 0, (float) (-Math.PI / 2), (float) (Math.PI / 2));
                lineTo(target, matrix, rr_x + rr_w, rr_y + rr_h - r[2]);
                arc(target, matrix, rr_x + rr_w - r[2], rr_y + rr_h - r[2], r[2], r[2], 0, 0, (float) (Math.PI / 2));
                lineTo(target, matrix, rr_x + r[3], rr_y + rr_h);
                arc(target, matrix, rr_x + r[3], rr_y + rr_h - r[3], r[3], r[3], 0, (float) (Math.PI / 2), (float) (Math.PI / 2));
                lineTo(target, matrix, rr_x, rr_y + r[0]);
                arc(target, matrix, rr_x + r[0], rr_y + r[0], r[0], r[0], 0, (float) Math.PI, (float) (Math.PI / 2));
                close(target);
                // The next subpath starts at the rect's origin.
                moveTo(target, matrix, rr_x, rr_y);
                return true;
            }
            default:
                return false;
        }
    }

    // closePath: back to the subpath start.
    private void close(Path target) {
        // The pen returns to the subpath start in device space.
        target.close();
        curX = startX;
        curY = startY;
    }

    // Fill with the current fill style (the path is already in device space).
    private void fill(Canvas canvas, Path recorded) {
        paint.reset();
        paint.setAntiAlias(true);
        paint.setStyle(Paint.Style.FILL);
        // The path is already in device space and drawn without the ctm, so the ctm goes to the
        // shader to place user-space gradient coordinates.
        applyStyle(true, state.ctm);
        compositing();
        canvas.drawPath(recorded, paint);
    }

    // roundRect radii fit: clamp negatives to zero, then scale all four
    // proportionally so adjacent radii don't overlap an edge.
    private static float[] fitRadii(float width, float height, float[] radii) {
        for (int i = 0; i < 4; i++) radii[i] = Math.max(0, radii[i]);
        // Absolute size, so a negative width or height uses the same limits.
        float w = Math.abs(width), h = Math.abs(height);
        float scale = 1;
        float[] sums = {radii[0] + radii[1], radii[2] + radii[3], radii[0] + radii[3], radii[1] + radii[2]};
        float[] limits = {w, w, h, h}; // top, bottom, left, right edges
        // Scale only ever shrinks: width 100, height 40 and all radii 30 give sums of 60, limits
        // 100, 100, 40, 40 and scale 40/60, so each radius becomes 20.
        for (int i = 0; i < 4; i++)
            if (sums[i] > 0) scale = Math.min(scale, limits[i] / sums[i]);
        for (int i = 0; i < 4; i++) radii[i] *= scale;
        return radii;
    }

    // Set the shader or resolved color (with global alpha) on the paint.
    private void applyStyle(boolean fill, Matrix local) {
        int kind = fill ? state.fillKind : state.strokeKind;
        int at = fill ? state.fillAt : state.strokeAt;
        // No style op has run yet: opaque black, scaled by global alpha.
        if (at == 0) {
            paint.setColor(withAlpha(0xFF000000, state.alpha));
            return;
        }
        // Kind 0 holds the color itself; kind 1 holds a slot index whose float bits are the color,
        // and an index past the slots gives transparent 0.
        if (kind == 0) paint.setColor(withAlpha(code[at], state.alpha));
        else if (kind == 1) paint.setColor(withAlpha(code[at] < slots.length
                ? Float.floatToRawIntBits(slots[code[at]]) : 0, state.alpha));
        else {
            // The black's alpha carries global alpha onto the shader; with no stops no shader is
            // set and the shape fills black.
            paint.setColor(withAlpha(0xFF000000, state.alpha));
            Shader shader = gradient(at, local);
            if (shader != null) paint.setShader(shader);
        }
    }

    // Build the gradient serialized at 'at': linear, radial or sweep.
    private Shader gradient(int at, Matrix local) {
        int kind = code[at++];
        // 4 fields for linear, 6 for radial, 3 for sweep, matching afterPaint.
        float[] fields = new float[kind == 0 ? 4 : kind == 1 ? 6 : 3];
        for (int i = 0; i < fields.length; i++, at++) fields[i] = Float.intBitsToFloat(code[at]);
        int stopCount = code[at++];
        if (stopCount == 0) return null;  // no stops: no shader
        // Android gradients need at least two colors, so these arrays are never shorter than 2.
        int[] stops = new int[Math.max(2, stopCount)];
        float[] stopOffsets = new float[Math.max(2, stopCount)];
        for (int i = 0; i < stopCount; i++, at += 2) {
            stopOffsets[i] = Float.intBitsToFloat(code[at]);
            stops[i] = code[at + 1];
        }
        // A single stop is padded to two of the same color ending at 1; one stop at 0.3 becomes
        // offsets [0.3, 1].
        if (stopCount == 1) {
            stops[1] = stops[0];
            stopOffsets[1] = 1;
        }
        // Copied, so the rotation added for sweeps leaves the caller's matrix untouched.
        Matrix matrix = new Matrix(local);
        Shader shader = switch (kind) {
            // Linear from (fields 0, 1) to (fields 2, 3).
            case 0 -> new LinearGradient(
                    fields[0], fields[1], fields[2], fields[3],
                    stops, stopOffsets, Shader.TileMode.CLAMP
            );
            case 1 -> {
                // Centred at fields 3 and 4 with radius fields[5] kept above zero; the ratio
                // fields[2] / radius, clamped to [0, 1], goes to MiscUtils.scaleOffset for each
                // stop offset.
                float radius0 = Math.max(0.001f, fields[5]);
                float ratio = Math.max(0, Math.min(1, fields[2] / radius0));
                for (int i = 0; i < stopOffsets.length; i++)
                    stopOffsets[i] = MiscUtils.scaleOffset(1, ratio, stopOffsets[i], ratio);
                yield new RadialGradient(
                        fields[3], fields[4], radius0,
                        stops, stopOffsets, Shader.TileMode.CLAMP
                );
            }
            default -> {
                // Centred at fields 1 and 2; fields[0] is a start angle in radians applied as a
                // rotation about that centre.
                Shader sweep = new SweepGradient(fields[1], fields[2], stops, stopOffsets);
                matrix.preRotate((float) Math.toDegrees(fields[0]), fields[1], fields[2]);
                yield sweep;
            }
        };
        // The local matrix places the gradient: the ctm for fills, identity when the canvas
        // already carries the ctm.
        shader.setLocalMatrix(matrix);
        return shader;
    }

    // SRC-OVER (and unknown indices) keep the default src-over compositing.
    private static PorterDuff.Mode porterDuff(int operation) {
        // Used below API 29; indices 16 to 25 have no entry here and draw as source-over.
        return switch (operation) {
            case 1 -> PorterDuff.Mode.SRC_IN;
            case 2 -> PorterDuff.Mode.SRC_OUT;
            case 3 -> PorterDuff.Mode.SRC_ATOP;
            case 4 -> PorterDuff.Mode.DST_OVER;
            case 5 -> PorterDuff.Mode.DST_IN;
            case 6 -> PorterDuff.Mode.DST_OUT;
            case 7 -> PorterDuff.Mode.DST_ATOP;
            case 8 -> PorterDuff.Mode.ADD;        // lighter
            case 9 -> PorterDuff.Mode.SRC;        // copy
            case 10 -> PorterDuff.Mode.XOR;
            case 11 -> PorterDuff.Mode.MULTIPLY;
            case 12 -> PorterDuff.Mode.SCREEN;
            case 13 -> PorterDuff.Mode.OVERLAY;
            case 14 -> PorterDuff.Mode.DARKEN;
            case 15 -> PorterDuff.Mode.LIGHTEN;
            default -> PorterDuff.Mode.SRC_OVER;
        };
    }

    // Blend modes for API 29+, including the non-Porter-Duff ones.
    private static BlendMode blend(int operation) {
        // Same indices as porterDuff, with 8 as PLUS and 16 to 25 mapped to the extended modes.
        return switch (operation) {
            case 1 -> BlendMode.SRC_IN;
            case 2 -> BlendMode.SRC_OUT;
            case 3 -> BlendMode.SRC_ATOP;
            case 4 -> BlendMode.DST_OVER;
            case 5 -> BlendMode.DST_IN;
            case 6 -> BlendMode.DST_OUT;
            case 7 -> BlendMode.DST_ATOP;
            case 8 -> BlendMode.PLUS;
            case 9 -> BlendMode.SRC;
            case 10 -> BlendMode.XOR;
            case 11 -> BlendMode.MULTIPLY;
            case 12 -> BlendMode.SCREEN;
            case 13 -> BlendMode.OVERLAY;
            case 14 -> BlendMode.DARKEN;
            case 15 -> BlendMode.LIGHTEN;
            case 16 -> BlendMode.COLOR_DODGE;
            case 17 -> BlendMode.COLOR_BURN;
            case 18 -> BlendMode.HARD_LIGHT;
            case 19 -> BlendMode.SOFT_LIGHT;
            case 20 -> BlendMode.DIFFERENCE;
            case 21 -> BlendMode.EXCLUSION;
            case 22 -> BlendMode.HUE;
            case 23 -> BlendMode.SATURATION;
            case 24 -> BlendMode.COLOR;
            case 25 -> BlendMode.LUMINOSITY;
            default -> BlendMode.SRC_OVER;
        };
    }

    // Apply shadow and compositing: shadowColor alpha > 0 with blur or an
    // offset draws a shadow; a non-SRC-OVER globalCompositeOperation sets
    // the blend.
    private void compositing() {
        // A shadow needs a visible color and either blur or an offset; the blur is halved for the
        // paint radius and kept at least 0.01, since a zero radius removes the shadow layer.
        // shadowBlur 8 gives radius 4.
        if (state.shadowColor >>> 24 != 0 && (state.shadowBlur > 0 || state.shadowX != 0 || state.shadowY != 0))
            paint.setShadowLayer(Math.max(0.01f, state.shadowBlur / 2), state.shadowX, state.shadowY, withAlpha(state.shadowColor, state.alpha));
        // Composite 0 leaves the reset paint's default source-over.
        if (state.composite != 0) {
            // setBlendMode exists from API 29; older versions fall back to a Porter-Duff xfermode.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) paint.setBlendMode(blend(state.composite));
            else paint.setXfermode(new PorterDuffXfermode(porterDuff(state.composite)));
        }
    }

    // Multiply a 0xAARRGGBB color's alpha by the global alpha.
    private static int withAlpha(int color, float alpha) {
        // 0x80FF0000 with alpha 0.5 gives 128 * 0.5 = 64, so 0x40FF0000; the RGB bits pass through
        // unchanged.
        return (color & 0x00ffffff) | Math.round(((color >>> 24) & 0xff) * alpha) << 24;
    }
}
