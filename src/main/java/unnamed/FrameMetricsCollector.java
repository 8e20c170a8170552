/*
 * Measures frame timing over scene windows and, when a window ends, reports a summarised
 * "ui_perf_frame" analytics event through a NativeBridge. onPhaseEvent reads the display refresh
 * rate on the caller's thread and posts a PhaseEventTask to a worker handler; that handler is
 * created lazily on one HandlerThread shared by every instance. beginScene opens a new window or
 * extends the current one for a fixed set of scene names, resets FrameStats when a new window
 * starts, arms a timeout task and starts collection on the main looper. endScene cancels pending
 * tasks, clears scene state, stops collection and, unless paused, builds the event from
 * FrameStats. The generation counter increases on each start and stop, and its new value is handed
 * to the start task.
 */
package unnamed;

import android.app.Activity;
import android.os.Build;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.view.Display;
import android.view.WindowManager;

import com.taptap.lite.MainActivity;

import java.lang.ref.WeakReference;
import java.util.Arrays;

import org.json.JSONException;
import org.json.JSONObject;

public final class FrameMetricsCollector {
    /**
     * Runs the start and stop collection tasks when beginScene or stopCollecting is called off the
     * main thread.
     */
    public final Handler mainHandler = new Handler(Looper.getMainLooper());
    /**
     * Held weakly so the collector does not keep the activity alive; once it is cleared,
     * currentRefreshRate returns 60.
     */
    public final WeakReference<Activity> activityRef;
    public final FrameStats frameStats;
    public final NativeBridge eventSink;
    /**
     * Removed by beginScene and endScene so a queued stop cannot close a window that is being
     * reopened or already ended.
     */
    public final FrameMetricsTask stopTask;
    /**
     * Posted by beginScene with a delay equal to what is left of a window of about 10 s, and
     * removed by endScene.
     */
    public final FrameMetricsTask timeoutTask;

    /**
     * Stays null until the first onPhaseEvent. beginScene and endScene dereference it without a
     * check, so they must run only after that call.
     */
    public volatile Handler workHandler;
    /**
     * Once set, onPhaseEvent drops events, beginScene does not start collection, and endScene
     * sends no event.
     */
    public volatile boolean paused;
    /**
     * Ensures a single start per window; stopCollecting acts only while this is true.
     */
    public volatile boolean collecting;

    public String sceneName;
    public String boothId;

    /**
     * Static and shared by all collectors; it is created once under the class lock in
     * onPhaseEvent.
     */
    public static HandlerThread metricsThread;
    public static Handler metricsHandler;

    public volatile long generation;
    /**
     * While sceneActive is set, sceneElapsedUs measures time from this point; it is reset only
     * when a window that was not active begins.
     */
    public long sceneStartUs;
    public long accumulatedUs;
    /**
     * When positive, replaces the refreshHz argument for a continuing window; a new window and
     * endScene clear it to 0.
     */
    public int refreshOverrideHz;
    public long lastTickUs;
    public boolean sceneActive;
    public int pendingCount;

    public FrameMetricsListener frameListener;

    public FrameMetricsCollector(MainActivity activity, NativeBridge nativeBridge) {
        this.frameStats = new FrameStats();
        this.stopTask = new FrameMetricsTask(this, 0);
        this.timeoutTask = new FrameMetricsTask(this, 1);
        this.activityRef = new WeakReference<Activity>(activity);
        this.eventSink = nativeBridge;
    }

    /**
     * Adds the live part to the stored part only while a scene is active, and clamps a negative
     * delta to 0. Example: accumulatedUs 2,000,000, sceneStartUs 5,000,000, nowUs 5,500,000 gives
     * 2,500,000.
     */
    public final long sceneElapsedUs(long nowUs) {
        long elapsedUs = this.accumulatedUs;
        if (this.sceneActive) {
            elapsedUs += Math.max(0L, nowUs - this.sceneStartUs);
        }
        return elapsedUs;
    }

