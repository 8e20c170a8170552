/*
 * Produces float values for a keyframe animation, either from a custom evaluator or by linear
 * interpolation between the keyframe's start and end values.
 */
package unnamed;

import java.util.List;

public final class FloatKeyframeAnimation extends BaseKeyframeAnimation {
    @Override
    public final Object getValue(Keyframe keyframe, float f) {
        return Float.valueOf(interpolateValue(keyframe, f));
    }

    public final float getCurrentValue() {
        return interpolateValue(getCurrentKeyframe(), getInterpolatedProgress());
    }

    public final float interpolateValue(Keyframe keyframe, float f) {
        Object obj = keyframe.startValue;
        Object obj2 = keyframe.endValue;
        if (obj == null || obj2 == null) {
            throw new IllegalStateException("Missing values for keyframe.");
        }
        Evaluator evaluator = this.evaluator;
        if (evaluator != null) {
            // A non-null evaluator is tried first, and a null result falls through to plain
            // interpolation; getClass() throws here if the keyframe has no interpolator.
            keyframe.interpolator.getClass();
            prepareEvaluation();
            Float f2 = (Float) evaluator.evaluate(obj, obj2);
            if (f2 != null) {
                return f2.floatValue();
            }
        }
        // The unboxed value is stored on the keyframe only while the field still holds this exact
        // number, so later calls skip the cast. With start 2, end 10 and f 0.25, lerp returns 4.
        if (keyframe.startValueFloat == -3987645.8f) {
            keyframe.startValueFloat = ((Float) obj).floatValue();
        }
        float f3 = keyframe.startValueFloat;
        if (keyframe.endValueFloat == -3987645.8f) {
            keyframe.endValueFloat = ((Float) obj2).floatValue();
        }
        return MathUtils.lerp(f3, keyframe.endValueFloat, f);
    }

    public FloatKeyframeAnimation(List list) {
        super(list);
    }
}
