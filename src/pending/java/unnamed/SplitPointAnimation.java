/*
 * Drives two scalar animations with one progress value and combines their current values into a
 * single PointF. setProgress pushes progress to both animations, caches their values in startPoint
 * and then notifies listeners. getPoint builds resultPoint from those cached values or from the
 * value callbacks. resultPoint is one reused instance, so every getValue call returns the same
 * object, and a caller holding it sees later changes.
 */
package unnamed;

import android.graphics.PointF;

import java.util.Collections;

/**
 * Wrapper around separate point animations for x and y instead of a single point animation.
 */
public final class SplitPointAnimation extends BaseKeyframeAnimation2 {
  public final PointF startPoint = new PointF();
  public final PointF resultPoint = new PointF();

  public final ht0 xAnimation;
  public final ht0 yAnimation;
  public EditTextHelperInternal xCallback;
  public EditTextHelperInternal yCallback;

  public SplitPointAnimation(ht0 xAnimation, ht0 yAnimation) {
    super(Collections.emptyList());
    this.xAnimation = xAnimation;
    this.yAnimation = yAnimation;
    // Runs only after both animations are assigned, since setProgress dereferences them. It uses
    // the inherited progress value.
    setProgress(progress);
  }

  @Override
  public final void setProgress(float progress) {
    xAnimation.setProgress(progress);
    yAnimation.setProgress(progress);
    // Both animations must yield Float values, because a null value would fail when unboxed for
    // PointF.set.
    startPoint.set((Float) xAnimation.getValue(), (Float) yAnimation.getValue());
    // Listeners are notified only after startPoint is updated, so they read the new point.
    for (int i = 0; i < listeners.size(); i++) {
      ((ContentGroupHost) listeners.get(i)).onValueChanged();
    }
  }

  @Override
  public final Object getValue() {
    return getPoint(0f);
  }

  @Override
  public final Object getValue(fp1 keyframe, float keyframeProgress) {
    return getPoint(keyframeProgress);
  }

  // Each coordinate may come from its value callback; otherwise the animated point is used.
  public final PointF getPoint(float x) {
    Float xPart = null;
    if (xCallback != null) {
      fp1 frame = xAnimation.getCurrentKeyframe();
      if (frame != null) {
        xAnimation.getInterpolatedCurrentKeyframeProgress();
        xPart = (Float) xCallback.resolveValue(frame.b, frame.c);
      }
    }
    Float yPart = null;
    if (yCallback != null) {
      fp1 frame = yAnimation.getCurrentKeyframe();
      if (frame != null) {
        yAnimation.getInterpolatedCurrentKeyframeProgress();
        yPart = (Float) yCallback.resolveValue(frame.b, frame.c);
      }
    }
    // The 0 given for y here is a placeholder that the next step always overwrites.
    if (xPart == null) {
      resultPoint.set(startPoint.x, 0f);
    } else {
      resultPoint.set(xPart, 0f);
    }
    if (yPart == null) {
      resultPoint.set(resultPoint.x, startPoint.y);
    } else {
      resultPoint.set(resultPoint.x, yPart);
    }
    return resultPoint;
  }
}