    /**
     * A null scene, or any name outside the seven listed, returns at once and changes no state.
     */
    public final void beginScene(int refreshHz, boolean videoPlaying, String scene, String booth) {
        boolean continuing;
        if (scene != null) {
            switch (scene) {
                case "ranking_scroll": case "feed_scroll": case "detail_scroll":
                case "search_scroll": case "card_zoom_open": case "nav_pop":
                case "nav_push":
                    break;
                default:
                    return;
            }

            this.workHandler.removeCallbacks(this.stopTask);
            // Uses microseconds from the monotonic nanoTime clock, so wall-clock changes do not
            // affect window lengths.
            long nowUs = System.nanoTime() / 1000L;
            long elapsedUs = this.sceneElapsedUs(nowUs);

            // A scroll in the same scene and booth within 10 s keeps the current window open.
            boolean sameScene = this.sceneName != null && this.sceneName.equals(scene);
            if (sameScene) {
                String prevBooth = this.boothId;
                boolean sameBooth = (prevBooth == null) ? (booth == null) : prevBooth.equals(booth);
                // Example: "feed_scroll" again with the same booth after 4,000,000 µs continues
                // the window; "nav_push" never continues because it does not end in "_scroll".
                continuing = sameBooth && scene.endsWith("_scroll") && elapsedUs < 10000000L;
            } else {
                continuing = false;
            }

            if (!continuing) {
                // Must run before the fields are overwritten, because endScene reports the
                // previous scene under its own name and booth.
                this.endScene(nowUs);
                this.sceneName = scene;
                this.boothId = booth;
                this.refreshOverrideHz = 0;
                this.lastTickUs = 0;

                FrameStats stats = this.frameStats;
                // Clears samples and counters so the new window's percentiles and counts exclude
                // the previous window's frames.
                Arrays.fill(stats.frameDurations, 0);
                Arrays.fill(stats.gpuDurations, 0);
                stats.frameCount = 0;
                stats.gpuCount = 0;
                stats.jankCount = 0;
                stats.bigJankCount = 0;
                stats.frozenCount = 0;
                stats.hitchUs = 0;
                stats.droppedSamples = 0;
                // Rates below 30 become 60 and rates above 240 become 240. Examples: 20 gives 60,
                // 300 gives 240, 90 stays 90.
                this.frameStats.refreshHz = refreshHz >= 30 ? Math.min(240, refreshHz) : 60;
                this.frameStats.videoPlaying = videoPlaying;
            } else {
                // On a continuing window an override beats the measured rate. videoPlaying is
                // sticky: once true it stays true until a new window resets it.
                int overrideHz = this.refreshOverrideHz;
                if (overrideHz > 0) {
                    refreshHz = overrideHz;
                }
                FrameStats stats = this.frameStats;
                // A rate of zero or less keeps the previous refreshHz.
                if (refreshHz > 0) {
                    stats.refreshHz = refreshHz >= 30 ? Math.min(240, refreshHz) : 60;
                }
                if (videoPlaying) {
                    stats.videoPlaying = true;
                }
            }

            // A window that is still active keeps its original start, so extending it does not
            // restart elapsed time.
            if (!this.sceneActive) {
                this.sceneStartUs = nowUs;
                this.frameStats.lastTimestampUs = nowUs;
                this.frameStats.droppedSamples = 0;
            }
            this.sceneActive = true;

            this.workHandler.removeCallbacks(this.timeoutTask);
            // Delay is 10,000,999 µs minus elapsed, converted to ms with a floor of 1. Example:
            // 3,000,000 µs elapsed gives 7,000,999 µs, posted as 7000 ms.
            long remainingUs = 10000999L - this.sceneElapsedUs(nowUs);
            this.workHandler.postDelayed(this.timeoutTask, Math.max(1L, remainingUs / 1000L));

            if (!this.collecting && !this.paused) {
                this.collecting = true;
                // The incremented generation is passed to the start task, which runs inline on the
                // main thread or is posted to it.
                long gen = ++this.generation;
                DispatchTask7 task = new DispatchTask7(this, gen, 2);
                if (Looper.myLooper() == Looper.getMainLooper()) {
                    task.run();
                } else {
                    this.mainHandler.post(task);
                }
            }
        }
    }

    /**
     * Sets the flag at once, then queues a FetchTask on the worker handler. Before the first
     * onPhaseEvent, only the flag is set.
     */
    public final void pause() {
        this.paused = true;
        Handler handler = this.workHandler;
        if (handler != null) {
            handler.post(new FetchTask(25, this, handler));
        }
    }

    public final void stopCollecting() {
        if (this.collecting) {
            this.collecting = false;
            // Bumping generation here as well gives the stop a different value from the start that
            // preceded it.
            ++this.generation;
            FrameMetricsTask task = new FrameMetricsTask(this, 3);
            if (Looper.myLooper() == Looper.getMainLooper()) {
                task.run();
            } else {
                this.mainHandler.post(task);
            }
        }
    }

