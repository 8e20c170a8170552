/*
 * Draws an animated indicator made of two parts: a filled closed shape that travels along curved
 * paths, and a stroked closed shape that rotates about the view's centre. Each frame samples
 * several keyframe tracks at the current animTime on a 0 to 160 timeline. Each sample is found by
 * locating the segment, normalising time within it, easing it through a bisection-solved cubic
 * Bézier timing curve, and blending the two keys with LerpUtils.lerp. A repeating ValueAnimator is
 * created in startAnimation and torn down in stopAnimation, which also resets animTime to 0. The
 * attach, detach and window-visibility callbacks call those two methods, and startAnimation only
 * runs when enabled, alwaysVisible, attached and system animator settings all allow it.
 */
package unnamed;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PathMeasure;
import android.os.Build;
import android.provider.Settings;
import android.view.View;
import android.view.animation.LinearInterpolator;

public final class MaterialSpinnerView extends View
{
	/**
	 * Keyframe times for the stroked shape's rotation and outline tracks: seven stamps give six
	 * segments, matching the six rows of arcInterpolators and rotationInterpolators and the seven
	 * rows of arcPoints and rotationAngles.
	 */
	public static final float[] rotationTimes = {
		 0.000f,  26.666f,  53.334f,  76.443f, 106.666f, 129.777f, 160.000f
	};
	/**
	 * One timing curve per segment as x1, y1, x2, y2; solveCubicBezier reads x from entries 0 and
	 * 2 and y from entries 1 and 3.
	 */
	public static final float[][] arcInterpolators = {
		{0.500f, 0.000f, 0.508f, 1.000f},
		{0.159f, 0.000f, 0.775f, 1.000f},
		{0.456f, 0.000f, 0.404f, 1.000f},
		{0.350f, 0.000f, 0.475f, 1.000f},
		{0.391f, 0.000f, 0.458f, 1.000f},
		{0.131f, 0.000f, 1.000f, 1.000f},
	};
	/**
	 * Rotation in degrees at each rotationTimes stamp, rising 30 per segment to 180 at the end of
	 * the timeline.
	 */
	public static final float[] rotationAngles = {
		0.0f, 30.0f, 60.0f, 90.0f, 120.0f, 150.0f, 180.0f
	};
	public static final float[][] rotationInterpolators = {
		{0.167f, 0.167f, 0.833f, 0.833f},
		{0.167f, 0.167f, 0.833f, 0.833f},
		{0.167f, 0.167f, 0.833f, 0.833f},
		{0.167f, 0.167f, 0.833f, 0.833f},
		{0.167f, 0.167f, 0.833f, 0.833f},
		{0.167f, 0.167f, 1.000f, 1.000f},
	};
	/**
	 * Seven outline keyframes of 24 values each in the buildClosedPath vertex layout; the rows
	 * alternate between two outlines.
	 */
	public static final float[][] arcPoints = {
		{  0.000f, -111.553f, -61.609f,   0.000f,  61.609f,   0.000f, 111.553f,   0.000f,  0.000f, -61.609f, 0.000f, 61.609f,  0.000f, 111.553f,  61.609f,  0.000f, -61.609f,   0.000f, -111.553f,   0.000f,  0.000f, 61.609f,   0.000f, -61.609f },
		{  0.000f, -111.553f,  0.000f,   0.484f,   0.000f,  -0.055f, -0.055f,  -0.172f,  0.000f, -61.610f, 0.000f, 61.609f,  0.000f, 111.554f,   0.000f,  0.055f,  0.000f,   0.055f,  0.055f,  -0.172f,  0.000f, 61.609f,   0.000f, -61.610f },
		{  0.000f, -111.553f, -61.609f,   0.000f,  61.609f,   0.000f, 111.553f,   0.000f,  0.000f, -61.609f, 0.000f, 61.609f,  0.000f, 111.553f,  61.609f,  0.000f, -61.609f,   0.000f, -111.553f,   0.000f,  0.000f, 61.609f,   0.000f, -61.609f },
		{  0.000f, -111.553f,  0.000f,   0.484f,   0.000f,  -0.055f, -0.055f,  -0.172f,  0.000f, -61.610f, 0.000f, 61.609f,  0.000f, 111.554f,   0.000f,  0.055f,  0.000f,   0.055f,  0.055f,  -0.172f,  0.000f, 61.609f,   0.000f, -61.610f },
		{  0.000f, -111.553f, -61.609f,   0.000f,  61.609f,   0.000f, 111.553f,   0.000f,  0.000f, -61.609f, 0.000f, 61.609f,  0.000f, 111.553f,  61.609f,  0.000f, -61.609f,   0.000f, -111.553f,   0.000f,  0.000f, 61.609f,   0.000f, -61.609f },
		{  0.000f, -111.553f,  0.000f,   0.484f,   0.000f,  -0.055f, -0.055f,  -0.172f,  0.000f, -61.610f, 0.000f, 61.609f,  0.000f, 111.554f,   0.000f,  0.055f,  0.000f,   0.055f,  0.055f,  -0.172f,  0.000f, 61.609f,   0.000f, -61.610f },
		{  0.000f, -111.553f, -61.609f,   0.000f,  61.609f,   0.000f, 111.553f,   0.000f,  0.000f, -61.609f, 0.000f, 61.609f,  0.000f, 111.553f,  61.609f,  0.000f, -61.609f,   0.000f, -111.553f,   0.000f,  0.000f, 61.609f,   0.000f, -61.609f },
	};
	/**
	 * Eleven stamps for the fill shape's outline; before the first stamp, interpolateArray holds
	 * the first row of pathKeyframes.
	 */
	public static final float[] pathTimes = {
		9.777f, 16.889f, 32.889f, 39.111f, 53.334f, 62.223f, 71.111f, 88.889f, 106.666f, 115.557f, 142.223f
	};
	public static final float[][] pathInterpolators = {
		{0.167f, 0.167f, 0.833f, 0.833f},
		{0.167f, 0.167f, 0.833f, 0.833f},
		{0.167f, 0.167f, 0.833f, 0.833f},
		{0.167f, 0.167f, 0.833f, 0.833f},
		{0.167f, 0.167f, 0.833f, 0.833f},
		{0.167f, 0.167f, 0.833f, 0.833f},
		{0.167f, 0.167f, 0.833f, 0.833f},
		{0.167f, 0.167f, 0.833f, 0.833f},
		{0.167f, 0.167f, 0.833f, 0.833f},
		{0.167f, 0.167f, 1.000f, 1.000f},
	};
	/**
	 * Eleven stamps paired one-to-one with angleValues, which hold the fill shape's rotation in
	 * degrees; the track holds 127 between 88.889 and 106.666.
	 */
	public static final float[] angleTimes = {
		  9.777f,  16.889f,  26.666f,  39.111f,  71.111f,  80.000f,  88.889f, 106.666f, 133.334f, 142.223f, 160.000f
	};
	public static final float[] angleValues = {
		  0.000f,  12.000f,  26.120f,  41.000f,  81.000f, 109.700f, 127.000f, 127.000f, 176.000f, 177.000f, 180.000f
	};
	public static final float[][] angleInterpolators = {
		{0.167f, 0.167f, 0.833f, 0.833f},
		{0.167f, 0.167f, 0.833f, 0.833f},
		{0.167f, 0.167f, 0.833f, 0.833f},
		{0.167f, 0.167f, 0.833f, 0.833f},
		{0.167f, 0.167f, 0.833f, 0.833f},
		{0.167f, 0.167f, 0.833f, 0.833f},
		{0.167f, 0.167f, 0.833f, 0.833f},
		{0.167f, 0.167f, 0.833f, 0.833f},
		{0.167f, 0.167f, 0.833f, 0.833f},
		{0.167f, 0.167f, 1.000f, 1.000f},
	};
	public static final float[][] pathKeyframes = {
		{  0.000f, -111.553f, -61.609f,   0.000f,  61.609f,   0.000f, 111.553f,   0.000f,   0.000f, -61.609f,   0.000f,  61.609f,   0.000f, 111.553f,  61.609f,   0.000f, -61.609f,   0.000f, -111.553f,   0.000f,   0.000f,  61.609f,   0.000f, -61.609f },
		{  0.000f, -111.553f, -61.609f,   0.000f,  61.609f,   0.000f, 111.553f,   0.000f,   0.000f, -61.609f,   0.000f,  61.609f,   0.000f, 111.553f,  61.609f,   0.000f, -61.609f,   0.000f, -149.430f,  -1.038f,   0.000f,  61.609f,   0.000f, -61.609f },
		{  0.000f, -111.553f, -61.609f,   0.000f,  61.609f,   0.000f, 111.553f,   0.000f,   0.000f, -61.609f,   0.000f,  61.609f,   0.000f, 111.553f,  61.609f,   0.000f, -61.609f,   0.000f, -149.430f,  -1.038f,   0.000f,  61.609f,   0.000f, -61.609f },
		{  0.000f, -111.553f, -61.609f,   0.000f,  61.609f,   0.000f, 111.553f,   0.000f,   0.000f, -61.609f,   0.000f,  61.609f,   0.000f, 111.553f,  61.609f,   0.000f, -61.609f,   0.000f, -111.553f,   0.000f,   0.000f,  61.609f,   0.000f, -61.609f },
		{ -3.256f, -129.218f, -61.609f,   0.000f,  61.609f,   0.000f, 111.553f,   0.000f,   0.000f, -61.609f,   0.000f,  61.609f,  -1.323f, 129.148f,  61.609f,   0.000f, -61.609f,   0.000f, -111.553f,   0.000f,   0.000f,  61.609f,   0.000f, -61.609f },
		{  0.000f, -111.553f, -61.609f,   0.000f,  61.609f,   0.000f, 111.553f,   0.000f,   0.000f, -61.609f,   0.000f,  61.609f,   0.000f, 111.553f,  61.609f,   0.000f, -61.609f,   0.000f, -111.553f,   0.000f,   0.000f,  61.609f,   0.000f, -61.609f },
		{  0.000f, -111.553f, -61.609f,   0.000f,  61.609f,   0.000f, 159.756f,  -3.939f,   0.000f, -61.609f,   0.000f,  61.609f,   0.000f, 111.553f,  61.609f,   0.000f, -61.609f,   0.000f, -111.553f,   0.000f,   0.000f,  61.609f,   0.000f, -61.609f },
		{  0.000f, -111.553f, -61.609f,   0.000f,  61.609f,   0.000f, 111.553f,   0.000f,   0.000f, -61.609f,   0.000f,  61.609f,   0.000f, 111.553f,  61.609f,   0.000f, -61.609f,   0.000f, -111.553f,   0.000f,   0.000f,  61.609f,   0.000f, -61.609f },
		{  0.486f, -121.461f, -61.609f,   0.000f,  61.609f,   0.000f, 111.553f,   0.000f,   0.000f, -61.609f,   0.000f,  61.609f,  -0.986f, 125.019f,  61.609f,   0.000f, -61.609f,   0.000f, -111.553f,   0.000f,   0.000f,  61.609f,   0.000f, -61.609f },
		{  0.000f, -111.553f, -61.609f,   0.000f,  61.609f,   0.000f, 111.554f,   0.000f,   0.000f, -61.609f,   0.000f,  61.609f,   0.000f, 111.553f,  61.609f,   0.000f, -61.609f,   0.000f, -157.800f,  -6.499f,   0.000f,  61.609f,   0.000f, -61.609f },
		{  0.000f, -111.553f, -61.609f,   0.000f,  61.609f,   0.000f, 111.553f,   0.000f,   0.000f, -61.609f,   0.000f,  61.609f,   0.000f, 111.553f,  61.609f,   0.000f, -61.609f,   0.000f, -111.553f,   0.000f,   0.000f,  61.609f,   0.000f, -61.609f },
	};
	/**
	 * Four travel positions as x, y, then the outgoing control offset (entries 2, 3) used when the
	 * row starts a segment, then the incoming offset (entries 4, 5) used when it ends one; this is
	 * the reverse of buildClosedPath's order.
	 */
	public static final float[][] endPoints = {
		{50.177f, 200.000f,  96.750f, -50.583f,  69.021f, -84.177f},
		{264.552f, 319.750f, -86.958f, -46.236f,-115.552f,  18.250f},
		{294.552f,  92.750f,  17.302f,  70.250f, 140.698f,  42.000f},
		{50.177f, 200.000f,   0.000f,   0.000f,   0.000f,   0.000f},
	};
	/**
	 * Four stamps giving three travel segments, one for each row of pointInterpolators.
	 */
	public static final float[] pointTimes = {
		0.000f, 53.334f, 106.666f, 160.000f
	};
	public static final float[][] pointInterpolators = {
		{0.379f, 0.000f, 0.534f, 1.000f},
		{0.345f, 0.000f, 0.371f, 1.000f},
		{0.286f, 0.000f, 1.000f, 1.000f},
	};

