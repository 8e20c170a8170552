/*
 * Loads and shows a reward video ad for one activity and tears it down per request. An AdInstance
 * tracker decides whether a request id is still current. Load failures, show failures, timeouts
 * and release each detach the pending answer, cancel the timeout runnable, delayed task and
 * monitor, destroy the ad and hide the foreground tracker, then notify callers. Timers run on a
 * main-looper handler, and loadStartTime and readyTime feed the timing log. Status strings map to
 * codes and messages through the two static mappers.
 */
package unnamed;

import kotlin.text.StringsKt;

import kotlin.Result;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.util.Log;

import com.tapsdk.tapad.group.DirichletAdRequest;
import com.tapsdk.tapad.group.ads.DirichletRewardVideoAd;
import kotlin.jvm.functions.Function2;
import kotlin.jvm.functions.Function0;
import kotlin.ResultKt;

public final class RewardVideoLoader implements AdSlot2 {
    public final Activity activity;
    public final AdInstance tracker;
    public final AdData params;
    public final ForegroundAdTracker oaidHelper;
    public final String trackId;
    public final long spaceId;
    public final long timeoutMs;
    /**
     * Zero means no monitor is scheduled; cancelMonitor checks this value and resets it.
     */
    public long timeoutHandle;
    public boolean destroyed;
    /**
     * These hold elapsedRealtime timestamps. A value of zero or below means unset, which changes
     * how reportLoadDone computes its fields.
     */
    public long loadStartTime;
    public long readyTime;
    public final Handler handler;
    public final LoadTimeoutRunnable timeoutAction;
    /**
     * One-shot answer: each path that uses it nulls the field before invoking it, so later paths
     * find nothing to call.
     */
    public RewardVideoAnswer pendingCallback;
    public DispatchTask7 timeoutRunnable;
    public Function2 errorCallback;
    public DirichletRewardVideoAd rewardAd;
    public RewardAdSession listener;

    public RewardVideoLoader(Activity activity, AdData adData, long spaceId, String trackId, AdOwnerCheck owner, long timeoutMs) {
        Checks.checkParameter(trackId, "trackId");
        Checks.checkParameter(owner, "owner");
        this.activity = activity;
        this.params = adData;
        this.spaceId = spaceId;
        this.trackId = trackId;
        this.timeoutMs = timeoutMs;
        // Bound to the main looper, so the timeout runnable, the delayed task and runOnMain posts
        // all run on the UI thread.
        this.handler = new Handler(Looper.getMainLooper());
        ControllerAdapter controllerAdapter = new ControllerAdapter(this);
        this.tracker = new AdInstance(controllerAdapter, owner, this.timeoutMs);
        // Reading the static field makes sure the tracker class is initialised first.
        Object obj = ForegroundAdTracker.activeCounts;
        Context applicationContext = activity.getApplicationContext();
        Checks.checkValue(applicationContext, "getApplicationContext(...)");
        this.oaidHelper = new ForegroundAdTracker(applicationContext, adData);
        // This is the runnable that cancelTimeout removes from the handler.
        this.timeoutAction = new LoadTimeoutRunnable(this, 24);
    }

    /**
     * Releases the request only when params are not valid, returning true in that case. With valid
     * params nothing changes and false is returned.
     */
    public final boolean dismissIfAllowed(long requestId) {
        if (this.params.isValid()) {
            return false;
        }
        release(requestId);
        return true;
    }

    public final void cancelTimeout() {
        this.handler.removeCallbacks(this.timeoutAction);
    }

    /**
     * Timeout path with code -6. Both callbacks are captured and cleared before release, because
     * release also nulls them. The answer is invoked only when release returns true, while the
     * error callback runs either way, including when the answer throws, after which the exception
     * is rethrown.
     */
    public final void onTimeout(long requestId, String message) {
        RewardVideoAnswer callback;
        cancelTimeout();
        int code = -6;
        RewardVideoAnswer current = this.pendingCallback;
        if (current == null) {
            callback = null;
        } else {
            this.pendingCallback = null;
            callback = current;
        }
        Function2 onError = this.errorCallback;
        this.errorCallback = null;
        if (release(requestId) && callback != null) {
            try {
                callback.invoke(Integer.valueOf(code), message);
            } catch (Throwable th) {
                if (onError != null) {
                    onError.invoke(Integer.valueOf(code), message);
                }
                throw th;
            }
        }
        if (onError != null) {
            onError.invoke(Integer.valueOf(code), message);
        }
    }