    /**
     * Always cancels both pending tasks. The remaining work happens only when a scene is open, and
     * elapsed time is captured before the scene fields are cleared.
     */
    public final void endScene(long nowUs) {
        this.workHandler.removeCallbacks(this.stopTask);
        this.workHandler.removeCallbacks(this.timeoutTask);
        String endedScene = this.sceneName;
        if (endedScene != null) {
            String endedBooth = this.boothId;
            long elapsedUs = this.sceneElapsedUs(nowUs);
            this.accumulatedUs = 0;
            this.refreshOverrideHz = 0;
            this.lastTickUs = 0;
            this.sceneActive = false;
            this.sceneName = null;
            this.boothId = null;
            // Collection stops before any report is built, even when the window is too short to
            // report.
            this.stopCollecting();

            if (!this.paused) {
                JSONObject payload = null;
                NativeBridge bridge = this.eventSink;
                if (bridge != null && !bridge.isDisposed()) {
                    FrameStats stats = this.frameStats;
                    String stream = BuildInfo.sampleStream;
                    PerfConfigManager configManager = PerfConfigManager.instance;
                    switch (endedScene) {
                        case "ranking_scroll": case "feed_scroll": case "detail_scroll":
                        case "search_scroll": case "card_zoom_open": case "nav_pop":
                        case "nav_push":
                            // Windows under 200 ms or with fewer than 8 frames produce no event.
                            if (elapsedUs < 200000L || stats.frameCount < 8) {
                                break;
                            }

                            // This value is still in microseconds, capped at 600,000,000 (600 s);
                            // dividing by 1000 gives window_ms. Example: 1,234,567 µs gives 1235
                            // ms.
                            double elapsedMs = (double) Math.min(elapsedUs, 600000000L);
                            long effectiveWindowMs = Math.round(elapsedMs / 1000.0);

                            double hitchMsPerSec = 0.0;
                            if (elapsedUs > 0L) {
                                long hitchUs = stats.hitchUs;
                                if (hitchUs > 0L) {
                                    // Hitch time per second of window, capped at 1000 and rounded
                                    // to two decimals. Example: 50,000 µs of hitch over 2,000,000
                                    // µs gives 25.0.
                                    double hitchMsS = (hitchUs * 1000.0) / (double) elapsedUs;
                                    hitchMsPerSec = Math.round(Math.min(1000.0, hitchMsS) * 100.0) / 100.0;
                                }
                            }

                            // Frozen frames, or a hitch rate above the configured maximum, force
                            // sampling. A null sample means the window is not sampled and nothing
                            // is sent.
                            boolean forceSample = stats.frozenCount > 0 || hitchMsPerSec > configManager.config.maxHitchMsPerSec;
                            SampleResult sample = PerfConfigManager.sampleBucket(configManager.config.sampleBuckets, stream, forceSample);
                            if (sample == null) {
                                break;
                            }

                            long rawHitchMs = Math.max(0L, Math.min(stats.hitchUs, elapsedUs));
                            // Scales hitch by the capped-to-real window ratio, which only matters
                            // past 600 s. Example: 2,000,000 µs of hitch over 1,200,000,000 µs
                            // gives 1000 ms, then clamped to [0, window_ms].
                            double hitchInWindowMs = (double) rawHitchMs / 1000.0 * elapsedMs / (double) elapsedUs;
                            long effectiveHitchMs = Math.max(0L, Math.min(effectiveWindowMs, Math.round(hitchInWindowMs)));

                            int p50Us = FrameStats.percentile(stats.frameDurations, stats.frameCount, 0.5);
                            // Each higher percentile is floored at the lower one, so p50 ≤ p95 ≤
                            // p99 holds in the event.
                            int p95Us = Math.max(p50Us, FrameStats.percentile(stats.frameDurations, stats.frameCount, 0.95));
                            int p99Us = Math.max(p95Us, FrameStats.percentile(stats.frameDurations, stats.frameCount, 0.99));

                            // -1 marks that there are no GPU samples, and the gpu_p95_us key is
                            // then left out.
                            int gpuP95Us = stats.gpuCount <= 0 ? -1 : FrameStats.percentile(stats.gpuDurations, stats.gpuCount, 0.95);

                            // Counts are clamped so that jank ≤ total ≤ 1,000,000, big jank ≤
                            // jank, and frozen ≤ big jank and ≤ 100,000.
                            int totalFrames = Math.min(stats.frameCount, 1000000);
                            int jankFrames = Math.min(stats.jankCount, totalFrames);
                            int bigJankFrames = Math.min(stats.bigJankCount, jankFrames);
                            int frozenFrames = Math.min(stats.frozenCount, Math.min(bigJankFrames, 100000));

                            try {
                                JSONObject args = new JSONObject();
                                args.put("perf_schema_version", 1);
                                args.put("sample_stream", sample.raw);
                                args.put("sample_permille", sample.count);
                                args.put("scene", endedScene);
                                args.put("refresh_hz", stats.refreshHz);
                                args.put("window_ms", effectiveWindowMs);
                                args.put("total_frames", totalFrames);
                                args.put("jank_frames", jankFrames);
                                args.put("big_jank_frames", bigJankFrames);
                                args.put("frozen_frames", frozenFrames);
                                args.put("hitch_time_ms", effectiveHitchMs);
                                args.put("hitch_ms_per_sec", hitchMsPerSec);
                                args.put("frame_p50_us", p50Us);
                                args.put("frame_p95_us", p95Us);
                                args.put("frame_p99_us", p99Us);
                                if (gpuP95Us >= 0) {
                                    args.put("gpu_p95_us", gpuP95Us);
                                }
                                args.put("video_playing", stats.videoPlaying);

                                payload = new JSONObject();
                                payload.put("action", "ui_perf_frame");
                                payload.put("extra", new JSONObject());
                                payload.put("args", args);
                                String normalizedBooth = ExitRecordUtils.sanitizeBooth(endedBooth);
                                // The booth key is added only when sanitizeBooth returns a
                                // non-null value.
                                if (normalizedBooth != null) {
                                    payload.put("booth", normalizedBooth);
                                }
                            } catch (JSONException e) {
                                // A JSON error drops this window's event instead of sending a
                                // partial one.
                                payload = null;
                            }
                            break;
                    }

                    if (payload != null) {
                        this.eventSink.sendAnalytics(payload);
                    }
                }
            }
        }
    }