	/**
	 * Gates everything: onDraw draws nothing, updateVisibility hides the view, and startAnimation
	 * stops the animator while this is false.
	 */
	public boolean enabled;
	/**
	 * When true, the fade is bypassed (full opacity). It is also required for the animator to run
	 * at all.
	 */
	public boolean alwaysVisible;
	/**
	 * Drives both the fade and the vertical position: 36 gives alpha 0.5 and centerY 18dp, 72
	 * gives alpha 1 and centerY 36dp, and values above 72 keep both clamped.
	 */
	public float alphaLevel;

	public final Paint strokePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	public final Paint fillPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

	public final Path arcPath = new Path();
	public final Path shapePath = new Path();
	public final Path tempPath = new Path();
	public final PathMeasure pathMeasure = new PathMeasure();

	/**
	 * Shared scratch buffer for both shapes; onDraw turns each fill into a Path before refilling
	 * it, so the order of those steps matters.
	 */
	public final float[] pathPoints = new float[24];
	public final float[] tipPoint = new float[2];

	public boolean attached;
	public ValueAnimator animator;
	/**
	 * Position on the 0 to 160 timeline read by every track in onDraw; stopAnimation resets it to
	 * 0, the first keyframe.
	 */
	public float animTime;

	public MaterialSpinnerView(final Context context)
	{
		super(context);

		// Ensures onDraw is called for this view.
		setWillNotDraw(false);
		setClickable(false);
		setLongClickable(false);
		setFocusable(false);
		setImportantForAccessibility(View.IMPORTANT_FOR_ACCESSIBILITY_NO);

		strokePaint.setStyle(Paint.Style.STROKE);
		strokePaint.setStrokeCap(Paint.Cap.BUTT);
		strokePaint.setStrokeJoin(Paint.Join.MITER);
		strokePaint.setColor(0xFF807CFF);

		fillPaint.setStyle(Paint.Style.FILL);
		fillPaint.setColor(0xFF00D9C5);

		// Starts hidden; updateVisibility decides later whether it shows.
		setVisibility(View.INVISIBLE);
	}

