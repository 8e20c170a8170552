/*
 * Runs one ad load on the main thread and settles its result. buildRequest turns the space id and
 * config into a request, and runOnMain moves work onto the main thread. The shared AdInstance
 * tracker decides, for each load sequence number, whether a success or failure still counts. Each
 * settle path (deliverResult, onLoadFailed, failThen) first takes the onLoaded/onFailed callbacks
 * out of their fields. It then cancels the timeout runnable, the pending task and the timer, runs
 * onTimeout and hides loadLock. Only after that does it invoke any callbacks.
 */
package unnamed;

import kotlin.text.StringsKt;

import kotlin.jvm.internal.Intrinsics;
import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.util.Log;

import com.tapsdk.tapad.group.DirichletAdRequest;
import kotlin.jvm.functions.Function2;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.functions.Function3;

public final class AdLoader2 {
    public final Activity activity;
    public final AdData config;
    public final Long spaceId;
    public final String trackId;
    public final long timeoutMs;
    public final Function3 listener;
    public final Function0 onStart;
    public final Function0 onReady;
    public final Function0 onTimeout;
    public final boolean retryEnabled;
    public final boolean cancelable;
    public final Handler mainHandler;
    public final ForegroundAdTracker loadLock;
    public final AdInstance tracker;
    public final LoadTimeoutRunnable timeoutRunnable;
    public Function0 ownerCallback;
    public Function0 pendingAction;
    public Function2 errorListener;
    public Function2 onLoaded;
    public Function2 onFailed;
    public long requestStartTime;
    public long sdkReadyTime;
    public long pendingTimeoutId;
    public DispatchTask7 timeoutTask;
    public boolean finished;

    public AdLoader2(Activity activity, AdData config, Long spaceId, String trackId, AdOwnerCheck owner, long timeoutMs, Function3 listener, Function0 onStart, Function0 onReady, Function0 onTimeout, int defaultMask) {
        // A clear bit turns an option on. defaultMask 0x400 gives retryEnabled false and
        // cancelable true; a mask of 0 leaves both true.
        boolean retryEnabled = (defaultMask & 0x400) == 0;
        boolean cancelable = (defaultMask & 0x800) == 0;
        this.activity = activity;
        this.config = config;
        this.spaceId = spaceId;
        this.trackId = trackId;
        this.timeoutMs = timeoutMs;
        this.listener = listener;
        this.onStart = onStart;
        this.onReady = onReady;
        this.onTimeout = onTimeout;
        this.retryEnabled = retryEnabled;
        this.cancelable = cancelable;
        // Bound to the main looper, so the timeout runnable and pending task are queued on, and
        // removed from, the main thread.
        this.mainHandler = new Handler(Looper.getMainLooper());
        Object obj = ForegroundAdTracker.activeCounts;
        Context applicationContext = activity.getApplicationContext();
        this.loadLock = new ForegroundAdTracker(applicationContext, config);
        InstantGameAdProvider trackerHook = new InstantGameAdProvider(28);
        this.tracker = new AdInstance(trackerHook, owner, timeoutMs);
        this.timeoutRunnable = new LoadTimeoutRunnable(this, 25);
    }

    /**
     * "consent" gives -3. "missing", "released" or any "missing:" prefix such as "missing:banner"
     * gives -2. Every other string gives -7.
     */
    public static int code(String reason) {
        if (reason.equals("consent")) {
            return -3;
        }
        if (StringsKt.startsWith(reason, "missing:", false) || reason.equals("missing") || reason.equals("released")) {
            return -2;
        }
        return -7;
    }

    /**
     * Uses the same reason cases as code(). For a "missing:" prefix, the text after the prefix
     * goes inside the parentheses, so "missing:banner" gives the not-configured message followed
     * by "(banner)". Any unknown reason gets the generic SDK message.
     */
    public static String errorMessageOf(String reason) {
        if (reason.equals("consent")) {
            return "广告未获隐私同意";
        }
        if (StringsKt.startsWith(reason, "missing:", false)) {
            return MiscUtils.concatTriple("广告未配置(", StringsKt.substringAfter(reason, "missing:", reason), ")");
        } else if (reason.equals("missing")) {
            return "广告未配置";
        } else {
            if (reason.equals("released")) {
                return "广告模块已停止";
            }
            return "广告 SDK 初始化失败";
        }
    }

