/*
 * Draws a capsule progress bar centred in the view and animates it towards the last value accepted
 * by setProgress. setProgress raises targetProgress, cancels any animator still running and starts
 * a 300 ms decelerating ValueAnimator from currentProgress to the new target. onDraw sizes the
 * ring and fill from currentProgress. Detaching from the window cancels the animator held in
 * progressAnimator.
 */
package com.taptap.instantgame.sdk.runtime.view;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.DecelerateInterpolator;

import com.taptap.lite.R;

import unnamed.AnimationUpdateDispatcher;
import unnamed.ResourceUtils2;
import androidx.core.content.ContextCompat;
import kotlin.jvm.internal.DefaultConstructorMarker;

/**
 * 加载进度条：胶囊底槽 + 进度外圈描边环 + 进度填充。
 *
 * <p>语义：
 * <ul>
 *   <li>{@link #setProgress(float)}：进度单调递增推进 —— 不大于当前目标值的调用被忽略，
 *       本类内部动画追赶到目标值。</li>
 * </ul>
 */
public final class MakerProgressBar extends View {
    public static final int initialProgress = 0;

    // 像素尺寸（由 dp 换算）
    public final float trackWidth;
    public final float trackHeight;
    public final float ringStrokeWidth;

    // 可复用绘制原语 -- onDraw 内零分配
    public final RectF bounds = new RectF();

    public float currentProgress;  // 当前显示进度 [0, 1]
    /**
     * Starts at 0, so setProgress ignores any value that coerces to 0 or below, and it also
     * ignores a value equal to the current target.
     */
    public float targetProgress;   // 目标进度（来自 setProgress，单调）
    public final Paint trackPaint;
    public final Paint ringPaint;
    /**
     * Null until the first accepted setProgress; after that it holds the most recently started
     * animator, whether or not it has finished.
     */
    public ValueAnimator progressAnimator;

    public final Paint fillPaint;

    public MakerProgressBar(Context context) {
        this(context, null, 2, null);
    }

    public MakerProgressBar(Context context, AttributeSet attrs, int defStyleAttr, DefaultConstructorMarker marker) {
        // Bit 2 of the mask means the caller left attrs at its default, so null is passed; the
        // one-argument constructor sets that bit.
        this(context, (defStyleAttr & 2) != 0 ? null : attrs);
    }

    public MakerProgressBar(Context context, AttributeSet attrs) {
        super(context, attrs);

        // density converts dp to px: with density 2 the track is 300 by 8 px and the ring reaches
        // 4 px beyond the fill on every side.
        float density = this.getResources().getDisplayMetrics().density;
        this.trackWidth = 150.0f * density;
        this.trackHeight = 4.0f * density;
        this.ringStrokeWidth = density * 2.0f;

        // Flag 1 turns on anti-aliasing; each paint keeps the default fill style, so the ring is a
        // filled rounded rectangle that shows only where it sticks out from under the fill.
        this.trackPaint = new Paint(1);
        this.trackPaint.setColor(ContextCompat.getColor(this.getContext(), R.color.minigame_maker_progress_track));
        this.ringPaint = new Paint(1);
        this.ringPaint.setColor(ContextCompat.getColor(this.getContext(), R.color.minigame_maker_progress_ring));
        this.fillPaint = new Paint(1);
        this.fillPaint.setColor(ContextCompat.getColor(this.getContext(), R.color.minigame_maker_progress_fill));
    }


    @Override
    public final void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        ValueAnimator running = this.progressAnimator;
        if(running != null) {
            // Stops the animation so it no longer updates this view after the view leaves the
            // window.
            running.cancel();
        }
    }

    @Override
    public final void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        float left = (((float)this.getWidth()) - trackWidth) / 2.0f;
        float top = (((float)this.getHeight()) - trackHeight) / 2.0f;
        float radius = trackHeight / 2.0f;

        // 胶囊底槽
        this.bounds.set(left, top, left + trackWidth, top + trackHeight);
        canvas.drawRoundRect(this.bounds, radius, radius, this.trackPaint);

        // Example: trackWidth 300 and currentProgress 0.5 give w 150; the ring then spans left-4
        // to left+154 with corner radius 8, and the fill is drawn on top of it.
        float w = trackWidth * currentProgress;
        if(w <= 0) {
            return;  // 无进度时不绘制描边环与填充
        }
        // 进度外圈描边环，再在其上绘制进度填充
        float stroke = this.ringStrokeWidth;
        this.bounds.set(left - stroke, top - stroke, left + w + stroke, top + trackHeight + stroke);
        float ringRadius = (trackHeight + 2.0f * stroke) / 2.0f;
        canvas.drawRoundRect(this.bounds, ringRadius, ringRadius, this.ringPaint);
        this.bounds.set(left, top, left + w, top + trackHeight);
        canvas.drawRoundRect(this.bounds, radius, radius, this.fillPaint);

    }

    public final void setProgress(float targetProgress) {
        float target = ResourceUtils2.coerceToUnit(targetProgress);
        if(target <= this.targetProgress) {
            return;
        }
        this.targetProgress = target;

        ValueAnimator running = this.progressAnimator;
        if(running != null) {
            // Cancelling first leaves only one animator running; the new one starts from
            // currentProgress, the value being drawn, so the bar does not jump.
            running.cancel();
        }

        ValueAnimator animator = ValueAnimator.ofFloat(this.currentProgress, target);
        animator.setDuration(300L);
        animator.setInterpolator(new DecelerateInterpolator());
        animator.addUpdateListener(new AnimationUpdateDispatcher(this, 2));
        animator.start();
        this.progressAnimator = animator;
    }
}