	/**
	 * One coordinate of a cubic Bézier whose end coordinates are fixed at 0 and 1, with startPoint
	 * and endPoint as the inner control coordinates: 3(1-t)²t·p1 + 3(1-t)t²·p2 + t³. For t 0.5, p1
	 * 0.167 and p2 0.833, this is 0.0626 + 0.3124 + 0.125 = 0.5.
	 */
	public static float cubicBezier(final float value, final float startPoint, final float endPoint)
	{
		final float invValue = 1.000f - value;

		return (3.000f * invValue * invValue * value * startPoint)
			+ (3.000f * invValue * value * value * endPoint)
			+ (value * value * value);
	}

	// Finds the curve parameter whose x matches timeNorm by bisection, then returns its y.
	public static float solveCubicBezier(final float timeNorm, final float[] param)
	{
		// The search begins at timeNorm but is still bounded by 0 and 1. It assumes x rises with
		// t, which holds while both x controls lie within 0 to 1, as they do in every table here.
		float currentTime = timeNorm;
		float minTime = 0.000f;
		float maxTime = 1.000f;

		// Sixteen halvings shrink the bracket to 1/65536 of the unit range.
		for (int i = 0; i < 16; i++)
		{
			final float currentX = cubicBezier(currentTime, param[0], param[2]);

			if (currentX < timeNorm)
			{
				minTime = currentTime;
			}
			else
			{
				maxTime = currentTime;
			}

			currentTime = (minTime + maxTime) * 0.5f;
		}

		final float y = cubicBezier(currentTime, param[1], param[3]);

		return y;
	}

