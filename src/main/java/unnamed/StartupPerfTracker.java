/*
 * Measures one app startup and builds a single analytics event that describes it. create stamps
 * the start time, which is the process start for the first (cold) tracker in the process and the
 * current time otherwise, and it classifies the launching intent. attach supplies the bridge that
 * receives events and whether reporting is wanted. Each mark method records the first time its
 * milestone happens. The reported flag lets only the first of onFailed, onBackground or armTimeout
 * go ahead. armTimeout posts its work 3 s later on the main looper, and onBackground runs that
 * pending work early.
 */
package unnamed;

import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;

import java.util.concurrent.atomic.AtomicBoolean;

import org.json.JSONException;
import org.json.JSONObject;

public final class StartupPerfTracker {
    /**
     * Shared by the whole process: the first create call that gets past the bridge check flips it
     * and is classed cold, and every later tracker is warm.
     */
    public static final AtomicBoolean coldLaunchClaimed = new AtomicBoolean(false);
    public final TimeSupplier clock;
    public final String entryType;
    public final String launchType;
    /**
     * Uptime at create. It is the base for host_init_ms, while startUptime can be earlier because
     * it may be the process start.
     */
    public final long launchUptime;
    public final ControllerAdapter mainHandlerHolder;
    /**
     * Set to -1 when unknown, that is on a warm launch or when the process start is not plausible;
     * otherwise it is the clamped gap from process start to create.
     */
    public final long processToUiMs;
    public final AtomicBoolean reported = new AtomicBoolean(false);
    public final long startUptime;
    public volatile MultiCallbackAdapter reportTask;
    public volatile NativeBridge reporter;
    public volatile boolean attached;
    public volatile boolean visible;
    public volatile boolean pkgCacheHit;
    /**
     * Every milestone stamp is an uptimeMillis value and stays -1 until its first mark; later
     * marks leave it unchanged.
     */
    public volatile long hostInitAt = -1;
    public volatile long pkgVerifyStartAt = -1;
    public volatile long pkgVerifyEndAt = -1;
    public volatile long jsBootStartAt = -1;
    public volatile long jsBootEndAt = -1;
    public volatile long contentReadyAt = -1;
    public volatile long firstDrawAt = -1;
    public volatile long firstDataAt = -1;
    public volatile long timeoutStartAt = -1;
    public volatile String firstDataSource;
    /**
     * The delayed runnable posted by armTimeout, kept so onBackground can cancel it and run it at
     * once.
     */
    public volatile DispatchRunnable5 pendingTimeout;

    public StartupPerfTracker(String launchType, String entryType, long startUptime, long launchUptime, long processToUiMs, TimeSupplier clock, ControllerAdapter mainHandlerHolder) {
        this.launchType = launchType;
        this.entryType = entryType;
        this.startUptime = startUptime;
        this.launchUptime = launchUptime;
        this.processToUiMs = processToUiMs;
        this.clock = clock;
        this.mainHandlerHolder = mainHandlerHolder;
    }

    /**
     * Keeps a duration within 0..600000 ms: -5 gives 0, 2500 stays 2500, and 700000 gives 600000.
     */
    public static long clampDuration(long durationMs) {
        if (durationMs < 0) {
            return 0L;
        }
        return Math.min(durationMs, 600000L);
    }

