/*
 * Draws a cover over the whole view with a polygon-shaped hole centred 33 dp above the view
 * centre, fills that polygon with the ring colour, and draws a label below it. startReveal runs
 * once the view is larger than 1 px each way. It computes maxRadius, the scale at which the
 * polygon covers the view, then starts either a 460 ms animator or, when system animations are
 * off, a 160 ms fade, and attaches update and end listeners to it. onDraw paints from the scale
 * and alpha fields, which all start at 1. finish is the single exit: it stops the animators and
 * the pending timeout, hides the view and may emit a one-time "finish" event with a reason, and
 * changes to layout, window visibility and attachment all lead into it.
 */
package unnamed;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Typeface;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.os.Trace;
import android.provider.Settings;
import android.view.View;
import android.view.animation.LinearInterpolator;

import com.melritec.nsh.NshComponentContext;

import java.util.Collections;

public final class RevealView extends View {
    /**
     * Six x,y vertex pairs of a closed polygon, in units of the 30 dp base radius and relative to
     * the drawing centre; onDraw and startReveal both walk the array in steps of 2 and assume 12
     * entries.
     */
    public static final float[] UNIT_POLYGON = {0.15f, -0.48f, -0.4f, 0.14f, -0.05f, 0.14f, -0.2f, 0.52f, 0.4f, -0.13f, 0.05f, -0.13f};
    /**
     * Flag 1 is Paint.ANTI_ALIAS_FLAG; fillPaint paints the cover outside the polygon, ringPaint
     * fills the polygon itself, and textPaint draws the label.
     */
    public final Paint fillPaint = new Paint(1);
    public final Paint ringPaint = new Paint(1);
    public final Paint textPaint = new Paint(1);
    public final Path maskPath = new Path();
    public final Path clipPath = new Path();
    public final Handler handler = new Handler(Looper.getMainLooper());
    /**
     * Posted by startReveal as a timeout; finish removes it, and so does onDetachedFromWindow when
     * the reveal never started.
     */
    public final SchedulerTask finishRunnable = new SchedulerTask(this, 1);
    /**
     * May be null, and finish then sends no event; its target must be a VideoCaptureComponent
     * because finish casts it.
     */
    public final MultiCallbackAdapter callback;
    /**
     * started and finished only ever change from false to true, so a view starts at most once and
     * finishes at most once.
     */
    public boolean started;
    public boolean finished;
    public ValueAnimator revealAnimator;
    public ValueAnimator fadeAnimator;
    public String label = "TapTap\u6781\u901f\u7248";
    /**
     * While true, each size change before start posts a SchedulerTask, so the attempt comes after
     * layout; nothing in this class sets it to false.
     */
    public boolean reshowOnLayout = true;
    public float scale = 1.0f;
    public float ringAlpha = 1.0f;
    public float textAlpha = 1.0f;
    public float textScale = 1.0f;
    public float fillAlpha = 1.0f;
    /**
     * Computed by startReveal and never below 1.
     */
    public float maxRadius = 1.0f;

    public RevealView(Context context, MultiCallbackAdapter multiCallbackAdapter) {
        super(context);
        this.callback = multiCallbackAdapter;
        // The view stays clickable with TouchBlockListener installed while the cover is up; finish
        // removes both.
        this.setClickable(true);
        this.setFocusable(false);
        // IMPORTANT_FOR_ACCESSIBILITY_NO_HIDE_DESCENDANTS hides this view and its
        // content from accessibility services.
        this.setImportantForAccessibility(View.IMPORTANT_FOR_ACCESSIBILITY_NO_HIDE_DESCENDANTS);
        this.fillPaint.setStyle(Paint.Style.FILL);
        this.fillPaint.setColor(-1);
        this.fillPaint.setPathEffect(null);
        this.ringPaint.setStyle(Paint.Style.FILL);
        this.ringPaint.setColor(-79022);
        this.textPaint.setStyle(Paint.Style.FILL);
        this.textPaint.setColor(-16725837);
        this.textPaint.setTextAlign(Paint.Align.CENTER);
        this.textPaint.setTypeface(Typeface.create(Typeface.DEFAULT, Typeface.BOLD));
        this.textPaint.setTextSize(CommonUtils3.dpToPx(context, 26.0f));
        this.setOnTouchListener((View.OnTouchListener) new TouchBlockListener());
    }