	/**
	 * Requires ascending timeStamps, one value per stamp and at least one params row per segment.
	 * Times outside the stamps return the first or last value unchanged.
	 */
	public static float interpolateValue(final float[] timeStamps, final float[] values, final float[][] params, final float time)
	{
		if (time <= timeStamps[0])
		{
			return values[0];
		}

		final int lastIndex = timeStamps.length - 1;

		if (time >= timeStamps[lastIndex])
		{
			return values[lastIndex];
		}

		// Linear scan for the first stamp at or after time. Since time is above
		// timeStamps[startIndex], the segment found always has endTime above startTime, even with
		// repeated stamps, so the division never hits zero.
		int startIndex = 0;
		int endIndex;

		while (true)
		{
			endIndex = startIndex + 1;

			if (endIndex >= timeStamps.length || time <= timeStamps[endIndex])
			{
				break;
			}

			startIndex = endIndex;
		}

		final float startTime = timeStamps[startIndex];
		final float endTime = timeStamps[endIndex];

		// Example on angleTimes at time 20: segment 1 (16.889 to 26.666), timeNorm = 3.111 / 9.777
		// ≈ 0.318, eased with angleInterpolators[1] and blended between 12 and 26.12.
		final float timeNorm = (time - startTime) / (endTime - startTime);

		final float solvedTime = solveCubicBezier(timeNorm, params[startIndex]);

		return LerpUtils.lerp(values[endIndex], values[startIndex], solvedTime, values[startIndex]);
	}