    public final void cancelDelayedTask() {
        DispatchTask7 delayedTask = this.timeoutRunnable;
        if (delayedTask != null) {
            this.handler.removeCallbacks(delayedTask);
        }
        this.timeoutRunnable = null;
    }

    /**
     * Errors from the ad's destroy are caught and discarded, so the field is still cleared and the
     * foreground tracker still hidden.
     */
    public final void destroyAd() {
        try {
            DirichletRewardVideoAd ad = this.rewardAd;
            if (ad != null) {
                ad.destroy();
            }
        } catch (Throwable th) {
            ResultKt.createFailure(th);
        }
        this.rewardAd = null;
        this.oaidHelper.hide();
    }

    /**
     * Ignored unless requestId is the tracker's current showing request. Teardown and notification
     * happen only when fail returns nonzero: timing is logged, and the session gets a load-stage
     * error. Then the answer and the error callback run in that order, and the error callback
     * still runs if the answer throws.
     */
    public final void onLoadFailed(int code, long requestId, String message) {
        AdInstance adInstance = this.tracker;
        if (!adInstance.isShowing(requestId)) {
            return;
        }
        cancelTimeout();
        RewardVideoAnswer callback5 = this.pendingCallback;
        if (callback5 == null) {
            callback5 = null;
        } else {
            this.pendingCallback = null;
        }
        int fail = adInstance.fail(requestId, message, false);
        if (fail != 0) {
            reportLoadDone(code, false);
            Function2 onError = this.errorCallback;
            this.errorCallback = null;
            cancelTimeout();
            cancelDelayedTask();
            cancelMonitor();
            destroyAd();
            RewardAdSession adSession2 = this.listener;
            if (adSession2 != null) {
                adSession2.reportError(code, "load", message);
            }
            this.listener = null;
            if (callback5 != null) {
                try {
                    callback5.invoke(Integer.valueOf(code), message);
                } catch (Throwable th) {
                    if (onError != null) {
                        onError.invoke(Integer.valueOf(code), message);
                    }
                    throw th;
                }
            }
            if (onError != null) {
                onError.invoke(Integer.valueOf(code), message);
            }
        }
    }

    /**
     * Show-failure path. A request that is no longer current gets function2 called at once with
     * the given code and message. Otherwise it tears down like a load failure, but without the
     * timing log and without touching errorCallback. It then reports a show-stage error and calls
     * function2 before the pending answer.
     */
    public final void showAd(int code, String message, long requestId, Function2 function2) {
        AdInstance adInstance = this.tracker;
        if (!adInstance.isShowing(requestId)) {
            function2.invoke(Integer.valueOf(code), message);
            return;
        }
        cancelTimeout();
        RewardVideoAnswer callback5 = this.pendingCallback;
        if (callback5 == null) {
            callback5 = null;
        } else {
            this.pendingCallback = null;
        }
        int fail = adInstance.fail(requestId, message, false);
        if (fail != 0) {
            cancelTimeout();
            cancelDelayedTask();
            cancelMonitor();
            destroyAd();
            RewardAdSession adSession2 = this.listener;
            if (adSession2 != null) {
                adSession2.reportError(code, "show", message);
            }
            this.listener = null;
            function2.invoke(Integer.valueOf(code), message);
            if (callback5 != null) {
                callback5.invoke(Integer.valueOf(code), message);
            }
        }
    }

    public final void cancelMonitor() {
        long handle = this.timeoutHandle;
        if (handle == 0) {
            return;
        }
        TimerUtil.cancel(handle);
        this.timeoutHandle = 0L;
    }

    /**
     * Logs load timing only once loadStartTime is set. Example: start 1000, ready 1300 and now
     * 2000 give total 1000, init wait 300 and SDK load 700. Without a ready time, init wait equals
     * total and SDK load stays 0. Negative spans become 0.
     */
    public final void reportLoadDone(int code, boolean ok) {
        long sdkLoadMs = 0L;
        if (this.loadStartTime <= 0) {
            return;
        }
        long elapsedRealtime = SystemClock.elapsedRealtime();
        long startTime = this.loadStartTime;
        long totalMs = elapsedRealtime - startTime;
        if (totalMs < 0) {
            totalMs = 0;
        }
        long readyTime = this.readyTime;
        long initWaitMs;
        if (readyTime > 0) {
            initWaitMs = readyTime - startTime;
            if (initWaitMs < 0) {
                initWaitMs = 0;
            }
        } else {
            initWaitMs = totalMs;
        }
        if (readyTime > 0) {
            long sinceReady = elapsedRealtime - readyTime;
            if (sinceReady >= 0) {
                sdkLoadMs = sinceReady;
            }
        }
        NshAdsManager nshAdsManager = NshAdsManager.INSTANCE;
        // OAID counts as ready when the manager holds a non-empty value.
        boolean oaidReady = NshAdsManager.getOaid().length() > 0;
        Log.i("NshAds", "reward_load_done:ok=" + ok + " code=" + code + " total_ms=" + totalMs + " init_wait_ms=" + initWaitMs + " sdk_load_ms=" + sdkLoadMs + " oaid_ready=" + oaidReady);
    }