    // Smootherstep of value between from and to, clamped to [0, 1].
    public static double smootherStep(double value, double from, double to) {
        // Normalised position, clamped to 0..1. For example, value 5 between 0 and 10 gives t 0.5
        // and a result of 0.5, and t 0.25 gives about 0.104, because 6t^5 - 15t^4 + 10t^3 has zero
        // slope at both ends.
        double t = (value - from) / (to - from);
        if (t < 0.0) {
            t = 0.0;
        }
        if (t > 1.0) {
            t = 1.0;
        }
        return ((6.0 * t - 15.0) * t + 10.0) * (t * t * t);
    }

    public final void finish(String string, boolean notify) {
        // finished is set before the animators are cancelled, so a finish call coming from a
        // cancel or end callback returns here instead of running twice.
        if (this.finished) return;
        this.finished = true;
        this.handler.removeCallbacks((Runnable) this.finishRunnable);
        // Each animator field is cleared before cancel, because ValueAnimator.cancel calls its
        // listeners at once and they then find no animator stored on the view.
        ValueAnimator t = this.revealAnimator;
        this.revealAnimator = null;
        if (t != null) {
            t.cancel();
        }
        t = this.fadeAnimator;
        this.fadeAnimator = null;
        if (t != null) {
            t.cancel();
        }
        // INVISIBLE keeps the view's layout space.
        this.setVisibility(View.INVISIBLE);
        // Once the cover is hidden it stops consuming clicks and drops its touch listener.
        this.setClickable(false);
        this.setOnTouchListener(null);
        this.setImportantForAccessibility(View.IMPORTANT_FOR_ACCESSIBILITY_NO_HIDE_DESCENDANTS);
        // Reason "detached" arrives with notify false, so no event is sent for it.
        if (!notify) return;
        MultiCallbackAdapter adapter = this.callback;
        if (adapter == null) return;
        VideoCaptureComponent component = (VideoCaptureComponent) adapter.target;
        // locked on the component lets the event fire once per component, even across repeated
        // calls.
        if (component.locked) return;
        component.locked = true;
        // Begins and ends an empty trace section, which leaves only a named marker in system
        // traces.
        Trace.beginSection("lite.startup.revealFinished");
        Trace.endSection();
        ((NshComponentContext) component.imageReader).emit("finish", Collections.singletonMap("reason", string));
    }