	/**
	 * Array version of interpolateValue: one eased fraction is shared by every component, and each
	 * values row must hold at least result.length entries.
	 */
	public static void interpolateArray(final float[] timeStamps, final float[][] values, final float[][] params, final float time, final float[] result)
	{
		final int lastIndex = timeStamps.length - 1;

		if (time <= timeStamps[0])
		{
			// At or past either end, the boundary keyframe is copied verbatim with no easing.
			System.arraycopy(values[0], 0, result, 0, result.length);
		}
		else if (time >= timeStamps[lastIndex])
		{
			System.arraycopy(values[lastIndex], 0, result, 0, result.length);
		}
		else
		{
			int startIndex = 0;
			int endIndex;

			while (true)
			{
				endIndex = startIndex + 1;

				if (endIndex >= timeStamps.length || time <= timeStamps[endIndex])
				{
					break;
				}

				startIndex = endIndex;
			}

			final float startTime = timeStamps[startIndex];
			final float endTime = timeStamps[endIndex];
			final float timeNorm = (time - startTime) / (endTime - startTime);

			final float solvedTime = solveCubicBezier(timeNorm, params[startIndex]);

			final float[] startValues = values[startIndex];
			final float[] endValues = values[endIndex];

			for (int i = 0; i < result.length; i++)
			{
				final float startValue = startValues[i];
				final float endValue = endValues[i];

				result[i] = LerpUtils.lerp(endValue, startValue, solvedTime, startValue);
			}
		}
	}

	// Four vertices of six values each: x, y, incoming control offset (x, y), outgoing control offset (x, y).
	public static void buildClosedPath(final Path path, final float[] points)
	{
		// Requires 24 values. Each cubic runs from one vertex to the next, with its first control
		// point at the start vertex plus its outgoing offset and its second at the end vertex plus
		// its incoming offset.
		path.reset();
		path.moveTo(points[0], points[1]);

		for (int segment = 0; segment < 4; segment++)
		{
			final int index0 = (segment * 6);
			// The & 3 wraps segment 3 back to vertex 0 (index0 18, index1 0), so the outline
			// closes on its starting point.
			final int index1 = (((segment + 1) & 3) * 6);

			path.cubicTo(
				points[index0 + 4] + points[index0],
				points[index0 + 5] + points[index0 + 1],
				points[index1 + 2] + points[index1],
				points[index1 + 3] + points[index1 + 1],
				points[index1],
				points[index1 + 1]
			);
		}

		path.close();
	}