    /**
     * Returns null when terminalBridgeMissing, before the cold flag is touched, so a later tracker
     * can still claim the cold launch.
     */
    public static StartupPerfTracker create(Intent activityIntent, boolean terminalBridgeMissing) {
        long processToUiMs;
        long startUptime;
        if (terminalBridgeMissing) {
            return null;
        }
        long uptime = SystemClock.uptimeMillis();
        boolean cold = coldLaunchClaimed.compareAndSet(false, true);
        String launchType = cold ? "cold" : "warm";
        if (cold) {
            // Stays 0 if getStartUptimeMillis throws, and 0 sends the code to the fallback sample
            // below.
            long processStart = 0;
            try {
                processStart = android.os.Process.getStartUptimeMillis();
            } catch (RuntimeException ignored) {
            }
            // The process start time is used only when it is plausible (at most 30 s before now)
            StartSample sample = (processStart <= 0 || processStart > uptime || uptime - processStart > 30000) ? new StartSample(3, uptime, -1L) : new StartSample(3, processStart, clampDuration(uptime - processStart));
            // Example: process started at uptime 10000 and now is 12500, giving startUptime 10000
            // and processToUiMs 2500. If the start were 0, later than now, or 40000 ms earlier,
            // startUptime would be now and processToUiMs -1.
            startUptime = sample.uptime;
            processToUiMs = sample.durationMs;
        } else {
            processToUiMs = -1;
            startUptime = uptime;
        }
        Handler mainHandler = new Handler(Looper.getMainLooper());
        ControllerAdapter mainHandlerHolder = new ControllerAdapter(mainHandler);
        // deeplink needs a VIEW action with data, and launcher needs MAIN with the LAUNCHER
        // category; a null intent or anything else stays other.
        String entryType = "other";
        if (activityIntent != null) {
            String action = activityIntent.getAction();
            if ("android.intent.action.VIEW".equals(action) && activityIntent.getData() != null) {
                entryType = "deeplink";
            } else if ("android.intent.action.MAIN".equals(action) && activityIntent.hasCategory("android.intent.category.LAUNCHER")) {
                entryType = "launcher";
            }
        }
        return new StartupPerfTracker(launchType, entryType, startUptime, uptime, processToUiMs, new TimeSupplier(2), mainHandlerHolder);
    }

    /**
     * reporter and reportTask are replaced on every call, but visible is taken only from the first
     * call, so later calls cannot turn reporting on or off.
     */
    public final void attach(NativeBridge host, boolean jsThreadRequested) {
        this.reporter = host;
        this.reportTask = new MultiCallbackAdapter(this, 26);
        if (!this.attached) {
            this.visible = jsThreadRequested;
            this.attached = true;
        }
    }

    /**
     * Maps terminalReason to a stage. "download_package" or "root_key_x" give package_verify,
     * while "run_package_x" skips that rule. bridge_unavailable and media_root_refused give
     * bridge_init, policy_timeout keeps its name, and null or anything else gives js_boot.
     */
    public final void onFailed(String terminalReason) {
        SampleResult sampleClassifier;
        // compareAndSet runs first, so a call made before attach or while not visible still uses
        // up the flag and no later report can follow; onBackground and armTimeout work the same
        // way.
        if (this.reported.compareAndSet(false, true) && this.attached && this.visible) {
            // This only forces a null check on clock; the time itself comes straight from
            // SystemClock.uptimeMillis, here and in every mark method.
            this.clock.getClass();
            long elapsedMs = clampDuration(SystemClock.uptimeMillis() - this.startUptime);
            // A null result from sampleFastPath means nothing is sent, though the flag is already
            // spent.
            sampleClassifier = PerfConfigManager.instance.sampleFastPath(elapsedMs, BuildInfo.current, true);
            String str = "js_boot";
            if (sampleClassifier != null) {
                if (terminalReason != null) {
                    if (terminalReason.contains("package") && !terminalReason.startsWith("run_package") || terminalReason.startsWith("root_key")) {
                        str = "package_verify";
                    } else if ("bridge_unavailable".equals(terminalReason) || "media_root_refused".equals(terminalReason)) {
                        str = "bridge_init";
                    } else if ("policy_timeout".equals(terminalReason)) {
                        str = "policy_timeout";
                    }
                }
                // Passing -1 leaves interactive_ms out of the payload.
                JSONObject payload = buildPayload("failed", str, collectTimings(-1L), sampleClassifier);
                report(payload);
            }
        }
    }

