/*
 * Draws a circular progress indicator: a full ring in insideColor with an arc in outsideColor over
 * it, starting at the top and sweeping clockwise in proportion to progressF over maxProgress.
 * Sizes, colors and starting values come from styled attributes in init, which then builds the
 * Paint. Progress changes go through setProgress, which clamps the value and animates progressF
 * toward it over 200 ms, redrawing on each frame.
 */
package com.taptap.instantgame.capability.share

import android.animation.ValueAnimator
import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.RectF
import android.util.AttributeSet
import android.view.View
import android.view.animation.LinearInterpolator
import com.taptap.instantgame.capability.dependency.menu.ICircleProgressBar
import com.taptap.instantgame.capability.openapis.R

class CircleProgressBar @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : View(context, attrs, defStyleAttr), ICircleProgressBar {

    var progressTextSize = 0f
    var progressTextColor = 0
    /**
     * Despite the names, outsideColor paints the progress arc and insideColor the full background
     * ring, and both are drawn at outsideRadius.
     */
    var outsideColor = 0
    var outsideRadius = 0f
    var insideColor = 0
    /**
     * Read only by initPaint and onMeasure, so changing it later needs another initPaint call
     * before the drawn stroke changes.
     */
    var progressWidth = 0f
    //进度
    @get:Synchronized
    var progressF = 0f
        private set
    //最大进度
    private var maxProgress = 0

    private lateinit var paint: Paint
    private lateinit var mOval: RectF
    private var animator: ValueAnimator? = null
    /**
     * Cancels any running animation and starts the new one from the currently shown progressF, so
     * rapid updates continue from where the arc is instead of jumping back.
     */
    private fun startAnim(progress: Float) {
        if (animator != null) animator!!.cancel()
        animator = ValueAnimator.ofFloat(progressF, progress)
        animator?.addUpdateListener(object : ValueAnimator.AnimatorUpdateListener {
            override fun onAnimationUpdate(animation: ValueAnimator) {
                progressF = animation.animatedValue as Float
                postInvalidate()
            }
        })
        animator?.duration = 200
        animator?.interpolator = LinearInterpolator()
        animator?.start()
    }

    fun initPaint() {
        paint = Paint()
        paint.style = Paint.Style.STROKE
        paint.strokeWidth = progressWidth
        paint.isAntiAlias = true
        mOval = RectF()
    }

    override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)
        // Half the width serves as both the x and y of the center, so the drawing is centered when
        // the view is square.
        val center = width shr 1
        paint.color = insideColor
        canvas.drawCircle(
            center.toFloat(), center.toFloat(),
            outsideRadius, paint
        )

        paint.color = outsideColor
        mOval[(center - outsideRadius), (center - outsideRadius), (center + outsideRadius)] =
            (center + outsideRadius)
        // Start angle 270 is the top of the circle; e.g. progressF 25 with maxProgress 100 sweeps
        // 25 / 100 * 360 = 90 degrees, a quarter ring.
        canvas.drawArc(
            mOval, 270f, progressF / maxProgress * 360, false, paint
        )
    }

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        val widthS = MeasureSpec.getSize(widthMeasureSpec)
        val widthM = MeasureSpec.getMode(widthMeasureSpec)
        val x: Int
        val y: Int
        // Without an exact size the view asks for the ring diameter plus the stroke width, e.g.
        // radius 60 and width 2 give 122 px; height follows the same rule.
        if (widthM != MeasureSpec.EXACTLY) {
            x = (2 * outsideRadius + progressWidth).toInt()
        } else {
            x = widthS
        }
        val heightS = MeasureSpec.getSize(heightMeasureSpec)
        val heightM = MeasureSpec.getMode(heightMeasureSpec)

        if (heightM != MeasureSpec.EXACTLY) {
            y = (2 * outsideRadius + progressWidth).toInt()
        } else {
            y = heightS
        }

        setMeasuredDimension(x, y)
    }

    @Synchronized
    fun setProgress(progress: Int) {
        // Clamps into 0..maxProgress, e.g. 150 with max 100 animates to 100 and -5 animates to 0.
        var progress = progress
        if (progress < 0) progress = 0
        if (progress > maxProgress) progress = maxProgress
        if (progress <= maxProgress) {
            startAnim(progress.toFloat())
        }
    }

    @Synchronized
    fun getMaxProgress(): Int = maxProgress

    @Synchronized
    fun setMaxProgress(maxProgress: Int) {
        require(maxProgress >= 0) { "maxProgress should not be less than 0" }
        this.maxProgress = maxProgress
    }

    init {
        // Each attribute falls back to the default given below; the radius 60 and width 2 defaults
        // are used directly as pixels.
        val typedArray = context.theme.obtainStyledAttributes(
            attrs, R.styleable.widget_CircleProgressBar, defStyleAttr, 0
        )
        outsideColor = typedArray.getColor(
            R.styleable.widget_CircleProgressBar_widget_outside_color,
            Color.parseColor("#00D9C5")
        )
        outsideRadius = typedArray.getDimensionPixelOffset(
            R.styleable.widget_CircleProgressBar_widget_outside_radius, 60
        )
            .toFloat()
        insideColor = typedArray.getColor(
            R.styleable.widget_CircleProgressBar_widget_inside_color,
            Color.parseColor("#D9D9D9")
        )
        progressWidth = typedArray.getDimensionPixelOffset(
            R.styleable.widget_CircleProgressBar_widget_progress_width, 2
        )
            .toFloat()
        progressF = typedArray.getFloat(R.styleable.widget_CircleProgressBar_widget_progress, 0f)
        maxProgress = typedArray.getInt(R.styleable.widget_CircleProgressBar_widget_max_progress, 100)
        typedArray.recycle()
        // Must come after progressWidth is read, because initPaint copies the stroke width into
        // the Paint.
        initPaint()
    }

    override fun setProgress(value: Float) {
        // Treats value as a fraction of maxProgress and truncates, e.g. 0.375 with max 100 gives
        // 37.
        setProgress((maxProgress * value).toInt())
    }

    override fun getView(): View {
        return this
    }
}