	public final void stopAnimation()
	{
		// Can be called repeatedly; with no animator it only resets time and redraws.
		if (animator != null)
		{
			animator.cancel();
			// Dropping the listeners means the AnimationUpdateDispatcher holding this view is no
			// longer called after cancel.
			animator.removeAllUpdateListeners();

			animator = null;
		}

		// The invalidate redraws the first keyframe pose while the view stays visible.
		animTime = 0.000f;
		invalidate();
	}

	public final void startAnimation()
	{
		// Every one of these must allow animation; failing any of them tears down a running
		// animator instead of leaving it running.
		if (!attached || !enabled || !alwaysVisible || (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O && !ValueAnimator.areAnimatorsEnabled()))
		{
			stopAnimation();

			return;
		}

		boolean animationsEnabled;

		try
		{
			// A duration scale of 0 means animations are turned off. A RuntimeException from the
			// settings lookup is treated as enabled rather than stopping the indicator.
			final float durationScale = Settings.Global.getFloat(getContext().getContentResolver(), Settings.Global.ANIMATOR_DURATION_SCALE, 1.000f);

			animationsEnabled = durationScale > 0.000f;
		}
		catch (final RuntimeException exception)
		{
			animationsEnabled = true;
		}

		if (!animationsEnabled)
		{
			stopAnimation();

			return;
		}

		// Only creates when absent, so repeated calls from the lifecycle callbacks never restart a
		// running cycle.
		if (animator == null)
		{
			animator = ValueAnimator.ofFloat(0.000f, 160.000f);
			// 160 timeline units over 2667 ms is about 16.67 ms per unit, repeating with no easing
			// across the loop.
			animator.setDuration(2667L);
			animator.setInterpolator(new LinearInterpolator());
			animator.setRepeatCount(ValueAnimator.INFINITE);
			animator.addUpdateListener(new AnimationUpdateDispatcher(this, 1));
			animator.start();
		}
	}

	public final void updateVisibility()
	{
		// Visible only when enabled and either alwaysVisible or alphaLevel above 0.01; alphaLevel
		// alone never starts the animator.
		setVisibility((enabled && ((alwaysVisible || alphaLevel > 0.010f))) ? View.VISIBLE : View.INVISIBLE);
	}

	@Override
	public final void onAttachedToWindow()
	{
		super.onAttachedToWindow();

		// Set before startAnimation because that method refuses to run while detached.
		attached = true;

		startAnimation();
		updateVisibility();
	}

	@Override
	public final void onDetachedFromWindow()
	{
		// Cleared first so that nothing started during teardown sees the view as attached; the
		// animator is stopped before the superclass detaches.
		attached = false;

		stopAnimation();

		super.onDetachedFromWindow();
	}

	@Override
	public final void onWindowVisibilityChanged(final int visibility)
	{
		super.onWindowVisibilityChanged(visibility);

		if (visibility == VISIBLE)
		{
			startAnimation();
		}
		else
		{
			stopAnimation();
		}
	}

