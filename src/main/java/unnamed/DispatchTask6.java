/*
 * Runs one of several unrelated actions, chosen by the type code fixed at construction, casting
 * the stored target to the class that code expects. Type 5 answers a Function1 listener about ad
 * readiness by reading or advancing NshAdsManager's init state under initLock: it adopts an SDK
 * that is already initialized, or starts or retries DirichletSdk.init with a 40-second timeout.
 * Other types destroy ad objects while swallowing errors, run a call, Runnable or Callable, record
 * the game view's owner for a later resume, or apply a pause, resume, expire or stop command to
 * the game container and return a result bundle.
 */
package unnamed;

import kotlin.jvm.internal.Ref;

import kotlin.jvm.internal.Intrinsics;
import android.app.Activity;
import android.app.ActivityManager;
import android.content.Context;
import android.os.Build;
import android.os.Handler;
import android.os.SystemClock;
import android.util.Log;
import android.view.View;

import com.tapsdk.tapad.group.DirichletAdNative.CommonListener;
import com.tapsdk.tapad.group.DirichletSdk;
import com.tapsdk.tapad.group.ads.DirichletBannerAd;
import com.tapsdk.tapad.group.ads.DirichletExpressFeedAd;
import com.tapsdk.tapad.group.ads.DirichletInterstitialAd;
import com.taptap.game.launcher.mode.LoaderProviderImpl;
import com.taptap.instantgame.capability.dependency.page.IGamePageHost;
import com.taptap.lite.MainActivity;
import com.u3d.webglhost.Host;
import com.u3d.webglhost.runtime.TJGameHandle;
import com.u3d.webglhost.runtime.event.HostState;

import java.io.Closeable;
import java.io.IOException;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.CancellationException;
import kotlin.Unit;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Intrinsics;
import kotlin.Lazy;
import kotlinx.coroutines.Dispatchers;
import kotlinx.coroutines.Job;
import kotlin.ResultKt;
import kotlin.text.StringsKt;

public final class DispatchTask6 implements Function0 {
    /**
     * Cast inside invoke to the class the type code expects; a target of another class makes
     * invoke throw ClassCastException.
     */
    public final Object target;
    /**
     * Selects the branch in invoke; never changes after construction.
     */
    public final int type;

    public DispatchTask6(CommonListener listener, Object target, int type) {
        this.type = type;
        this.target = target;
    }

