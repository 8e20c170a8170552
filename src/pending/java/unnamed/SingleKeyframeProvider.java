/*
 * Keyframe source backed by exactly one keyframe, the first of the list given at construction.
 * Start and end fractions come from that keyframe, and it counts as valid for any fraction unless
 * the keyframe is static. isCurrentFraction remembers the last fraction it was asked about.
 */
package unnamed;

import java.util.List;

public final class SingleKeyframeProvider implements KeyframeSource {

    /**
     * Starts at -1, so the first query with any non-negative fraction returns false.
     */
    public float cachedFraction = -1.0f;

    public final AnimationKeyframe keyframe;

    public SingleKeyframeProvider(List keyframes) {
        // An empty list throws IndexOutOfBoundsException here; entries after the first are
        // ignored.
        this.keyframe = (AnimationKeyframe) keyframes.get(0);
    }

    @Override
    public final float getStartFraction() {
        return this.keyframe.getStartProgress();
    }

    @Override
    public final float getEndFraction() {
        return this.keyframe.getEndProgress();
    }

    @Override
    public final AnimationKeyframe getKeyframe() {
        return this.keyframe;
    }

    @Override
    public final boolean isEmpty() {
        return false;
    }

    @Override
    public final boolean isValid(float f) {
        return !this.keyframe.isStatic();
    }

    @Override
    public final boolean isCurrentFraction(float f) {
        // Exact float equality: asking 0.5 twice returns false and then true; asking 0.6 after
        // that returns false and caches 0.6.
        if (this.cachedFraction == f) {
            return true;
        }
        this.cachedFraction = f;
        return false;
    }
}