    /**
     * Runs inline when already on the main thread; otherwise it posts to the main-looper handler,
     * so the function runs later.
     */
    public final void runOnMain(Function0 noArgFunction) {
        if (Checks.areEqual(Looper.myLooper(), Looper.getMainLooper())) {
            noArgFunction.invoke();
        } else {
            this.handler.post(new InvokeRunnable(9, noArgFunction));
        }
    }

    public final DirichletAdRequest buildRequest() {
        // Every request asks for one unit of a fixed reward name and carries trackId as its first
        // extra value.
        DirichletAdRequest.Builder builder = new DirichletAdRequest.Builder().withSpaceId(this.spaceId).withRewardName("reward").withRewardAmount(1).withExtra1(this.trackId);
        NshAdsManager nshAdsManager = NshAdsManager.INSTANCE;
        boolean userIdEnabled = NshAdsManager.isUserIdEnabled();
        String userId = "";
        // A user id is looked up only when the manager enables it. A missing provider, a null
        // result or a thrown exception all fall back to UserInfo.EMPTY.
        if (userIdEnabled) {
            Object info;
            try {
                Function0 provider = NshAdsManager.userInfoProvider;
                if (provider != null) {
                    info = (UserInfo) provider.invoke();
                    if (info == null) {
                        info = UserInfo.EMPTY;
                    }
                } else {
                    info = UserInfo.EMPTY;
                }
            } catch (Throwable th) {
                info = ResultKt.createFailure(th);
            }
            UserInfo empty = UserInfo.EMPTY;
            String candidate = StringUtils.trim(((UserInfo) (info instanceof Result.Failure ? empty : info)).userId).toString();
            if (candidate == null) {
                candidate = "";
            }
            // Placeholder ids and overly long values are not sent.
            if (candidate.length() != 0 && !candidate.equals("0") && !candidate.equals("-1") && candidate.length() <= 64) {
                userId = candidate;
            }
        }
        if (userId.length() > 0) {
            builder.withUserId(userId);
        }
        // minaId is attached only when positive.
        long minaId = this.params.minaId;
        if (minaId > 0L) {
            builder.withMinaId(minaId);
        }
        DirichletAdRequest build = builder.build();
        Checks.checkValue(build, "build(...)");
        return build;
    }

    public static void logShowError(Integer num) {
        Log.w("NshAds", "sdk_show_error:code=" + num);
    }

    /**
     * Clears callbacks, timers, session and ad whatever the tracker reports. It returns the
     * tracker's result, which onTimeout uses to decide whether to call the answer.
     */
    public final boolean release(long requestId) {
        boolean release = this.tracker.release(requestId);
        this.pendingCallback = null;
        this.errorCallback = null;
        cancelTimeout();
        cancelDelayedTask();
        cancelMonitor();
        this.listener = null;
        destroyAd();
        return release;
    }

    /**
     * "consent" gives -3. "missing", "released" or any "missing:" prefix give -2. Anything else
     * gives -7.
     */
    public static int mapErrorCode(String str) {
        if (str.equals("consent")) {
            return -3;
        }
        if (StringsKt.startsWith(str, "missing:", false) || str.equals("missing") || str.equals("released")) {
            return -2;
        }
        return -7;
    }

    /**
     * Builds the message matching mapErrorCode's branches. For "missing:banner", the text after
     * the prefix, banner, is placed in parentheses.
     */
    public static String mapErrorMessage(String str) {
        if (str.equals("consent")) {
            return "广告未获隐私同意";
        }
        if (StringsKt.startsWith(str, "missing:", false)) {
            return MiscUtils.concatThree("广告未配置(", StringUtils.removePrefix(str, "missing:"), ")");
        }
        if (str.equals("missing")) {
            return "广告未配置";
        }
        if (str.equals("released")) {
            return "广告模块已停止";
        }
        return "广告 SDK 初始化失败";
    }
}
