/*
 * Touch listener that scrolls a ListView while the finger is near one of its edges. Each down or
 * move event turns the finger position into a signed speed per axis through computeDelta and
 * stores it in the shared ScrollState. When a scroll can start, a runnable is posted after the tap
 * timeout on the gesture's first activation and run at once otherwise. Up and cancel events go to
 * updateScroll, and canScrollFurther prevents a start when the list has no room left in the
 * vertical direction.
 */
package unnamed;

import android.content.res.Resources;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.AnimationUtils;
import android.widget.ListView;

import java.util.WeakHashMap;

/**
 * ListView 边缘自动滚动控制器：手指靠近列表边缘时，按离边缘的远近算出滚动速度并驱动列表滚动。
 */
public final class ListViewAutoScroller implements View.OnTouchListener {

    /**
     * 【目标控件】要给自动滚能力的 ListView
     */
    public final ListView listView;
    public boolean enabled;
    public boolean touchActive;
    public boolean wasActive;
    public static final int TAP_TIMEOUT = ViewConfiguration.getTapTimeout();
    public final ScrollState scrollState;
    public final AccelerateInterpolator interpolator;
    public final View view;
    public TaskRunnable3 scrollRunnable;
    public boolean isAnimating;
    public final int delayMillis;
    public final float[] maxSpeeds;
    public final float[] minSpeeds;
    public final float[] accelerations;
    public final float[] minVelocities;
    public final float[] maxVelocities;
    public final int edgeThreshold;
    public boolean isScrollingEdge;

    /**
     * 构造自动滚控制器
     *
     * @param listView 【目标 ListView】想给它加自动滚能力
     */
    public ListViewAutoScroller(ListView listView) {
        ScrollState state = new ScrollState();
        state.startTime = Long.MIN_VALUE;
        state.lastTime = -1L;
        state.deltaTime = 0L;
        this.scrollState = state;
        this.interpolator = new AccelerateInterpolator();
        this.maxSpeeds = new float[]{0.0F, 0.0F};
        this.minSpeeds = new float[]{Float.MAX_VALUE, Float.MAX_VALUE};
        this.accelerations = new float[]{0.0F, 0.0F};
        this.minVelocities = new float[]{0.0F, 0.0F};
        this.maxVelocities = new float[]{Float.MAX_VALUE, Float.MAX_VALUE};
        this.view = listView;
        float density = Resources.getSystem().getDisplayMetrics().density;
        // 速度上下限按屏幕密度换算
        float maxVelocity = (int) (1575.0F * density + 0.5F) / 1000.0F;
        this.maxVelocities[0] = maxVelocity;
        this.maxVelocities[1] = maxVelocity;
        float minVelocity = (int) (density * 315.0F + 0.5F) / 1000.0F;
        this.minVelocities[0] = minVelocity;
        this.minVelocities[1] = minVelocity;
		// With edgeThreshold fixed at 1, computeEdgeValue always takes its first branch.
		this.edgeThreshold = 1;
        this.minSpeeds[0] = Float.MAX_VALUE;
        this.minSpeeds[1] = Float.MAX_VALUE;
        // A ratio of 0.2 makes the edge zone 20% of the touch view's size on each axis, because
        // minSpeeds at Float.MAX_VALUE never clamps it.
        this.maxSpeeds[0] = 0.2F;
        this.maxSpeeds[1] = 0.2F;
        this.accelerations[0] = 0.001F;
        this.accelerations[1] = 0.001F;
        this.delayMillis = TAP_TIMEOUT;
        this.scrollState.rampUp = 500;
        this.scrollState.rampDown = 500;
        this.listView = listView;
    }