    public final void onBackground() {
        SampleResult sampleClassifier;
        // A pending delayed report is flushed immediately instead of waiting for it
        DispatchRunnable5 pendingTimeoutRunnable = this.pendingTimeout;
        if (pendingTimeoutRunnable != null) {
            // Cleared before it is removed and run, so a second onBackground cannot run it again.
            // It returns afterwards because armTimeout already claimed the reported flag.
            this.pendingTimeout = null;
            ((Handler) this.mainHandlerHolder.value).removeCallbacks(pendingTimeoutRunnable);
            pendingTimeoutRunnable.run();
            return;
        }
        if (this.reported.compareAndSet(false, true) && this.attached && this.visible) {
            this.clock.getClass();
            long elapsedMs = clampDuration(SystemClock.uptimeMillis() - this.startUptime);
            sampleClassifier = PerfConfigManager.instance.sampleFastPath(elapsedMs, BuildInfo.current, false);
            if (sampleClassifier != null) {
                JSONObject payload = buildPayload("backgrounded", null, collectTimings(-1L), sampleClassifier);
                report(payload);
            }
        }
    }

    public final void markContentReady() {
        if (this.contentReadyAt < 0) {
            this.clock.getClass();
            this.contentReadyAt = SystemClock.uptimeMillis();
        }
    }

    /**
     * Time and source are tracked apart. The first call sets the time whatever its source. The
     * source comes from the first call that names cache, network, blocked or none. For example,
     * "disk" and then "cache" keeps the first call's time with source "cache".
     */
    public final void markFirstData(String source) {
        if (this.firstDataAt < 0) {
            this.clock.getClass();
            this.firstDataAt = SystemClock.uptimeMillis();
        }
        if (this.firstDataSource != null) {
            return;
        }
        this.firstDataSource = !"cache".equals(source) && !"network".equals(source) && !"blocked".equals(source) && !"none".equals(source) ? null : source;
    }

    /** The activity's first frame (MainActivityDrawListener); only the first call counts. */
    public final void markDrawn() {
        if (this.firstDrawAt < 0) {
            this.clock.getClass();
            this.firstDrawAt = SystemClock.uptimeMillis();
        }
    }

    public final void markHostInit() {
        if (this.hostInitAt < 0) {
            this.clock.getClass();
            this.hostInitAt = SystemClock.uptimeMillis();
        }
    }

    public final void markJsBootDone() {
        if (this.jsBootEndAt < 0) {
            this.clock.getClass();
            this.jsBootEndAt = SystemClock.uptimeMillis();
        }
    }

    public final void markJsBootStart() {
        if (this.jsBootStartAt < 0) {
            this.clock.getClass();
            this.jsBootStartAt = SystemClock.uptimeMillis();
        }
    }

    /**
     * cacheHit is overwritten on every call, while the end time keeps only the first one.
     */
    public final void markPkgVerifyDone(boolean cacheHit) {
        this.pkgCacheHit = cacheHit;
        if (this.pkgVerifyEndAt < 0) {
            this.clock.getClass();
            this.pkgVerifyEndAt = SystemClock.uptimeMillis();
        }
    }

    public final void markPkgVerifyStart() {
        if (this.pkgVerifyStartAt < 0) {
            this.clock.getClass();
            this.pkgVerifyStartAt = SystemClock.uptimeMillis();
        }
    }

    /**
     * fired is shared with the posted runnable. The runnable is also stored in pendingTimeout so
     * that onBackground can cancel it and run it early.
     */
    public final void armTimeout() {
        if (this.reported.compareAndSet(false, true) && this.attached && this.visible) {
            this.clock.getClass();
            this.timeoutStartAt = SystemClock.uptimeMillis();
            AtomicBoolean fired = new AtomicBoolean(false);
            DispatchRunnable5 timeoutRunnable = new DispatchRunnable5(9, this, fired);
            this.pendingTimeout = timeoutRunnable;
            ((Handler) this.mainHandlerHolder.value).postDelayed(timeoutRunnable, 3000);
        }
    }

