/*
 * Mutable per-session state for frame rendering, identified by a name and a token; the host is
 * reached only through a weak reference, so the session does not keep it alive.
 */
package unnamed;

import java.lang.ref.WeakReference;

public final class RenderSession {
    public boolean running;
    public long lastFrameNanos;
    public FrameMetricsListener sessionListener;
    public TaskRunnable3 renderer;
    public final WeakReference hostRef;
    public final String name;
    public final long token;
    public final PlaybackQualityCounter frameStats;
    public float targetFps;
    public long frameIntervalNanos;

    public RenderSession(WeakReference hostRef, String name, long token) {
        this.hostRef = hostRef;
        this.name = name;
        this.token = token;
        PlaybackQualityCounter counter = new PlaybackQualityCounter();
        counter.anchorTimestamp = -1L;
        counter.lastTimestamp = -1L;
        frameStats = counter;
        // targetFps and frameIntervalNanos start in agreement: 1,000,000,000 / 60 ≈ 16,666,666.7
        // ns, rounded to 16,666,667.
        targetFps = 60.0F;
        // One frame at 60 fps, in nanoseconds.
        frameIntervalNanos = 16_666_667L;
    }
}
