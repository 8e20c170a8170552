/*
 * Tracks which keyframe in a non-empty list covers a progress value. updateKeyframe moves
 * currentKeyframe, and isCached remembers the last (keyframe, progress) pair so repeated queries
 * can be skipped.
 */
package unnamed;

import java.util.List;

public final class KeyframeList implements KeyframeSource {

    public Keyframe previousKeyframe;
    public float currentProgress;
    public final List keyframes;
    public Keyframe currentKeyframe;

    public KeyframeList(List keyframeList) {
        this.previousKeyframe = null;
        this.currentProgress = -1f;
        this.keyframes = keyframeList;
        // currentKeyframe is still null during this call, so no keyframe is excluded from the
        // search.
        this.currentKeyframe = findKeyframe(0.0f);
    }

    @Override
    public final float getEndProgress() {
        return ((Keyframe) MiscUtils.getFromEndList(1, keyframes)).getEndProgress();
    }

    @Override
    public final float getStartProgress() {
        return ((Keyframe) keyframes.get(0)).getStartProgress();
    }

    /**
     * Picks the last keyframe if progress is at or past its start. Otherwise it scans from the
     * second-to-last down to index 1 for a range [start, end) holding progress, skipping the
     * current keyframe. If none matches, it falls back to the first keyframe.
     */
    public final Keyframe findKeyframe(float progress) {
        List frames = keyframes;
        Keyframe lastFrame = (Keyframe) MiscUtils.getFromEndList(1, frames);

        if (progress >= lastFrame.getStartProgress()) {
            return lastFrame;
        }

        for (int i = keyframes.size() - 2; i >= 1; --i) {
            Keyframe keyframe = (Keyframe) keyframes.get(i);
            if (currentKeyframe != keyframe && progress >= keyframe.getStartProgress() && progress < keyframe.getEndProgress()) {
                return keyframe;
            }
        }

        return (Keyframe) keyframes.get(0);
    }

    @Override
    public final boolean isEmpty() {
        return false;
    }

    @Override
    public final boolean isCached(float progress) {
        // Returns true only when both the keyframe and the progress match the previous call.
        // Otherwise it stores them and returns false, so an identical next call hits.
        if (previousKeyframe == currentKeyframe && currentProgress == progress) {
            return true;
        } else {
            previousKeyframe = currentKeyframe;
            currentProgress = progress;
            return false;
        }
    }

    @Override
    public final Keyframe getCurrentKeyframe() {
        return currentKeyframe;
    }

    @Override
    public final boolean updateKeyframe(float progress) {
        // Example: the current keyframe covers [0.2, 0.5). Progress 0.3 returns true unless that
        // keyframe is static. Progress 0.7 searches for a new keyframe and always returns true.
        if (progress >= currentKeyframe.getStartProgress()) {
            if (progress < currentKeyframe.getEndProgress()) {
                return !currentKeyframe.isStatic();
            }
        }
        currentKeyframe = findKeyframe(progress);
        return true;
    }
}
