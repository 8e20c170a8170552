package unnamed;

import java.util.Arrays;

/**
 * What FrameMetricsCollector gathers over one scene and reports when it ends: the frame and GPU
 * durations in microseconds (as many as the buffers hold), the counts of frames, janky, badly janky
 * and frozen frames, the hitch time (how long frames ran past their refresh interval), and the
 * scene's refresh rate and whether video played.
 */
public final class FrameStats {
    static final int CAPACITY = 4096;

    public final int[] frameDurations = new int[CAPACITY];
    public final int[] gpuDurations = new int[CAPACITY];
    public int frameCount;
    public int gpuCount;
    public int jankCount;
    public int bigJankCount;
    public int frozenCount;
    public long hitchUs;
    public int droppedSamples;
    public int refreshHz = 60;
    public boolean videoPlaying;
    public long lastTimestampUs;

    /** The duration at quantile q of the first count entries; 0 when there are none. */
    public static int percentile(int[] durations, int count, double q) {
        int n = Math.min(count, durations.length);
        if (n <= 0) {
            return 0;
        }
        int[] sorted = Arrays.copyOf(durations, n);
        Arrays.sort(sorted);
        int index = (int) Math.ceil(q * n) - 1;
        return sorted[Math.max(0, Math.min(n - 1, index))];
    }
}