    /**
     * Queues a kind-2 FrameMetricsTask on the worker handler; before the first onPhaseEvent there
     * is no handler and nothing happens.
     */
    public final void resume() {
        Handler handler = this.workHandler;
        if (handler != null) {
            handler.post(new FrameMetricsTask(this, 2));
        }
    }

    public final void onPhaseEvent(JSONObject event) {
        if (this.paused) {
            return;
        }

        // Missing keys default to empty strings and false.
        String phase = event.optString("phase", "");
        String scene = event.optString("scene", "");
        String booth = event.optString("booth", "");
        boolean videoPlaying = event.optBoolean("videoPlaying", false);
        // Read here on the calling thread, since it touches the activity and its display.
        int refreshRate = this.currentRefreshRate();

        Handler handler = this.workHandler;
        if (handler == null) {
            // The check runs under the class lock, so only one thread is ever created. It is a
            // daemon thread, and later collectors reuse its handler.
            synchronized (FrameMetricsCollector.class) {
                if (metricsHandler == null) {
                    metricsThread = new HandlerThread("lite-frame-metrics");
                    metricsThread.setDaemon(true);
                    metricsThread.start();
                    metricsHandler = new Handler(metricsThread.getLooper());
                }
                handler = metricsHandler;
            }
            this.workHandler = handler;
        }

        handler.post(new PhaseEventTask(this, phase, scene, booth, refreshRate, videoPlaying));
    }

    /**
     * Prefers Activity.getDisplay on API 30 and above, else the WindowManager default display. It
     * accepts the display rate if it is finite and within 30–240, else the mode's rate, else 60.
     * Example: 59.94 gives 60; a raw rate of 0 with mode 120 gives 120.
     */
    public final int currentRefreshRate() {
        Activity activity = this.activityRef.get();
        if (activity != null) {
            try {
                Display display = null;
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
                    try {
                        display = activity.getDisplay();
                    } catch (UnsupportedOperationException ignored) {}
                }
                if (display == null) {
                    WindowManager wm = activity.getWindowManager();
                    if (wm != null) {
                        display = wm.getDefaultDisplay();
                    }
                }
                if (display != null) {
                    float rawRate = display.getRefreshRate();
                    float modeRate = 0f;
                    Display.Mode mode = display.getMode();
                    if (mode != null) {
                        modeRate = mode.getRefreshRate();
                    }
                    if (Float.isFinite(rawRate) && rawRate >= 30f && rawRate <= 240f) {
                        return Math.round(rawRate);
                    }
                    if (Float.isFinite(modeRate) && modeRate >= 30f && modeRate <= 240f) {
                        return Math.round(modeRate);
                    }
                }
            } catch (RuntimeException ignored) {}
        }
        return 60;
    }

    /**
     * Durations of zero or less, or above 600,000,000,000, become 0; anything else passes through
     * unchanged.
     */
    public static long clampDuration(long durationUs) {
        return (durationUs <= 0L || durationUs > 600000000000L) ? 0L : durationUs;
    }
}