    public final void startReveal() {
        if (this.started) return;
        if (this.finished) return;
        // A size of 0 or 1 px leaves started false, so a later call can still start.
        if (this.getWidth() <= 1) return;
        if (this.getHeight() <= 1) return;
        this.started = true;
        // Animations count as off when the platform reports them disabled (API 26 and later) or,
        // on older releases, when the global animator duration scale is 0.
        boolean bl2 = Build.VERSION.SDK_INT >= Build.VERSION_CODES.O ? ValueAnimator.areAnimatorsEnabled() : !(Settings.Global.getFloat(this.getContext().getContentResolver(), "animator_duration_scale", 1.0f) == 0.0f);
        if (!bl2) {
            // With animations off, only a 160 ms fade from 1 to 0 runs, and no timeout is posted
            // on this path.
            long fromV1 = 160;
            ValueAnimator va = ValueAnimator.ofFloat(1.0f, 0.0f);
            va.setDuration(fromV1);
            RevealUpdateListener updL_fade = new RevealUpdateListener(this, 1);
            va.addUpdateListener(updL_fade);
            AnimationEndListener renderListener_fade = new AnimationEndListener(this, 1);
            va.addListener(renderListener_fade);
            this.fadeAnimator = va;
            va.start();
            return;
        }
        // The next four lines take the distance from the polygon centre (width/2, height/2 - 33
        // dp) to each corner of the view grown by 24 dp on every side. Example at 3 px per dp on
        // 1080x1920: the centre is (540, 861), the corners lie 612 px to either side and 933 px up
        // or 1131 px down, so maxDistance is hypot(612, 1131), about 1286 px.
        float maxDistance = Math.max(0.0f, (float) Math.hypot(-CommonUtils3.dpToPx(this.getContext(), 24.0f) - (float) this.getWidth() / 2.0f, -CommonUtils3.dpToPx(this.getContext(), 24.0f) - ((float) this.getHeight() / 2.0f - CommonUtils3.dpToPx(this.getContext(), 30.0f) * 1.1f)));
        maxDistance = Math.max(maxDistance, (float) Math.hypot((float) this.getWidth() + CommonUtils3.dpToPx(this.getContext(), 24.0f) - (float) this.getWidth() / 2.0f, -CommonUtils3.dpToPx(this.getContext(), 24.0f) - ((float) this.getHeight() / 2.0f - CommonUtils3.dpToPx(this.getContext(), 30.0f) * 1.1f)));
        maxDistance = Math.max(maxDistance, (float) Math.hypot(-CommonUtils3.dpToPx(this.getContext(), 24.0f) - (float) this.getWidth() / 2.0f, (float) this.getHeight() + CommonUtils3.dpToPx(this.getContext(), 24.0f) - ((float) this.getHeight() / 2.0f - CommonUtils3.dpToPx(this.getContext(), 30.0f) * 1.1f)));
        maxDistance = Math.max(maxDistance, (float) Math.hypot((float) this.getWidth() + CommonUtils3.dpToPx(this.getContext(), 24.0f) - (float) this.getWidth() / 2.0f, (float) this.getHeight() + CommonUtils3.dpToPx(this.getContext(), 24.0f) - ((float) this.getHeight() / 2.0f - CommonUtils3.dpToPx(this.getContext(), 30.0f) * 1.1f)));
        float minEdgeDist = Float.MAX_VALUE;
        // For each of the six edges (the last wraps to vertex 0 through % 12), the point nearest
        // the origin is found by projecting the origin onto the edge and clamping to its ends; the
        // minimum over all edges is the shortest distance from the centre to the polygon outline.
        for (int i = 0; i < 12; i += 2) {
            int nextIdx = (i + 2) % 12;
            float x0 = UNIT_POLYGON[i];
            float y0 = UNIT_POLYGON[i + 1];
            float dx = UNIT_POLYGON[nextIdx] - x0;
            float dy = UNIT_POLYGON[nextIdx + 1] - y0;
            float lenSq = dx * dx + dy * dy;
            // A zero-length edge would divide by zero, so its start point is used instead.
            float t = lenSq == 0.0f ? 0.0f : -(x0 * dx + y0 * dy) / lenSq;
            float tClamped = Math.max(0.0f, Math.min(1.0f, t));
            float perpDist = (float) Math.hypot(x0 + dx * tClamped, y0 + dy * tClamped);
            minEdgeDist = Math.min(minEdgeDist, perpDist);
        }
        if ((double) minEdgeDist == Float.MAX_VALUE) {
            minEdgeDist = 0.5f;
        }
        // The inner distance in pixels at scale 1, floored at 0.5 px so the division below stays
        // finite.
        float renderRadiusMax = Math.max(CommonUtils3.dpToPx(this.getContext(), 30.0f) * minEdgeDist, 0.5f);
        // Scale at which the inner distance reaches the farthest grown corner, plus 5%; with
        // maxDistance 1286 px and, say, an inner distance of 9 px, maxRadius is 1.05 * 1286 / 9,
        // about 150.
        this.maxRadius = Math.max(1.0f, 1.05f * (maxDistance / renderRadiusMax));
        long dur = 460;
        ValueAnimator va3 = ValueAnimator.ofFloat(0.0f, 1.0f);
        va3.setDuration(dur);
        va3.setInterpolator(new LinearInterpolator());
        RevealUpdateListener updL = new RevealUpdateListener(this, 0);
        va3.addUpdateListener(updL);
        AnimationEndListener renderListener = new AnimationEndListener(this, 0);
        va3.addListener(renderListener);
        this.revealAnimator = va3;
        va3.start();
        SchedulerTask finishTask = this.finishRunnable;
        // finishRunnable fires 475 + 460 + 125 = 1060 ms after start unless finish removes it
        // earlier.
        long timeout_ok = 475 + dur + 125;
        this.handler.postDelayed((Runnable) finishTask, timeout_ok);
    }

