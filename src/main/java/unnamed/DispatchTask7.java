/*
 * Runnable that carries a target, a long argument and an integer kind, and on run() performs one
 * deferred check or call chosen by kind. Kinds 2 to 5 are watchdog or timeout tasks: the long is a
 * generation, token or load sequence captured when the task was scheduled, and the task acts only
 * if the target still holds that same value, so a task posted for an earlier attempt does nothing.
 * Kinds 8 to 10 and the default pass the long straight to a single method on the target.
 */
package unnamed;

import android.app.Activity;
import android.content.Context;
import android.util.Log;
import android.view.Window;

import kotlin.jvm.functions.Function2;

public final class DispatchTask7 implements Runnable {
    public final Object target;
    public final int kind;
    public final long argument;

    @Override
    public final void run() {
        switch (this.kind) {
            case 2:
                FrameMetricsCollector frameMetricsCollector = (FrameMetricsCollector) this.target;
                long generation = this.argument;
                // Registers a frame metrics listener only when collection is active and not
                // paused, the generation matches the one captured at scheduling, and no listener
                // is registered yet; the last check stops a second registration if this runs
                // twice. The activity is held weakly, so a collected or destroyed activity ends
                // the task silently.
                if (!frameMetricsCollector.paused && frameMetricsCollector.collecting && generation == frameMetricsCollector.generation && frameMetricsCollector.frameListener == null) {
                    Activity activity = (Activity) frameMetricsCollector.activityRef.get();
                    if (activity != null && !activity.isDestroyed()) {
                        Window window = activity.getWindow();
                        if (window != null) {
                            FrameMetricsListener frameMetricsListener = new FrameMetricsListener(frameMetricsCollector, generation);
                            try {
                                // Per the Android API, frame metrics callbacks are delivered on
                                // the collector's work handler.
                                window.addOnFrameMetricsAvailableListener(frameMetricsListener, frameMetricsCollector.workHandler);
                                // frameListener is set only after registration succeeds; a
                                // RuntimeException leaves it null.
                                frameMetricsCollector.frameListener = frameMetricsListener;
                                return;
                            } catch (RuntimeException unused2) {
                                return;
                            }
                        }
                        return;
                    }
                    return;
                }
                return;
            case 3:
                Context context = (Context) this.target;
                long token = this.argument;
                NshAdsManager nshAdsManager = NshAdsManager.INSTANCE;
                boolean currentAttempt;
                // The state, context and token are read together under initLock so the check sees
                // one consistent snapshot; the follow-up calls run outside the lock.
                synchronized (NshAdsManager.initLock) {
                    // Example: if init was restarted with a new token after this watchdog was
                    // posted, initToken differs and the watchdog does nothing.
                    currentAttempt = NshAdsManager.initState == InitState.INITIALIZING && NshAdsManager.appContext == context && NshAdsManager.initToken == token;
                }
                if (currentAttempt) {
                    // The watchdog fired while still INITIALIZING. If the SDK reports ready
                    // anyway, the attempt is finished as a success; otherwise it is finished as a
                    // failure.
                    if (NshAdsManager.isSdkInitialized()) {
                        Log.i("NshAds", "sdk_init_watchdog_recovered_ready");
                        NshAdsManager.onInitFinished(context, token, true);
                        return;
                    }
                    Log.w("NshAds", "sdk_init_watchdog_timeout");
                    NshAdsManager.onInitFinished(context, token, false);
                    return;
                }
                return;
            case 4:
                RewardVideoLoader rewardVideoLoader = (RewardVideoLoader) this.target;
                long loadSeq = this.argument;
                // The timeout reference is cleared whether or not the checks below pass.
                rewardVideoLoader.timeoutRunnable = null;
                AdInstance loadTracker = rewardVideoLoader.tracker;
                // Acts only while load loadSeq is still showing and fail() returns non-zero. The ad is
                // then torn down, the listener gets code -9 once, and the listener is cleared.
                if (loadTracker.isShowing(loadSeq) && loadTracker.getState() == AdState.SHOWING && loadTracker.fail(loadSeq, "广告展示失败", false) != 0) {
                    Log.w("NshAds", "sdk_show_start_timeout");
                    rewardVideoLoader.cancelTimeout();
                    rewardVideoLoader.cancelMonitor();
                    rewardVideoLoader.destroyAd();
                    RewardAdSession adSession2 = rewardVideoLoader.listener;
                    if (adSession2 != null) {
                        adSession2.reportError(-9, "show", "广告展示失败");
                    }
                    rewardVideoLoader.listener = null;
                    return;
                }
                return;
            case 5:
                AdLoader2 adLoader2 = (AdLoader2) this.target;
                long adLoadSeq = this.argument;
                // Same show-start timeout as the reward video case, but teardown goes through
                // cancelTimer and runAndRelease, and code -9 goes to a two-argument function
                // instead of a session. Unlike that case, the error listener is kept afterwards.
                adLoader2.timeoutTask = null;
                AdInstance loadTracker2 = adLoader2.tracker;
                if (loadTracker2.isShowing(adLoadSeq) && loadTracker2.getState() == AdState.SHOWING && loadTracker2.fail(adLoadSeq, "广告展示失败", false) != 0) {
                    Log.w("NshAds", "sdk_show_start_timeout");
                    adLoader2.cancelTimeout();
                    adLoader2.cancelTimer();
                    adLoader2.runAndRelease();
                    Function2 function2 = adLoader2.errorListener;
                    if (function2 != null) {
                        function2.invoke(-9, "广告展示失败");
                        return;
                    }
                    return;
                }
                return;
            // Kinds 8 to 10 forward the stored long unchanged to one method on the target.
            case 8:
                ((com.tapsdk.tapad.internal.platform.DeviceInfoProvider) this.target).requestLocation(this.argument);
                return;
            case 9:
                ((com.tapsdk.tapad.internal.oaid.OaidAggregator) this.target).refreshOaidCache(this.argument);
                return;
            case 10:
                ((com.tapsdk.tapad.internal.ionia.IoniaManager) this.target).onScheduledTick(this.argument);
                return;
            // Kinds 0, 1, 6, 7 and any other unlisted value land here, so target must be an
            // adapter init coordinator for them.
            default:
                ((com.tapsdk.tapad.group.config.AdapterInitCoordinator) this.target).clearIfCurrent(this.argument);
                return;
        }
    }

    /**
     * The parameters come in the order target, argument, kind, while run() dispatches on kind.
     */
    public DispatchTask7(Object target, long argument, int kind) {
        this.kind = kind;
        this.target = target;
        this.argument = argument;
    }
}
