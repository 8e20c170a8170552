/*
 * Evaluates integer keyframe animations, choosing by type between interpolation through
 * evaluateInt and a step that holds the start value. evaluateInt first calls notifyListeners and
 * offers the keyframe's start and end values to the inherited valueCallback. A non-null result
 * from the callback is used as is; otherwise the values are interpolated.
 */
package unnamed;

import android.graphics.PointF;

import java.util.List;

public final class IntKeyframeEvaluator extends BaseKeyframeAnimation {

    // 0 = 进度夹取到 [0,1] 后插值，1 = 按缓存的起止整数线性插值，其它 = 直接取关键帧起止值
    public final int type;

    public IntKeyframeEvaluator(int type, List keyframes) {
        super(keyframes);
        this.type = type;
    }

    @Override
    public final Object getValue(Keyframe keyframe, float progress) {
        switch (this.type) {
            case 0:
            case 1:
                return this.evaluateInt(keyframe, progress);
            default:
                // In step mode the end value is used only when progress is exactly 1.0 and an end
                // value exists; 0.999 still yields startValue.
                if ((double) progress == (double) 1.0F) {
                    Object endValue = keyframe.endValue;
                    if (endValue != null) {

                        return (KeyframeValue) endValue;
                    }
                }

                return (KeyframeValue) keyframe.startValue;
        }
    }

    /**
     * Type 0 takes the first branch and every other type the second; either branch throws
     * IllegalStateException when the start or end value is missing.
     */
    public int evaluateInt(Keyframe keyframe, float progress) {
        switch (this.type) {
            case 0: {
                if (keyframe.startValue == null || keyframe.endValue == null) {
                    throw new IllegalStateException("Missing values for keyframe.");
                }

                EditTextHelperInternal callback = this.valueCallback;
                if (callback != null) {
                    // getClass() throws NullPointerException when the keyframe has no
                    // interpolator, before any listener is notified.
                    keyframe.interpolator.getClass();
                    this.notifyListeners();
                    Integer callbackValue = (Integer) callback.evaluate((Integer) keyframe.startValue, (Integer) keyframe.endValue);

                    if (callbackValue != null) {
                        return callbackValue;
                    }
                }

                float clampedProgress = MathUtils.clamp(progress, 0.0F, 1.0F);
                Integer startValue = (Integer) keyframe.startValue;
                Integer endValue = (Integer) keyframe.endValue;

                return InterpolationUtils.lerp(clampedProgress, startValue, endValue);
            }
            default: {
                if (keyframe.startValue == null || keyframe.endValue == null) {
                    throw new IllegalStateException("Missing values for keyframe.");
                }

                EditTextHelperInternal callback = this.valueCallback;
                if (callback != null) {
                    keyframe.interpolator.getClass();
                    Object endValue = keyframe.endValue;
                    this.notifyListeners();
                    Integer callbackValue = (Integer) callback.evaluate(keyframe.startValue, endValue);
                    if (callbackValue != null) {
                        return callbackValue;
                    }
                }

                // startInt and endInt are filled from the boxed values only while they still hold
                // 784923401, then reused on later frames.
                if (keyframe.startInt == 784923401) {
                    keyframe.startInt = (Integer) keyframe.startValue;
                }

                int startKeyframeInt = keyframe.startInt;
                if (keyframe.endInt == 784923401) {
                    keyframe.endInt = (Integer) keyframe.endValue;
                }

                int endKeyframeInt = keyframe.endInt;
                PointF tmpPoint = MathUtils.tmpPoint;
                // Linear blend without clamping, truncated toward zero by the int cast: start 10,
                // end 20 and progress 0.25 give 12.5, hence 12; progress 1.5 gives 25.
                return (int) ((float) startKeyframeInt + progress * (float) (endKeyframeInt - startKeyframeInt));
            }
        }
    }
}