    public static void postLoadResult(AdLoader2 adLoader, Integer code, long loadSeq) {
        LazyValueFactory resultHook = new LazyValueFactory(14);
        // runOnMain runs the task inline when already on the main thread and posts it otherwise.
        adLoader.runOnMain(new AdShowTask(adLoader, loadSeq, resultHook, code, 1));
    }

    public final void cancelTimeout() {
        this.mainHandler.removeCallbacks(this.timeoutRunnable);
    }

    /**
     * A loadSeq of 0 is ignored. Both callbacks are cleared from their fields before anything
     * runs, so a repeated call finds them null. onLoaded fires only when takeAnswer accepts this
     * sequence. onFailed fires whenever it was set, with the same code and message.
     */
    public final void deliverResult(int code, long loadSeq, String message) {
        if (loadSeq != 0) {
            Function2 loaded = this.onLoaded;
            this.onLoaded = null;
            Function2 failed = this.onFailed;
            this.onFailed = null;
            boolean success = this.tracker.takeAnswer(loadSeq);
            // Cleanup runs before the callbacks, so they see no queued timeout, task or timer, and
            // the load lock already hidden.
            cancelTimeout();
            cancelPendingTask();
            cancelTimer();
            runAndRelease();
            if (success && loaded != null) {
                loaded.invoke(Integer.valueOf(code), message);
            }
            if (failed != null) {
                failed.invoke(Integer.valueOf(code), message);
            }
        }
    }

    public final void cancelPendingTask() {
        DispatchTask7 task = this.timeoutTask;
        if (task != null) {
            this.mainHandler.removeCallbacks(task);
        }
        // The field is cleared even when no task was queued.
        this.timeoutTask = null;
    }

    /**
     * errorListener, if set, hears the error before block does.
     */
    public final void notifyErrorThen(Function2 block, int code, String msg) {
        Function2 errorListener = this.errorListener;
        if (errorListener != null) {
            errorListener.invoke(Integer.valueOf(code), msg);
        }
        block.invoke(Integer.valueOf(code), msg);
    }

    /**
     * Acts only while the tracker still reports loadSeq as showing. onLoaded is taken out of its
     * field before fail() is asked, so it ends up cleared even when fail() returns 0 and nothing
     * else happens. On a non-zero result, the timing is logged with ok=false and cleanup runs.
     * errorListener, onLoaded and onFailed are then invoked in that order.
     */
    public final void onLoadFailed(int code, long loadSeq, String msg) {
        AdInstance tracker = this.tracker;
        if (tracker.isShowing(loadSeq)) {
            cancelTimeout();
            Function2 loaded = this.onLoaded;
            this.onLoaded = null;
            if (tracker.fail(loadSeq, msg, false) != 0) {
                logLoadDone(code, false);
                Function2 failed = this.onFailed;
                this.onFailed = null;
                cancelPendingTask();
                cancelTimer();
                runAndRelease();
                Function2 errorListener = this.errorListener;
                if (errorListener != null) {
                    errorListener.invoke(Integer.valueOf(code), msg);
                }
                if (loaded != null) {
                    loaded.invoke(Integer.valueOf(code), msg);
                }
                if (failed != null) {
                    failed.invoke(Integer.valueOf(code), msg);
                }
            }
        }
    }

    /**
     * Works like onLoadFailed, except that when loadSeq is no longer showing the given block still
     * runs with the code and message. When it is showing, no timing is logged and onFailed stays
     * in place. block runs after errorListener and before onLoaded.
     */
    public final void failThen(int code, String msg, long loadSeq, Function2 block) {
        AdInstance tracker = this.tracker;
        if (!tracker.isShowing(loadSeq)) {
            block.invoke(Integer.valueOf(code), msg);
            return;
        }
        cancelTimeout();
        Function2 loaded = this.onLoaded;
        this.onLoaded = null;
        if (tracker.fail(loadSeq, msg, false) != 0) {
            cancelPendingTask();
            cancelTimer();
            runAndRelease();
            Function2 errorListener = this.errorListener;
            if (errorListener != null) {
                errorListener.invoke(Integer.valueOf(code), msg);
            }
            block.invoke(Integer.valueOf(code), msg);
            if (loaded != null) {
                loaded.invoke(Integer.valueOf(code), msg);
            }
        }
    }