    /**
     * Returns Unit.INSTANCE for side-effect branches and a computed value for types 11, 15, 20,
     * 21, 22, 23 and 26; exceptions from casts and from unguarded calls reach the caller.
     */
    @Override
    public final Object invoke() {
        // Any type outside the cases below is not one this task was built for.
        switch (this.type) {
            // The listener always gets exactly one answer from this call path: FALSE or TRUE now,
            // or, once queued, whatever init later reports.
            case 5: {
                Function1 applicationListener = (Function1) this.target;
                NshAdsManager nshAdsManager = NshAdsManager.INSTANCE;
                // A non-null not-ready reason answers FALSE before initLock is taken or any init
                // state is touched.
                if (NshAdsManager.getNotReadyReason() != null) {
                    applicationListener.invoke(Boolean.FALSE);
                    return Unit.INSTANCE;
                }
                Object initLock = NshAdsManager.initLock;
                Context context;
                // State and context are read together under the lock so the READY check and the
                // context come from one consistent snapshot.
                synchronized (initLock) {
                    context = NshAdsManager.initState == InitState.READY ? NshAdsManager.appContext : null;
                }
                // Already ready: fetch the OAID and preload adapters before answering TRUE.
                if (context != null) {
                    nshAdsManager.fetchOaid();
                    NshAdsManager.preloadAdapters(context);
                    applicationListener.invoke(Boolean.TRUE);
                    return Unit.INSTANCE;
                }
                // Stays 0 unless this call starts a new init attempt below.
                long token = 0L;
                if (NshAdsManager.isSdkInitialized()) {
                    // The SDK finished initializing without reporting back: adopt the ready state
                    List<ActionHolder> listKt = Collections.emptyList();
                    Context context3 = null;
                    // Recovery happens only when appContext is set; it cancels the pending
                    // timeout, resets the retry bookkeeping and takes over every queued init
                    // callback.
                    synchronized (initLock) {
                        Context context4 = NshAdsManager.appContext;
                        if (context4 != null) {
                            DispatchTask7 timeoutTask = NshAdsManager.initTimeoutTask;
                            if (timeoutTask != null) {
                                NshAdsManager.mainHandler.removeCallbacks(timeoutTask);
                            }
                            NshAdsManager.initTimeoutTask = null;
                            NshAdsManager.initState = InitState.READY;
                            NshAdsManager.initRetryCount = 0;
                            NshAdsManager.retryAtMillis = 0L;
                            List<ActionHolder> pendingInitCallbacks = NshAdsManager.pendingInitCallbacks;
                            // The queue is copied and cleared under the lock so the callbacks can
                            // be invoked after it is released.
                            listKt = new ArrayList<>(pendingInitCallbacks);
                            pendingInitCallbacks.clear();
                            Iterator<ActionHolder> it = listKt.iterator();
                            while (it.hasNext()) {
                                Runnable pendingAction = it.next().pendingAction;
                                if (pendingAction != null) {
                                    // Each queued holder's scheduled fallback action is removed so
                                    // it cannot fire after recovery has answered.
                                    NshAdsManager.mainHandler.removeCallbacks(pendingAction);
                                }
                            }
                            context3 = context4;
                        }
                    }
                    // Callbacks run outside initLock; a holder is claimed by setting pending under
                    // the lock, so one already marked pending is skipped and never invoked twice
                    // from here.
                    if (context3 != null) {
                        NshAdsManager.mediaSettingsEnabled = true;
                        NshAdsManager nshAdsManager2 = NshAdsManager.INSTANCE;
                        NshAdsManager.applyMediaSettings();
                        nshAdsManager2.fetchOaid();
                        Log.i("NshAds", "sdk_init_recovered_ready");
                        NshAdsManager.preloadAdapters(context3);
                        Iterator<ActionHolder> it2 = listKt.iterator();
                        while (it2.hasNext()) {
                            ActionHolder actionHolder = it2.next();
                            boolean claimed = false;
                            synchronized (NshAdsManager.initLock) {
                                if (!actionHolder.pending) {
                                    actionHolder.pending = true;
                                    claimed = true;
                                }
                            }
                            if (claimed) {
                                // Readiness is re-evaluated for every callback, because the state
                                // can change while earlier callbacks run; it also requires
                                // appContext to still be the recovered context.
                                boolean ready = NshAdsManager.initState == InitState.READY
                                        && NshAdsManager.appContext == context3
                                        && NshAdsManager.getNotReadyReason() == null;
                                actionHolder.callback.invoke(ready);
                            }
                        }
                        // The caller's own listener is answered last, with the same fresh check.
                        applicationListener.invoke(NshAdsManager.initState == InitState.READY
                                && NshAdsManager.appContext == context3
                                && NshAdsManager.getNotReadyReason() == null);
                        return Unit.INSTANCE;
                    }
                }
                AdsConfig adsConfig;
                Context initContext;
                Boolean immediateResult = null;
                synchronized (initLock) {
                    // Ordinals: 0 not started, 1 initializing, 2 ready, 3 failed (retry allowed after retryAtMillis)
                    int ordinal = NshAdsManager.initState.ordinal();
                    // Not started: an attempt begins only when both config and context exist;
                    // otherwise the answer is FALSE.
                    if (ordinal == 0) {
                        adsConfig = NshAdsManager.adsConfig;
                        initContext = NshAdsManager.appContext;
                        if (adsConfig != null && initContext != null) {
                            // Each attempt takes the next token; the timeout task, the
                            // InitCallback and onInitFinished all receive it, tying them to this
                            // attempt.
                            token = NshAdsManager.initToken + 1;
                            NshAdsManager.initToken = token;
                            NshAdsManager.initState = InitState.INITIALIZING;
                            NshAdsManager.initStartMs = SystemClock.elapsedRealtime();
                            // Queued instead of answered: this branch leaves immediateResult null,
                            // so the listener is not invoked directly below.
                            NshAdsManager.enqueueInit(applicationListener);
                            // Any earlier timeout is cancelled so only one is ever posted.
                            if (NshAdsManager.initTimeoutTask != null) {
                                NshAdsManager.mainHandler.removeCallbacks(NshAdsManager.initTimeoutTask);
                            }
                            DispatchTask7 timeoutTask = new DispatchTask7(initContext, token, 3);
                            // 40000 ms gives init 40 seconds before the timeout task runs on the
                            // main handler.
                            NshAdsManager.mainHandler.postDelayed(timeoutTask, 40000L);
                            NshAdsManager.initTimeoutTask = timeoutTask;
                        } else {
                            immediateResult = Boolean.FALSE;
                            initContext = null;
                            adsConfig = null;
                        }
                    } else if (ordinal == 1) {
                        NshAdsManager.enqueueInit(applicationListener);
                        return Unit.INSTANCE;
                    } else if (ordinal == 2) {
                        immediateResult = Boolean.TRUE;
                        initContext = null;
                        adsConfig = null;
                    } else if (ordinal == 3) {
                        long jElapsedRealtime = SystemClock.elapsedRealtime();
                        adsConfig = NshAdsManager.adsConfig;
                        initContext = NshAdsManager.appContext;
                        if (jElapsedRealtime < NshAdsManager.retryAtMillis || adsConfig == null || initContext == null) {
                            immediateResult = Boolean.FALSE;
                            initContext = null;
                            adsConfig = null;
                        } else {
                            token = NshAdsManager.initToken + 1;
                            NshAdsManager.initToken = token;
                            NshAdsManager.initState = InitState.INITIALIZING;
                            NshAdsManager.initStartMs = jElapsedRealtime;
                            NshAdsManager.enqueueInit(applicationListener);
                            if (NshAdsManager.initTimeoutTask != null) {
                                NshAdsManager.mainHandler.removeCallbacks(NshAdsManager.initTimeoutTask);
                            }
                            DispatchTask7 timeoutTask = new DispatchTask7(initContext, token, 3);
                            NshAdsManager.mainHandler.postDelayed(timeoutTask, 40000L);
                            NshAdsManager.initTimeoutTask = timeoutTask;
                        }
                    } else {
                        // Thrown only if InitState gains an ordinal beyond 3.
                        throw new kotlin.NoWhenBranchMatchedException();
                    }
                }
                // Listener calls and SDK init both run outside initLock.
                if (immediateResult != null) {
                    if (immediateResult) {
                        NshAdsManager.INSTANCE.fetchOaid();
                        Context context5 = NshAdsManager.appContext;
                        if (context5 != null) {
                            NshAdsManager.preloadAdapters(context5);
                        }
                    }
                    applicationListener.invoke(immediateResult);
                } else if (adsConfig != null && initContext != null) {
                    NshAdsManager.INSTANCE.fetchOaid();
                    NshAdsManager.mediaSettingsEnabled = true;
                    NshAdsManager.applyMediaSettings();
                    Object initResult;
                    try {
                        // A synchronous throw from init is caught; later results arrive through
                        // InitCallback with the same context and token.
                        DirichletSdk.init(initContext, NshAdsManager.buildAdConfig(adsConfig), new InitCallback(initContext, token));
                        initResult = Unit.INSTANCE;
                    } catch (Throwable th) {
                        initResult = ResultKt.createFailure(th);
                    }
                    // Non-null only when init threw; the attempt is then closed as failed under
                    // its own token.
                    if (ResultWrapper.exceptionOrNull(initResult) != null) {
                        Log.w("NshAds", "sdk_init_failed");
                        NshAdsManager.onInitFinished(initContext, token, false);
                    }
                }
                return Unit.INSTANCE;
            }
            case 6: {
                // Destroy errors are caught and their failure value dropped, so teardown never
                // throws to the caller.
                DirichletBannerAd bannerAd = (DirichletBannerAd) this.target;
                try {
                    bannerAd.destroy();
                } catch (Throwable th) {
                    ResultKt.createFailure(th);
                }
                return Unit.INSTANCE;
            }
            case 7:
                ((HttpCall) this.target).execute();
                return Unit.INSTANCE;
            case 8: {
                // Same swallow-on-failure teardown as the banner case.
                DirichletExpressFeedAd expressFeedAd = (DirichletExpressFeedAd) this.target;
                try {
                    expressFeedAd.destroy();
                } catch (Throwable th) {
                    ResultKt.createFailure(th);
                }
                return Unit.INSTANCE;
            }
            case 10: {
                // Clears any earlier resume record first, so a failed lookup or owner mismatch
                // leaves no record at all.
                IGamePageHost pageHost = (IGamePageHost) this.target;
                ResumeRetry.clear();
                Object instance;
                try {
                    instance = TJGameHandle.getInstance();
                } catch (Throwable th) {
                    instance = ResultKt.createFailure(th);
                }
                // A failed getInstance becomes null, which skips recording.
                TJGameHandle handle = (TJGameHandle) (instance instanceof kotlin.Result.Failure ? null : instance);
                if (handle != null) {
                    View gameView = handle.getGameView();
                    Host host = gameView instanceof Host ? (Host) gameView : null;
                    if (host != null) {
                        Activity currentActivity = pageHost.getActivity();
                        // Recorded only when the game view's Host belongs to the page host's
                        // current activity.
                        if (host.getCurrentActivity() != currentActivity) {
                            Log.d("NshGame", "native_resume_record_skipped:owner");
                        } else {
                            String appId = pageHost.getRunningGameInfo().getAppId();
                            // A null app id is stored as an empty string.
                            ResumeRetry.lastAppId = appId != null ? appId : "";
                            // Weak references let the activity, handle and host be collected while
                            // the record is kept.
                            ResumeRetry.activityRef = new WeakReference<>(currentActivity);
                            ResumeRetry.handleRef = new WeakReference<>(handle);
                            ResumeRetry.ownerRef = new WeakReference<>(host);
                            Log.d("NshGame", "native_resume_recorded:id_match=" + Intrinsics.areEqual(handle.getAppId(), ResumeRetry.lastAppId));
                        }
                    }
                }
                return Unit.INSTANCE;
            }
            case 11:
                // The result is whatever privacy check reports for the launch manager's bridge.
                return CommonUtils2.isPrivacyAccepted(((HomeLaunchManager) this.target).bridge);
            case 12: {
                DirichletInterstitialAd interstitialAd = (DirichletInterstitialAd) this.target;
                try {
                    interstitialAd.destroy();
                } catch (Throwable th) {
                    ResultKt.createFailure(th);
                }
                return Unit.INSTANCE;
            }
            case 13: {
                RewardVideoLoader rewardVideoLoader = (RewardVideoLoader) this.target;
                // Hands the loader a dispatch of kind 20 carrying the fixed message, to run on the
                // main thread.
                rewardVideoLoader.runOnMain(new AdDispatch(20, rewardVideoLoader, "广告会话已失效"));
                return Unit.INSTANCE;
            }
            case 14: {
                AdLoader2 adLoader = (AdLoader2) this.target;
                // Same as the reward-video case, but with dispatch kind 26.
                adLoader.runOnMain(new AdDispatch(26, adLoader, "广告会话已失效"));
                return Unit.INSTANCE;
            }
            case 15: {
                LoaderProviderImpl loaderProviderImpl = (LoaderProviderImpl) this.target;
                // Builds and returns a new task; nothing is run here.
                return new LoaderProviderTask(loaderProviderImpl, 2);
            }
            case 19:
                ((Runnable) this.target).run();
                return Unit.INSTANCE;
            case 20:
                try {
                    // The Callable's value becomes invoke's result.
                    return ((Callable) this.target).call();
                } catch (Exception e) {
                    // sneakyThrow never returns; this throw only satisfies Java's definite-return
                    // rule, and the checked exception leaves unwrapped.
                    throw sneakyThrow(e);
                }
            case 21: {
                GameLaunchController controller = (GameLaunchController) this.target;
                // A destroyed controller reports false; a bridge whose transport is gone throws,
                // which the launch session counts as false.
                if (controller.destroyed) {
                    return Boolean.FALSE;
                }
                // The tick runs before TRUE is returned, so a throw from it means no result is
                // returned.
                controller.bridge.onLifecycleTick();
                return Boolean.TRUE;
            }
            case 22:
                // The target itself is the result.
                return this.target;
            case 26:
                // The scope a WebGL runtime start runs in (WebglRuntimeLauncher): its launch manager's.
                return ((WebglHostHandler) this.target).stateStore.scope;
            case 23: {
                // Every outcome is a bundle of a reason string and two flags: validation failures
                // pass false twice, and an attempted operation passes true and its success.
                LaunchEvent command = (LaunchEvent) this.target;
                Handler handler = InstantGameContainer.mainHandler;
                ControllerAdapter hostBridge = InstantGameContainer.hostBridge;
                // The container activity comes from a weak reference and may already be collected,
                // which counts as no container.
                Activity activity = hostBridge != null ? (Activity) ((WeakReference) hostBridge.value).get() : null;
                if (activity == null || activity.isFinishing() || activity.isDestroyed()) {
                    return InstantGameContainer.buildResultBundle("no_container", false, false);
                }
                // Launch parameters parsed from the activity must match the command, or the result
                // is tuple_mismatch.
                LaunchSessionKey launchSessionKeyParseLaunchParams = InstantGameContainer.parseLaunchParams(activity);
                LaunchKey commandBase = command.base;
                // A stop command without a session id only has to match the launch id
                boolean matched = command.isStop() && commandBase.sessionId.length() == 0
                        ? launchSessionKeyParseLaunchParams != null && launchSessionKeyParseLaunchParams.launchId.equals(commandBase.launchId)
                        : launchSessionKeyParseLaunchParams != null && launchSessionKeyParseLaunchParams.matches(command);
                if (!matched) {
                    return InstantGameContainer.buildResultBundle("tuple_mismatch", false, false);
                }
                if (Intrinsics.areEqual(command.op, "pause")) {
                    Object pauseResult;
                    try {
                        // moveTaskToBack(false) moves the task only when the activity is the root
                        // of its task, and returns false otherwise.
                        pauseResult = activity.moveTaskToBack(false);
                    } catch (Throwable th) {
                        pauseResult = ResultKt.createFailure(th);
                    }
                    Throwable pauseFailure = ResultWrapper.exceptionOrNull(pauseResult);
                    if (pauseFailure != null) {
                        Log.w("NshGame", "container_control_pause_failed:".concat(pauseFailure.getClass().getSimpleName()));
                    }
                    // A thrown error counts as not paused and is reported as op_failed.
                    boolean paused = (Boolean) (pauseResult instanceof kotlin.Result.Failure ? Boolean.FALSE : pauseResult);
                    return InstantGameContainer.buildResultBundle(paused ? "ok" : "op_failed", true, paused);
                }
                if (Intrinsics.areEqual(command.op, "resume")) {
                    // Only for this exact, case-sensitive class name: a missing or UNAVAILABLE
                    // game handle refuses the resume, while an error looking it up lets the resume
                    // go ahead.
                    if (StringsKt.equals(activity.getClass().getName(), "com.taptap.instantgame.container.InstantGameActivity", false)) {
                        Object hostUnavailable;
                        try {
                            TJGameHandle gameHandle = TJGameHandle.getInstance();
                            hostUnavailable = gameHandle == null || gameHandle.getCurrentState() == HostState.UNAVAILABLE;
                        } catch (Throwable th) {
                            hostUnavailable = ResultKt.createFailure(th);
                        }
                        if ((Boolean) (hostUnavailable instanceof kotlin.Result.Failure ? Boolean.FALSE : hostUnavailable)) {
                            return InstantGameContainer.buildResultBundle("op_failed", true, false);
                        }
                    }
                    Object resumeResult;
                    // Finds the AppTask whose id equals this activity's task id and brings it to
                    // the front; with no match, or no ActivityManager, the result is op_failed.
                    try {
                        boolean movedToFront = false;
                        Object systemService = activity.getSystemService("activity");
                        ActivityManager activityManager = systemService instanceof ActivityManager ? (ActivityManager) systemService : null;
                        if (activityManager != null) {
                            int taskId = activity.getTaskId();
                            List<ActivityManager.AppTask> appTasks = activityManager.getAppTasks();
                            ActivityManager.AppTask appTask = null;
                            for (ActivityManager.AppTask candidate : appTasks) {
                                Object sameTask;
                                try {
                                    ActivityManager.RecentTaskInfo recentTaskInfo = candidate.getTaskInfo();
                                    // Task info with no data maps to -1; API 29 and later read
                                    // taskId, older levels read id.
                                    sameTask = (recentTaskInfo == null ? -1
                                            : Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q ? recentTaskInfo.taskId
                                            : recentTaskInfo.id) == taskId;
                                } catch (Throwable th) {
                                    sameTask = ResultKt.createFailure(th);
                                }
                                // A candidate whose info throws is treated as not matching, and
                                // the search moves on.
                                if (sameTask instanceof kotlin.Result.Failure) {
                                    sameTask = Boolean.FALSE;
                                }
                                if ((Boolean) sameTask) {
                                    appTask = candidate;
                                    break;
                                }
                            }
                            if (appTask != null) {
                                appTask.moveToFront();
                                movedToFront = true;
                            }
                        }
                        resumeResult = movedToFront;
                    } catch (Throwable th) {
                        resumeResult = ResultKt.createFailure(th);
                    }
                    Throwable throwableM79exceptionOrNullimpl = ResultWrapper.exceptionOrNull(resumeResult);
                    if (throwableM79exceptionOrNullimpl != null) {
                        Log.w("NshGame", "container_control_resume_failed:".concat(throwableM79exceptionOrNullimpl.getClass().getSimpleName()));
                    }
                    boolean resumed = (Boolean) (resumeResult instanceof kotlin.Result.Failure ? Boolean.FALSE : resumeResult);
                    return InstantGameContainer.buildResultBundle(resumed ? "ok" : "op_failed", true, resumed);
                }
                if (command.op.equals("expire")) {
                    // The exit dialog is shown only for a live activity; its return value decides
                    // ok or op_failed.
                    boolean expired = !activity.isFinishing() && !activity.isDestroyed()
                            && HostBridge.showExitDialog(activity, new RuntimeSelectorTask(0, activity, command));
                    return InstantGameContainer.buildResultBundle(expired ? "ok" : "op_failed", true, expired);
                }
                // Any op other than pause, resume or expire that is not a stop yields internal.
                if (!command.isStop()) {
                    return InstantGameContainer.buildResultBundle("internal", false, false);
                }
                // A stop finishes the game container, and the success flag follows
                // finishInstantGame.
                boolean boolFinishInstantGame = InstantGameContainer.finishInstantGame(activity);
                return InstantGameContainer.buildResultBundle(boolFinishInstantGame ? "ok" : "op_failed", true, boolFinishInstantGame);
            }
        }
        // Reached for every type without a case, such as 9, which gives the message "DispatchTask6
        // kind 9".
        throw new IllegalStateException("DispatchTask6 kind " + this.type);
    }

    public DispatchTask6(Object target, int type) {
        this.type = type;
        this.target = target;
    }

    // Rethrows a checked exception without declaring it
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        // The cast to T is erased at run time, so the original exception is thrown unchanged, with
        // its own type and stack trace.
        throw (T) thrown;
    }
}
