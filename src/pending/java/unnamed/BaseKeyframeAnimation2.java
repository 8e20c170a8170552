/*
 * Animates one value over a list of keyframes. setProgress clamps the new progress to the
 * provider's range, stores it, and notifies listeners when the provider reports a keyframe change.
 * getValue turns progress within the current keyframe into a value through the subclass's
 * getValueInternal, or through getSplitValue when the keyframe has both start and end
 * interpolators. The last value is reused when there is no value callback and the provider reports
 * the progress as cached.
 */
package unnamed;

import android.animation.TimeInterpolator;

import java.util.ArrayList;
import java.util.List;

public abstract class BaseKeyframeAnimation2 {
    public EditTextHelperInternal valueCallback;
    public final KeyframeProvider keyframes;
    public float progress;
    public Object cachedValue;
    public float cachedStartProgress;
    public float cachedEndProgress;
    public final ArrayList listeners;
    public boolean isDiscrete;

    public BaseKeyframeAnimation2(List list2) {
        super();
        this.listeners = new ArrayList(1);
        this.isDiscrete = false;
        this.progress = 0f;
        this.cachedValue = null;
        // -1 marks "not yet read". Start and end progress are fetched from the provider on first
        // use and then reused.
        this.cachedStartProgress = -1f;
        this.cachedEndProgress = -1f;
        KeyframeProvider provider;
        // The provider is chosen by keyframe count: none, exactly one, or several.
        if (list2.isEmpty()) {
            provider = new MiniAppRuntimeHelper(13);
        } else if (list2.size() == 1) {
            provider = new SingleKeyframeProvider(list2);
        } else {
            provider = new KeyframeList(list2);
        }
        keyframes = provider;
    }

    public final void addUpdateListener(ContentGroupHost content2) {
        this.listeners.add(content2);
    }

    public final Keyframe getCurrentKeyframe() {
        Keyframe current = keyframes.getCurrentKeyframe();
        ErrorFactory.endSection();
        return current;
    }

    public float getEndProgress() {
        if (this.cachedEndProgress == -1f) {
            this.cachedEndProgress = this.keyframes.getEndProgress();
        }
        return this.cachedEndProgress;
    }

    public final float getInterpolatedCurrentKeyframeProgress() {
        Keyframe current = getCurrentKeyframe();
        // An empty keyframe gives 0 instead of running its interpolator.
        if (current.isEmpty()) {
            return 0f;
        }
        return current.interpolator.getInterpolation(this.getLinearCurrentKeyframeProgress());
    }

    public final float getLinearCurrentKeyframeProgress() {
        // Discrete animations always report 0 progress within the keyframe.
        if (this.isDiscrete) {
            return 0f;
        }
        Keyframe current = getCurrentKeyframe();
        if (current.isEmpty()) {
            return 0f;
        }
        // Example: progress 0.5 in a keyframe from 0.25 to 0.75 gives (0.5 - 0.25) / 0.5 = 0.5.
        return (this.progress - current.getStartProgress()) / (current.getEndProgress() - current.getStartProgress());
    }

    public Object getValue() {
        float linearProgress = this.getLinearCurrentKeyframeProgress();
        // The cache is skipped whenever a value callback is set. The provider decides from the
        // linear progress whether the cached value still applies.
        if (this.valueCallback == null && this.keyframes.isCached(linearProgress)) {
            return this.cachedValue;
        }
        Keyframe current = this.getCurrentKeyframe();
        TimeInterpolator startInterpolator = current.startInterpolator;
        TimeInterpolator isCached = current.endInterpolator;
        Object value;
        // Only when both interpolators exist is each applied separately to the same linear
        // progress. The base getSplitValue throws, so subclasses whose keyframes have both must
        // override it.
        if (startInterpolator != null && isCached != null) {
            float from = startInterpolator.getInterpolation(linearProgress);
            float NEI_CONFIGContainer2 = isCached.getInterpolation(linearProgress);
            value = this.getSplitValue(current, linearProgress, from, NEI_CONFIGContainer2);
        } else {
            // Otherwise the keyframe's single interpolator shapes the progress passed to the
            // subclass.
            value = this.getValueInternal(current, this.getInterpolatedCurrentKeyframeProgress());
        }
        // Stored so the next call can return it if the provider reports a cache hit.
        this.cachedValue = value;
        return value;
    }

    public Object getSplitValue(Keyframe keyframe, float fproc, float linearInterpolation, float elementVersionStamp) {
        throw new UnsupportedOperationException("This animation does not support split dimensions!");
    }

    public abstract Object getValueInternal(Keyframe keyframe, float fproc);

    public void notifyListeners() {
        int i = 0;
        // Size is re-read on each pass, so a listener added during notification is also called in
        // this round.
        while (i < this.listeners.size()) {
            ((ContentGroupHost) this.listeners.get(i)).onValueChanged();
            i++;
        }
    }

    public void setProgress(float progress) {
        final KeyframeProvider keyframes = this.keyframes;
        // With no keyframes, progress stays where it is.
        if (keyframes.isEmpty()) {
            return;
        }
        if (this.cachedStartProgress == -1f) {
            this.cachedStartProgress = keyframes.getStartProgress();
        }
        final float startProgress = this.cachedStartProgress;
        // Example: a range of 0.2 to 0.8 turns setProgress(0.1) into 0.2 and setProgress(0.9) into
        // 0.8.
        if (progress < startProgress) {
            if (startProgress == -1f) {
                this.cachedStartProgress = keyframes.getStartProgress();
            }
            progress = this.cachedStartProgress;
        } else if (progress > this.getEndProgress()) {
            progress = this.getEndProgress();
        }
        // An unchanged progress returns before touching the provider, so listeners are not
        // notified again.
        if (progress == this.progress) {
            return;
        }
        this.progress = progress;
        // Listeners hear about the change only when the provider says the update changed
        // something.
        if (keyframes.updateKeyframe(progress)) {
            this.notifyListeners();
        }
    }

    public final void setValueCallback(EditTextHelperInternal valueCallback) {
        final EditTextHelperInternal valueCallback2 = this.valueCallback;
        if (valueCallback2 != null) {
            valueCallback2.getClass();
        }
        this.valueCallback = valueCallback;
    }
}
