package unnamed;

import android.os.SystemClock;

import java.util.UUID;

/**
 * Facts of this app run that analytics, heartbeat, performance sampling and the abnormal-exit
 * ledger share: the run's id (the launch session every event and session record carries) and the
 * clocks their times come from.
 */
public final class BuildInfo {
    public static final BuildInfo INSTANCE = new BuildInfo();

    /** One id per process start; the abnormal-exit ledger keys its session record by it. */
    public static final String runId = UUID.randomUUID().toString();
    /** The launch session id analytics contexts carry: this run's id. */
    public static final String deviceId = runId;
    /** Sampling seeds: one run samples its performance scenes and streams consistently. */
    public static final String current = runId;
    public static final String SAMPLE_LABEL = runId;
    public static final String sampleStream = runId;

    private BuildInfo() {
    }

    /** Wall-clock time of an event. */
    public static long timestamp() {
        return System.currentTimeMillis();
    }

    /** Monotonic now (elapsed realtime), unaffected by wall-clock changes. */
    public static long now() {
        return SystemClock.elapsedRealtime();
    }

    public static long elapsedMillis() {
        return SystemClock.elapsedRealtime();
    }

    /** The time app-state changes are computed at (elapsed realtime). */
    public static long current() {
        return SystemClock.elapsedRealtime();
    }

    /** Wall-clock time of a moment given in elapsed realtime. */
    public static long toMillis(long elapsedRealtime) {
        return System.currentTimeMillis() - (SystemClock.elapsedRealtime() - elapsedRealtime);
    }

    /** The task that ends a failed launch and takes the app state afresh (ClearTask posts it). */
    public static Runnable snapshot() {
        return new AppStateLaunchTask(AppStateDispatcher.instance, 1);
    }
}