    @Override
    public final void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // A started reveal ends without an event on detach; one that never started only drops its
        // pending timeout.
        if (this.started) {
            this.finish("detached", false);
        } else {
            this.handler.removeCallbacks((Runnable) this.finishRunnable);
        }
    }

    @Override
    public final void onSizeChanged(int width, int height, int oldWidth, int oldHeight) {
        super.onSizeChanged(width, height, oldWidth, oldHeight);
        if (this.finished) return;
        // maxRadius was measured from the old size, so a resize during the reveal ends it with
        // reason "layout".
        if (this.started && (width != oldWidth || height != oldHeight)) {
            this.finish("layout", true);
            return;
        }
        if (this.reshowOnLayout) {
            // Posting delays the attempt until the current layout pass is over.
            this.post((Runnable) new SchedulerTask(this, 0));
        }
    }

    @Override
    public final void onWindowVisibilityChanged(int visibility) {
        super.onWindowVisibilityChanged(visibility);
        // Any other window visibility after start ends the reveal as
        // "interrupted".
        if (visibility == View.VISIBLE) return;
        if (!this.started) return;
        this.finish("interrupted", true);
    }

    @Override
    public final void onDraw(Canvas canvas) {
        if (this.getWidth() <= 0) return;
        if (this.getHeight() <= 0) return;
        float factor = this.scale;
        Path rawTrianglePath = this.maskPath;
        // rewind clears the reused path while keeping its storage, which avoids an allocation
        // every frame.
        rawTrianglePath.rewind();
        float centerX = (float) this.getWidth() / 2.0f;
        // The same centre startReveal measures from, so maxRadius fits what is drawn here.
        float centerY = (float) this.getHeight() / 2.0f - CommonUtils3.dpToPx(this.getContext(), 30.0f) * 1.1f;
        float baseRadius = CommonUtils3.dpToPx(this.getContext(), 30.0f);
        float currentRadius = baseRadius * factor;
        int index = 0;
        while (index < 12) {
            int i = index + 1;
            float x = centerX + UNIT_POLYGON[index] * currentRadius;
            float y = centerY + UNIT_POLYGON[i] * currentRadius;
            if (index == 0) {
                rawTrianglePath.moveTo(x, y);
            } else {
                rawTrianglePath.lineTo(x, y);
            }
            index += 2;
        }

        rawTrianglePath.close();

        float fAlpha = this.fillAlpha;
        if (fAlpha > 0.0f) {
            float overdraw = CommonUtils3.dpToPx(this.getContext(), 2.0f);
            Path revealMask = this.clipPath;
            revealMask.rewind();
            // Under EVEN_ODD the polygon inside the rectangle becomes a hole, so the fill covers
            // everything except the polygon.
            revealMask.setFillType(Path.FillType.EVEN_ODD);
            // The rectangle reaches 2 dp beyond each view edge.
            revealMask.addRect(-overdraw, -overdraw, (float) this.getWidth() + overdraw, (float) this.getHeight() + overdraw, Path.Direction.CW);
            revealMask.addPath(rawTrianglePath);
            Paint fp = this.fillPaint;
            fp.setAlpha(CommonUtils3.toAlpha(fAlpha));
            canvas.drawPath(revealMask, fp);
        }

        float rAlpha = this.ringAlpha;
        if (rAlpha > 0.0f) {
            Paint rp = this.ringPaint;
            rp.setAlpha(CommonUtils3.toAlpha(rAlpha));
            // ringPaint fills the same polygon, so at ringAlpha 1 the hole shows the ring colour
            // instead of what lies beneath.
            canvas.drawPath(rawTrianglePath, rp);
        }

        if (this.textAlpha > 0.0f) {
            // save and restoreToCount confine the translate and scale to the label.
            int saveCount_ok = canvas.save();
            float tx = (float) this.getWidth() / 2.0f;
            float ty = (float) this.getHeight() / 2.0f + CommonUtils3.dpToPx(this.getContext(), 14.0f);
            canvas.translate(tx, ty);
            float textScale = this.textScale;
            canvas.scale(textScale, textScale);
            Paint tp = this.textPaint;
            tp.setAlpha(CommonUtils3.toAlpha(textAlpha));
            // Moves the baseline by half of ascent plus descent, which centres the text vertically
            // on ty; with ascent -24 and descent 6 the baseline is 9 px down.
            float baseline = -(tp.ascent() + tp.descent()) / 2.0f;
            canvas.drawText(this.label, 0.0f, baseline, tp);
            canvas.restoreToCount(saveCount_ok);
        }

    }

}
