/*
 * A Lottie keyframe animation with no keyframes that returns the value callback's answer for one
 * fixed value, ignoring progress and keyframes.
 */
package unnamed;

import java.util.Collections;

public final class ConstantEvaluator extends BaseKeyframeAnimation {
    public final Object value;

    public ConstantEvaluator(LottieValueCallback valueCallback, Object value) {
        super(Collections.EMPTY_LIST);
        // getValue uses valueCallback without a null check, so a non-null callback is needed
        // before any value is read.
        setValueCallback(valueCallback);
        this.value = value;
    }

    @Override
    public final float getEndProgress() {
        // With an empty keyframe list the whole 0–1 progress range maps to the constant.
        return 1.0f;
    }

    @Override
    public final Object getValue() {
        LottieValueCallback valueCallback = this.valueCallback;
        Object value = this.value;
        // The fixed value is passed as both start and end, so the callback sees no interpolation.
        return valueCallback.r(value, value);
    }

    @Override
    public final Object getValue(Keyframe keyframe, float keyframeProgress) {
        return getValue();
    }

    @Override
    public final void notifyListeners() {
        // Listeners are notified only when a callback exists.
        if (this.valueCallback != null) {
            super.notifyListeners();
        }
    }

    @Override
    public final void setProgress(float progress) {
        // Only stores progress; the base progress handling is not run.
        this.progress = progress;
    }
}