    /**
     * Each later figure has the earlier one as its floor, so the chain never decreases. Example:
     * start 1000, processToUiMs 300, contentReadyAt 1200, firstDataAt 1150, interactive at 1500
     * give ttfd max(200,300)=300, contentReady max(150,300)=300 and interactive max(500,300)=500.
     * A stamp that is unset or earlier than startUptime gives -1.
     */
    public final StartupTimings collectTimings(long interactiveReadyUptime) {
        // An unknown (-1) process time turns into a floor of 0.
        long processToUiMs = Math.max(0L, this.processToUiMs);
        long ttfdMs = -1L;
        if (this.contentReadyAt >= this.startUptime) {
            ttfdMs = Math.max(clampDuration(this.contentReadyAt - this.startUptime), processToUiMs);
        }
        long contentReadyMs = -1L;
        if (this.firstDataAt >= this.startUptime) {
            long base = ttfdMs >= 0 ? ttfdMs : processToUiMs;
            contentReadyMs = Math.max(clampDuration(this.firstDataAt - this.startUptime), base);
        }
        long interactiveMs = -1L;
        if (interactiveReadyUptime >= 0) {
            long elapsed = clampDuration(interactiveReadyUptime - this.startUptime);
            long base2 = processToUiMs;
            if (contentReadyMs >= 0) {
                base2 = contentReadyMs;
            } else if (ttfdMs >= 0) {
                base2 = ttfdMs;
            }
            interactiveMs = Math.max(elapsed, base2);
        }
        return new StartupTimings(ttfdMs, contentReadyMs, interactiveMs);
    }

    /**
     * Optional keys are left out rather than sent as -1. Any JSONException makes this return null,
     * and report ignores a null payload.
     */
    public final JSONObject buildPayload(String outcome, String failStage, StartupTimings timing, SampleResult sample) {
        try {
            JSONObject payload = new JSONObject();
            payload.put("perf_schema_version", 1);
            payload.put("sample_stream", sample.raw);
            payload.put("sample_permille", sample.count);
            payload.put("launch_type", this.launchType);
            payload.put("entry_type", this.entryType);
            payload.put("outcome", outcome);
            payload.put("pkg_cache_hit", this.pkgCacheHit);
            if (this.processToUiMs >= 0) {
                payload.put("process_to_ui_ms", this.processToUiMs);
            }
            if (this.hostInitAt >= this.launchUptime) {
                payload.put("host_init_ms", clampDuration(this.hostInitAt - this.launchUptime));
            }
            // Requiring a start above 0 leaves out the unset -1 stamp, and the end must not be
            // earlier than the start; js_boot_ms below follows the same rule.
            if (this.pkgVerifyStartAt > 0 && this.pkgVerifyEndAt >= this.pkgVerifyStartAt) {
                payload.put("pkg_verify_ms", clampDuration(this.pkgVerifyEndAt - this.pkgVerifyStartAt));
            }
            if (this.jsBootStartAt > 0 && this.jsBootEndAt >= this.jsBootStartAt) {
                payload.put("js_boot_ms", clampDuration(this.jsBootEndAt - this.jsBootStartAt));
            }
            if (timing.ttfdMs >= 0) {
                payload.put("ttfd_ms", timing.ttfdMs);
            }
            if (timing.contentReadyMs >= 0) {
                payload.put("content_ready_ms", timing.contentReadyMs);
            }
            if (timing.interactiveMs >= 0) {
                payload.put("interactive_ms", timing.interactiveMs);
            }
            if (this.firstDataSource != null) {
                payload.put("first_data_source", this.firstDataSource);
            }
            if ("failed".equals(outcome) && failStage != null) {
                payload.put("fail_stage", failStage);
            }
            // The metrics are wrapped as args inside an app_perf_startup action, with an empty
            // extra object.
            JSONObject event = new JSONObject();
            event.put("action", "app_perf_startup");
            event.put("extra", new JSONObject());
            event.put("args", payload);
            return event;
        } catch (JSONException invalidPayload) {
            return null;
        }
    }

    /**
     * Nothing is sent before attach, because reportTask is still null, nor for a null payload or a
     * null or disposed host. The host is read from the tracker that reportTask holds as its
     * target.
     */
    public final void report(JSONObject payload) {
        MultiCallbackAdapter task = this.reportTask;
        if (payload != null && task != null) {
            StartupPerfTracker tracker = (StartupPerfTracker) task.target;
            NativeBridge host = tracker.reporter;
            if (host != null && !host.isDisposed()) {
                host.sendAnalytics(payload);
            }
        }
    }
}
