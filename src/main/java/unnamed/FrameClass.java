package unnamed;

/**
 * A rendered frame's class by how far it overran its interval (FrameMetricsListener); UNKNOWN is a frame with no
 * usable timing and is not counted. PlaybackQualityCounter counts slow-or-worse frames (isKeyframe) and janky ones
 * (isSync).
 */
public enum FrameClass {
    UNKNOWN(false, false, false),
    NORMAL(true, false, false),
    SLOW(true, true, false),
    JANK(true, true, true);

    public final boolean isCounted;
    public final boolean isKeyframe;
    public final boolean isSync;

    FrameClass(boolean isCounted, boolean isKeyframe, boolean isSync) {
        this.isCounted = isCounted;
        this.isKeyframe = isKeyframe;
        this.isSync = isSync;
    }
}
