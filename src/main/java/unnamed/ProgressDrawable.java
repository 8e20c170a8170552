package unnamed;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ColorFilter;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.Animatable;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.Transformation;

import androidx.interpolator.view.animation.FastOutSlowInInterpolator;

/**
 * The material loading spinner (LoadingWidget's loading state): an arc whose head and tail chase
 * each other round the circle, 1332 ms a cycle, stepping to the next color on each repeat
 * (RotationAnimationListener); five cycles make one full turn of the whole arc. It runs as an
 * animation of the view that shows it.
 */
public final class ProgressDrawable extends Drawable implements Animatable {
    static final long CYCLE_MS = 1332L;
    static final float MAX_ARC = 0.8f;
    static final float CYCLES_PER_TURN = 5f;

    public final ArcSpinnerState spinnerState = new ArcSpinnerState();
    // The view the spinner runs in: its animation drives the arc.
    public final View drawable;
    // Which of the five cycles of a turn runs now.
    public float rotation;
    // Set while a start first closes an arc left open, with a shorter cycle.
    public boolean restarting;
    public final Animation animation;
    private final FastOutSlowInInterpolator easing = new FastOutSlowInInterpolator();
    private final RectF arcBounds = new RectF();

    public ProgressDrawable(View parent) {
        this.drawable = parent;
        spinnerState.colors = new int[]{Color.BLACK};
        spinnerState.frameIndex = Color.BLACK;
        final ArcSpinnerState state = spinnerState;
        Animation cycle = new Animation() {
            @Override
            protected void applyTransformation(float t, Transformation transformation) {
                if (restarting) {
                    // Closes the open arc: the tail catches up with the head.
                    state.centerX = state.startAngle + (state.sweepAngle - state.startAngle) * t;
                } else {
                    // The head runs ahead in the first half, the tail follows in the second.
                    if (t <= 0.5f) {
                        state.centerY = state.sweepAngle + MAX_ARC * easing.getInterpolation(t / 0.5f);
                    } else {
                        state.centerX = state.startAngle + MAX_ARC * easing.getInterpolation((t - 0.5f) / 0.5f);
                    }
                    state.progress = state.endRadius + 0.25f * t;
                    state.rotateDegrees = 360f / CYCLES_PER_TURN * t + 360f * (rotation / CYCLES_PER_TURN);
                }
                invalidateSelf();
            }
        };
        cycle.setRepeatCount(Animation.INFINITE);
        cycle.setRepeatMode(Animation.RESTART);
        cycle.setInterpolator(new LinearInterpolator());
        cycle.setAnimationListener(new RotationAnimationListener(this, state));
        this.animation = cycle;
    }

    @Override
    public void start() {
        ArcSpinnerState state = spinnerState;
        animation.reset();
        state.startAngle = state.centerX;
        state.sweepAngle = state.centerY;
        state.endRadius = state.progress;
        if (state.centerY != state.centerX) {
            restarting = true;
            animation.setDuration(CYCLE_MS / 2);
        } else {
            rotation = 0f;
            animation.setDuration(CYCLE_MS);
        }
        drawable.startAnimation(animation);
    }

    @Override
    public void stop() {
        drawable.clearAnimation();
        ArcSpinnerState state = spinnerState;
        rotation = 0f;
        restarting = false;
        state.centerX = state.centerY = state.progress = 0f;
        state.startAngle = state.sweepAngle = state.endRadius = state.rotateDegrees = 0f;
        state.colorIndex = 0;
        state.frameIndex = state.colors[0];
        invalidateSelf();
    }

    @Override
    public boolean isRunning() {
        return animation.hasStarted() && !animation.hasEnded();
    }

    @Override
    public void draw(Canvas canvas) {
        ArcSpinnerState state = spinnerState;
        Rect bounds = getBounds();
        float cx = bounds.exactCenterX();
        float cy = bounds.exactCenterY();
        float radius = Math.min(bounds.width(), bounds.height()) / 2f;
        int save = canvas.save();
        canvas.rotate(state.rotateDegrees, cx, cy);
        if (Color.alpha(state.frameCount) != 0) {
            state.antiAliasPaint.setColor(state.frameCount);
            state.antiAliasPaint.setAlpha(state.alpha);
            canvas.drawCircle(cx, cy, radius, state.antiAliasPaint);
        }
        float inset = radius * 0.3f + state.halfStrokeWidth;
        arcBounds.set(cx - radius + inset, cy - radius + inset, cx + radius - inset, cy + radius - inset);
        float start = (state.centerX + state.progress) * 360f;
        float sweep = (state.centerY - state.centerX) * 360f;
        if (sweep != 0f) {
            state.strokePaint.setColor(state.frameIndex);
            state.strokePaint.setAlpha(state.alpha);
            state.strokePaint.setStrokeWidth(state.strokeWidth);
            canvas.drawArc(arcBounds, start, sweep, false, state.strokePaint);
        }
        canvas.restoreToCount(save);
    }

    @Override
    public void setAlpha(int alpha) {
        spinnerState.alpha = alpha;
        invalidateSelf();
    }

    @Override
    public int getAlpha() {
        return spinnerState.alpha;
    }

    @Override
    public void setColorFilter(ColorFilter colorFilter) {
        spinnerState.strokePaint.setColorFilter(colorFilter);
        invalidateSelf();
    }

    @Override
    public int getOpacity() {
        return PixelFormat.TRANSLUCENT;
    }
}