    public final void logLoadDone(int code, boolean ok) {
        long startTime = this.requestStartTime;
        long sdkLoadMs = 0L;
        // A start time of 0 or less means no load was timed, so nothing is logged.
        if (startTime <= 0L) {
            return;
        }
        long elapsedRealtime = SystemClock.elapsedRealtime();
        long start = this.requestStartTime;
        // Example: start 1000, sdkReadyTime 1300 and now 1800 give total 800, init wait 300 and
        // SDK load 500. Without a ready time, the init wait equals the total and SDK load stays 0.
        // Negative spans are clamped to 0.
        long totalMs = elapsedRealtime - start;
        if (totalMs < 0L) {
            totalMs = 0L;
        }
        long readyTime = this.sdkReadyTime;
        long initWaitMs;
        if (readyTime > 0L) {
            initWaitMs = readyTime - start;
            if (initWaitMs < 0L) {
                initWaitMs = 0L;
            }
        } else {
            initWaitMs = totalMs;
        }
        if (readyTime > 0L) {
            long sinceReady = elapsedRealtime - readyTime;
            if (sinceReady >= 0L) {
                sdkLoadMs = sinceReady;
            }
        }
        NshAdsManager provider = NshAdsManager.INSTANCE;
        // oaid_ready is true when the manager's OAID string is non-empty.
        boolean oaidReady = NshAdsManager.getOaid().length() > 0;
        StringBuilder builder = new StringBuilder("std_load_done:ok=");
        builder.append(ok);
        builder.append(" code=");
        builder.append(code);
        builder.append(" total_ms=");
        builder.append(totalMs);
        MiscUtils.appendLongPair(builder, " init_wait_ms=", initWaitMs, " sdk_load_ms=");
        Log.i("NshAds", builder.append(sdkLoadMs).append(" oaid_ready=").append(oaidReady).toString());
    }

    /**
     * Runs block synchronously on the main looper; from any other thread it posts block, which
     * then runs later in queue order.
     */
    public final void runOnMain(Function0 block) {
        if (Intrinsics.areEqual(Looper.myLooper(), Looper.getMainLooper())) {
            block.invoke();
            return;
        }
        this.mainHandler.post(new InvokeRunnable(10, block));
    }

    public final void runAndRelease() {
        ForegroundAdTracker holder = this.loadLock;
        try {
            // hide() sits in finally, so the lock is released even if onTimeout throws.
            this.onTimeout.invoke();
        } finally {
            holder.hide();
        }
    }

    public final DirichletAdRequest buildRequest() {
        DirichletAdRequest.Builder builder = new DirichletAdRequest.Builder();
        Long l = this.spaceId;
        // spaceId is required, and a null value throws IllegalArgumentException. minaId is added
        // only when positive, so 0 or a negative value leaves it unset.
        if (l != null) {
            DirichletAdRequest.Builder withSpaceId = builder.withSpaceId(l.longValue());
            long minaId = this.config.minaId;
            if (minaId > 0L) {
                withSpaceId.withMinaId(minaId);
            }
            DirichletAdRequest build = withSpaceId.build();
            return build;
        }
        throw new IllegalArgumentException("Required value was null.");
    }

    public final void load(boolean show, Function2 onDone) {
        // The work goes through runOnMain, so this may be called from any thread.
        runOnMain(new RewardAdShowTask(this, onDone, show, 1));
    }

    public final void cancelTimer() {
        long timeoutId = this.pendingTimeoutId;
        // 0 means no timer is pending. The id is reset to 0 after cancelling, so a second call
        // does nothing.
        if (timeoutId == 0L) {
            return;
        }
        TimerUtil.cancel(timeoutId);
        this.pendingTimeoutId = 0L;
    }
}