	@Override
	public final void onDraw(final Canvas canvas)
	{
		super.onDraw(canvas);

		if (!enabled)
		{
			return;
		}

		// Fade factor: with alphaLevel 36 this is 0.5, and the clamp keeps it within 0 to 1.
		final float levelValue = alwaysVisible
			? 1.000f
			: (alphaLevel / 72.000f);

		final float alpha = (levelValue < 0.000f)
			? 0.000f
			: ((levelValue > 1.000f) ? 1.000f : levelValue);

		if (alpha <= 0.000f)
		{
			return;
		}

		// The same alpha is applied to both paints, so the two shapes always fade together.
		final int alphaValue = ContextFactory.alphaToInt(alpha);

		strokePaint.setAlpha(alphaValue);
		fillPaint.setAlpha(alphaValue);

		// The 400-unit keyframe space maps onto 36dp, so pathSize is 0.09dp per unit.
		final float size = CommonUtils3.dpToPx(getContext(), 36.000f);
		final float centerX = (getWidth() * 0.500f);
		final float centerY = CommonUtils3.dpToPx(getContext(), Math.max(18.000f, Math.min(36.000f, alphaLevel * 0.500f)));

		// Keyframe shapes are authored in a 400x400 space.
		final float pathSize = size / 400.000f;

		// All tracks are sampled at the same animTime, keeping rotation, outline and travel in
		// step.
		final float arcRotation = interpolateValue(rotationTimes, rotationAngles, rotationInterpolators, animTime);

		final float pathRotation = interpolateValue(angleTimes, angleValues, angleInterpolators, animTime);

		interpolateArray(pathTimes, pathKeyframes, pathInterpolators, animTime, pathPoints);

		buildClosedPath(shapePath, pathPoints);

		// Travel position is clamped at both ends, so no curve is built outside 0 to 160.
		if (animTime <= pointTimes[0])
		{
			tipPoint[0] = endPoints[0][0];
			tipPoint[1] = endPoints[0][1];
		}
		else if (animTime >= pointTimes[3])
		{
			tipPoint[0] = endPoints[3][0];
			tipPoint[1] = endPoints[3][1];
		}
		else
		{
			// Same segment search as interpolateValue, hard-wired to the four pointTimes stamps;
			// for example, animTime 80 falls in segment 1 (53.334 to 106.666) with timeNorm ≈ 0.5.
			int startIndex = 0;
			int endIndex;

			while (true)
			{
				endIndex = startIndex + 1;

				if (endIndex >= 4 || animTime <= pointTimes[endIndex])
				{
					break;
				}

				startIndex = endIndex;
			}

			final float startTime = pointTimes[startIndex];
			final float endTime = pointTimes[endIndex];

			final float timeNorm = (animTime - startTime) / (endTime - startTime);

			final float solvedTime = solveCubicBezier(timeNorm, pointInterpolators[startIndex]);

			final float[] startPoint = endPoints[startIndex];
			final float[] endPoint = endPoints[endIndex];

			// Moves the shape along a curved motion path between the two keyframe positions.
			tempPath.reset();
			tempPath.moveTo(startPoint[0], startPoint[1]);
			tempPath.cubicTo(
				startPoint[0] + startPoint[2],
				startPoint[1] + startPoint[3],
				endPoint[4] + endPoint[0],
				endPoint[5] + endPoint[1],
				endPoint[0],
				endPoint[1]
			);

			pathMeasure.setPath(tempPath, false);

			// Places the tip at the eased fraction of the curve's length. If the measure yields no
			// position, it falls back to LerpUtils.lerp on the two end positions.
			if (!pathMeasure.getPosTan(pathMeasure.getLength() * solvedTime, tipPoint, null))
			{
				tipPoint[0] = LerpUtils.lerp(endPoint[0], startPoint[0], solvedTime, startPoint[0]);
				tipPoint[1] = LerpUtils.lerp(endPoint[1], startPoint[1], solvedTime, startPoint[1]);
			}
		}

		// The transforms apply in order: move to the centre, offset by the tip's distance from the
		// keyframe-space centre (200, 200), rotate, then scale. The outline's coordinates lie
		// around the origin, so it spins in place at the tip.
		canvas.save();

		canvas.translate(centerX, centerY);

		// Example: tip x 50.177 gives (50.177 - 200) × 0.09 ≈ -13.48dp left of centre when size is
		// 36dp.
		canvas.translate((tipPoint[0] - 200.000f) * pathSize, (tipPoint[1] - 200.000f) * pathSize);

		canvas.rotate(pathRotation);

		canvas.scale(pathSize * 0.393670f, pathSize * 0.393670f);

		canvas.drawPath(shapePath, fillPaint);

		canvas.restore();

		// Overwrites pathPoints; this is possible only because the fill outline was already built
		// into shapePath and drawn.
		interpolateArray(rotationTimes, arcPoints, arcInterpolators, animTime, pathPoints);

		buildClosedPath(arcPath, pathPoints);

		canvas.save();

		canvas.translate(centerX, centerY);

		// The stroked shape does not travel; it turns about the view's centre by arcRotation.
		canvas.rotate(arcRotation);

		canvas.scale(pathSize * 0.463670f, pathSize * 0.463670f);

		// The width is set in the scaled space, so the on-screen width is 35 × pathSize × 0.46367,
		// about 1.46dp when pathSize is 0.09.
		strokePaint.setStrokeWidth(35.000f);

		canvas.drawPath(arcPath, strokePaint);

		canvas.restore();
	}
}