    /**
     * 手指按下/移动/抬起事件入口
     *
     * @param v     所触发的 view
     * @param event 触屏事件
     * @return false 表示不消耗事件
     */
    @Override
    public boolean onTouch(View v, MotionEvent event) {
        if (!this.enabled) {
            return false;
        }
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                // Clearing wasActive on DOWN makes the first activation of each new gesture wait
                // for the tap delay again.
                this.wasActive = false;
                this.touchActive = true;
                break;
            case MotionEvent.ACTION_CANCEL:
            case MotionEvent.ACTION_UP:
                this.updateScroll();
                return false;
            case MotionEvent.ACTION_MOVE:
                break;
            default:
                return false;
        }

        // 把此刻手指的位置映射到两个轴上的滚动速度
        {
            float computedDx = this.computeDelta(0, event.getX(), (float) v.getWidth(), (float) this.view.getWidth());
            float computedDy = this.computeDelta(1, event.getY(), (float) v.getHeight(), (float) this.view.getHeight());
			this.scrollState.dx = computedDx;
            this.scrollState.dy = computedDy;
        }

		// Once isScrollingEdge is set, later move events only refresh dx and dy until something
		// clears the flag.
		if (!this.isScrollingEdge && this.canScrollFurther()) {
            if (this.scrollRunnable == null) {
                this.scrollRunnable = new TaskRunnable3(this, 0);
            }
            this.isScrollingEdge = true;
            isAnimating = true;
            int delay;
            // Only the first activation of a gesture is delayed by the tap timeout; after
            // wasActive is set, and whenever the delay is 0, the runnable runs at once.
            if (!wasActive && (delay = delayMillis) > 0) {
                WeakHashMap viewMap = ViewCompat.a;
                TaskRunnable3 runnable = this.scrollRunnable;
                view.postOnAnimationDelayed(runnable, delay);
            } else {
                this.scrollRunnable.run();
            }
            wasActive = true;
        }
        // Always returns false, so the ListView still receives and handles every touch itself.
        return false;
    }

    public static float clamp(float value, float min, float max) {
        if (value > max) {
            return max;
        } else {
            return value < min ? min : value;
        }
    }

    /**
     * 按手指在某一轴上离两侧边缘的距离算出该轴的滚动速度
	 *
	 * @param axis  轴编号（0=x, 1=y）
	 * @param value 手指在该轴上的坐标
	 * @param size  触摸视图在该轴上的尺寸（px）
	 * @param count 目标视图在该轴上的尺寸（px）
	 * @return 该轴的速度
	 */
	public final float computeDelta(int axis, float value, float size, float count) {
        float maxSpeedPx = this.maxSpeeds[axis] * size;
        float maxAllowedVelocity = clamp(maxSpeedPx, 0.0F, this.minSpeeds[axis]);
		float leadingEdge = this.computeEdgeValue(value, maxAllowedVelocity);
        // For a size of 1000 the zone is 200; a finger at 50 gives a leading value of 1 - 50 / 200
        // = 0.75 and a trailing value of 0, so edgeDelta is -0.75 and the speed is negative,
        // toward the start.
        float edgeDelta = this.computeEdgeValue(size - value, maxAllowedVelocity) - leadingEdge;

        float velocityFactor;
        AccelerateInterpolator interpolator = this.interpolator;
        // The default AccelerateInterpolator squares its input, so -0.75 becomes a factor of
        // -0.5625 and speed stays low until the finger is deep in the zone.
        if (edgeDelta < 0.0F) {
            velocityFactor = -interpolator.getInterpolation(-edgeDelta);
            velocityFactor = clamp(velocityFactor, -1.0F, 1.0F);
        } else if (edgeDelta > 0.0F) {
            velocityFactor = interpolator.getInterpolation(edgeDelta);
            velocityFactor = clamp(velocityFactor, -1.0F, 1.0F);
        } else {
            velocityFactor = 0.0F;
        }

        if (velocityFactor == 0.0F) {
            return 0.0F;
        } else {
            float acceleration = this.accelerations[axis];
            float minVelocity = minVelocities[axis];
            float maxVelocity = maxVelocities[axis];
			// The factor scales with the target view's size: 0.5625 * 0.001 * 1000 = 0.5625, which
			// the density-2 limits raise to 0.63, so the method returns -0.63.
			float scaledAcceleration = acceleration * count;
			float clampedVelocity;
            if (velocityFactor > 0.0F) {
                clampedVelocity = clamp(velocityFactor * scaledAcceleration, minVelocity, maxVelocity);
                return clampedVelocity;
            } else {
                clampedVelocity = clamp(-velocityFactor * scaledAcceleration, minVelocity, maxVelocity);
                return -clampedVelocity;
            }
        }
    }

    /**
     * 计算手指在边缘区域内的深入程度
     *
     * @param relativePosition 手指到边缘的距离
     * @param edgeFactor       边缘区域的大小
     * @return 0~1，0=不在边缘区域内，1=手指已到边缘
     */
    public final float computeEdgeValue(float relativePosition, float edgeFactor) {
        // A zero zone size returns 0, so no division by zero takes place.
        if (edgeFactor != 0.0F) {
            switch (this.edgeThreshold) {
                case 0:
                case 1:
					// Inside the zone the value falls linearly from 1 at the edge to 0 at the
					// zone's inner boundary; a negative distance means the finger is past the edge
					// and counts as 1 only while edge scrolling is already on.
					if (relativePosition < edgeFactor) {
						if (relativePosition >= 0.0F) {
							float adjusted = relativePosition / edgeFactor;
							return 1.0F - adjusted;
						}
						if (isScrollingEdge && edgeThreshold == 1) {
                            return 1.0F;
                        }
                    }
                    break;
				case 2:
					if (relativePosition < 0.0F) {
                        return relativePosition / -edgeFactor;
                    }
                default:
            }
        }
        return 0.0F;
    }

	/**
	 * 手指抬起时记下减速起点；正在启动滚动时只清掉边缘滚动标志。
     */
	public final void updateScroll() {
        // While a scroll is being started, only the edge flag is cleared and the ramp state is
        // left untouched.
        if (this.isAnimating) {
            this.isScrollingEdge = false;
            return;
        }
        long currentTime = AnimationUtils.currentAnimationTimeMillis();
        ScrollState state = this.scrollState;
        // Elapsed time is clamped to [0, rampDown]: with rampDown 500, 700 ms since the start
        // stores 500, and a negative difference stores 0.
        int sinceStart = (int) (currentTime - state.startTime);
        int rampDown = state.rampDown;
        int elapsed = 0;
        if (sinceStart > rampDown) {
            elapsed = rampDown;
        } else if (sinceStart >= 0) {
            elapsed = sinceStart;
        }
        state.elapsed = elapsed;
        state.delta = state.computeOffset(currentTime);
        state.lastTime = currentTime;
    }

	/**
	 * 判断列表在当前纵向滚动方向上是否还能继续滚动
     */
	public final boolean canScrollFurther() {
        ScrollState state = scrollState;

        float dy = state.dy;
        // dy / |dy| gives 1 or -1; when dy is 0 the result is NaN, which casts to 0, so no scroll
        // is reported.
        int direction = (int) (dy / Math.abs(dy));
        Math.abs(state.dx);

        if (direction != 0) {
            final ListView list = this.listView;
			int count = list.getCount();
			if (count != 0) {
				int childCount = list.getChildCount();
				int firstVisiblePosition = list.getFirstVisiblePosition();
				// Scrolling down is possible while items remain after the visible ones or the last
				// child reaches past the bottom; scrolling up is possible while the first visible
				// position is above 0 or the first child starts above the top.
				if (direction > 0
						? firstVisiblePosition + childCount < count
						|| list.getChildAt(childCount - 1).getBottom() > list.getHeight()
						: direction < 0 && (firstVisiblePosition > 0 || list.getChildAt(0).getTop() < 0)) {
					return true;
				}
			}
		}
		return false;
	}
}
