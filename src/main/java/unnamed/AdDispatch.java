/*
 * Packs a deferred action into one Function0: kind picks a branch of invoke, and first and second
 * are that branch's two inputs, cast to the types it needs. Several branches use an AtomicBoolean
 * compare-and-set so their work runs at most once. Others attach or remove listeners on ad,
 * session and launch objects, and replay an already stored error to a newly attached ad listener.
 * Two branches drive an ad load through a fixed order of checks that answer a callback with a code
 * and message. One opens a web link, one syncs loader intent extras, and the last two return a
 * Boolean instead of Unit.
 */
package unnamed;

import kotlin.jvm.internal.Ref;

import kotlin.jvm.internal.Intrinsics;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.BaseBundle;
import android.os.SystemClock;
import android.util.Log;
import android.webkit.WebView;

import com.taptap.game.launcher.mode.LoaderProviderImpl;
import com.taptap.instantgame.capability.ad.protocol.banner.BannerStyle;
import com.taptap.instantgame.capability.ad.protocol.custom.CustomAdStyle;
import com.taptap.instantgame.capability.dependency.bean.LoadingUIBean;
import com.taptap.instantgame.capability.dependency.load.ILoaderPage;
import com.taptap.lite.host.LaunchStateCheck;

import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicReference;
import kotlin.Unit;
import kotlin.jvm.functions.Function2;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.functions.Function1;
import kotlin.ResultKt;
import kotlin.collections.ArraysKt;
import kotlin.collections.CollectionsKt;
import kotlin.text.StringsKt;
import kotlin.jvm.internal.Intrinsics;
import kotlinx.coroutines.Job;

public final class AdDispatch implements Function0 {
    /**
     * Selects the branch of invoke; any value without its own case runs the default branch.
     */
    public final int kind;
    /**
     * Inputs for the chosen branch. Their types are checked only by the casts in invoke, so a kind
     * paired with the wrong objects fails there with ClassCastException, not at construction.
     */
    public final Object first;
    public final Object second;

    public AdDispatch(int kind, Object first, Object second) {
        this.kind = kind;
        this.first = first;
        this.second = second;
    }

    @Override
    public final Object invoke() {
        // answer starts true. The default case clears it on failure rather than set it on success.
        boolean answer = true;
        switch (this.kind) {
            case 0:
                AtomicBoolean atomicBoolean = (AtomicBoolean) this.first;
                AdDispatch next = (AdDispatch) this.second;
                // Passes only while the flag is still true, and sets it false in the same atomic
                // step. If several threads invoke this, at most one runs next until the flag is
                // set true again elsewhere.
                if (atomicBoolean.compareAndSet(true, false)) {
                    next.invoke();
                }
                return Unit.INSTANCE;
            case 1:
                AtomicBoolean atomicBoolean2 = (AtomicBoolean) this.first;
                AtomicReference atomicReference = (AtomicReference) this.second;
                // The false-to-true switch lets destroy run at most once per flag. getAndSet(null)
                // empties the shared reference before destroying, so the WebView can no longer be
                // reached through it afterwards.
                if (atomicBoolean2.compareAndSet(false, true)) {
                    try {
                        WebView webView = (WebView) atomicReference.getAndSet(null);
                        if (webView != null) {
                            webView.destroy();
                        }
                    } catch (Throwable th) {
                        // A failure thrown by destroy is caught and wrapped here, so invoke still
                        // returns Unit.
                        ResultKt.createFailure(th);
                    }
                }
                return Unit.INSTANCE;
            case 6:
                CustomFeedAd customFeedAd = (CustomFeedAd) this.first;
                Function2 listener = (Function2) this.second;
                // The listener is stored before the check below, so it also receives later errors.
                // An error already recorded in scope is replayed to it at once unless the ad is
                // ready. Example: scope (-5, message) with ready false gives listener(-5,
                // message).
                customFeedAd.errorListener = listener;
                kotlin.Pair adScope = customFeedAd.scope;
                if (adScope != null) {
                    int code = ((Number) adScope.getFirst()).intValue();
                    String message = (String) adScope.getSecond();
                    if (!customFeedAd.ready) {
                        listener.invoke(code, message);
                    }
                }
                return Unit.INSTANCE;
            case 7:
                CustomFeedAd customFeedAd2 = (CustomFeedAd) this.first;
                Ref.ObjectRef adHolder = (Ref.ObjectRef) this.second;
                // Clears hidden, then drops the ad field only when it still holds this very loader
                // (reference equality), so a different loader stored there meanwhile stays;
                // pendingLoad, if set, runs afterwards.
                customFeedAd2.hidden = false;
                AdLoader2 adLoader2 = customFeedAd2.ad;
                Object created = adHolder.element;
                if (created == null) {
                    // An unset holder throws UninitializedPropertyAccessException naming created;
                    // the throw null after it is never reached.
                    Intrinsics.throwUninitializedPropertyAccessException("created");
                    throw null;
                }
                if (adLoader2 == (AdLoader2) created) {
                    customFeedAd2.ad = null;
                }
                Function0 noArgFunction4 = customFeedAd2.pendingLoad;
                if (noArgFunction4 != null) {
                    noArgFunction4.invoke();
                }
                return Unit.INSTANCE;
            case 8:
                CustomFeedAd customFeedAd3 = (CustomFeedAd) this.first;
                CustomAdStyle customAdStyle = (CustomAdStyle) this.second;
                // Case 8: a style takes effect only before the ad is ready.
                if (!customFeedAd3.ready) {
                    customFeedAd3.style = customAdStyle;
                    customFeedAd3.applyStyle(customAdStyle);
                }
                return Unit.INSTANCE;
            case 10:
                // Cases 10 to 13 each unregister one listener from its own SessionManager list:
                // close, event, error and state listeners, in that order.
                SessionManager sessionManager = (SessionManager) this.first;
                EventLogger eventLogger = (EventLogger) this.second;
                sessionManager.closeListeners.remove(eventLogger);
                return Unit.INSTANCE;
            case 11:
                SessionManager sessionManager2 = (SessionManager) this.first;
                SessionEventListener sessionListener = (SessionEventListener) this.second;
                sessionManager2.eventListeners.remove(sessionListener);
                return Unit.INSTANCE;
            case 12:
                SessionManager sessionManager3 = (SessionManager) this.first;
                LaunchManagerTrimListener configHolder2 = (LaunchManagerTrimListener) this.second;
                sessionManager3.errorListeners.remove(configHolder2);
                return Unit.INSTANCE;
            case 13:
                SessionManager sessionManager4 = (SessionManager) this.first;
                ReportSink reportSink = (ReportSink) this.second;
                sessionManager4.stateListeners.remove(reportSink);
                return Unit.INSTANCE;
            case 15:
                ((HomeLaunchManager) this.first).getPendingJobs().remove((Job) this.second);
                return Unit.INSTANCE;
            case 16:
                String url = (String) this.first;
                Context context = (Context) this.second;
                Unit unit = Unit.INSTANCE;
                Uri uri = Uri.parse(url);
                if (CollectionsKt.contains(ArraysKt.asList(new String[]{"https", "http"}), uri.getScheme())) {
                    String host = uri.getHost();
                    if (host != null && !StringsKt.isBlank(host)) {
                        Intent intent = new Intent("android.intent.action.VIEW", uri);
                        if (!(context instanceof Activity)) {
                            // Android requires a new task when starting an activity from a non-Activity context.
                            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        }
                        Object result;
                        // Failures from startActivity, such as no app able to handle the link, are
                        // captured as a failure value instead of propagating.
                        try {
                            context.startActivity(intent);
                            result = unit;
                        } catch (Throwable th) {
                            result = ResultKt.createFailure(th);
                        }
                        // A failed start shows the same warning and dialog as a rejected link,
                        // then returns inside the branch so they appear only once.
                        if (ResultWrapper.exceptionOf(result) != null) {
                            Log.w("NshGame", "sdk_route_unavailable");
                            DialogHost.post(new LazyValueFactory(12));
                        }
                        return unit;
                    }
                }
                Log.w("NshGame", "sdk_route_unavailable");
                DialogHost.post(new LazyValueFactory(12));
                return unit;
            case 17:
                AtomicBoolean atomicBoolean3 = (AtomicBoolean) this.first;
                Function0 noArgFunction5 = (Function0) this.second;
                // Runs the callback at most once. The flag flips false to true even when the
                // callback is null, so a null callback still uses up the single run.
                if (atomicBoolean3.compareAndSet(false, true) && noArgFunction5 != null) {
                    noArgFunction5.invoke();
                }
                return Unit.INSTANCE;
            case 18:
                AdListenerHolder adListenerHolder = (AdListenerHolder) this.first;
                Function2 errorCallback = (Function2) this.second;
                // Case 18 replays a stored result to a late listener, as case 6 does, unless the
                // holder has been destroyed.
                adListenerHolder.errorCallback = errorCallback;
                kotlin.Pair adScope2 = adListenerHolder.scope;
                if (adScope2 != null) {
                    int code = ((Number) adScope2.getFirst()).intValue();
                    String message = (String) adScope2.getSecond();
                    if (!adListenerHolder.destroyed) {
                        errorCallback.invoke(code, message);
                    }
                }
                return Unit.INSTANCE;
            case 19:
                RewardVideoLoader rewardVideoLoader = (RewardVideoLoader) this.first;
                RewardVideoAnswer callback = (RewardVideoAnswer) this.second;
                // Reward-video load, checked in this order: an existing handle, claiming the
                // tracker with begin, scheduling the session watch, SDK readiness, then data
                // validity. The first failing step answers the callback or onLoadFailed and ends
                // the branch.
                Integer loadingCode = -5;
                AdInstance adInstance = rewardVideoLoader.tracker;
                AdData adData = rewardVideoLoader.params;
                long handle = adInstance.handle;
                // A non-zero handle means an instance already exists, and no new load starts. If
                // it is still showing the answer is -5; otherwise it is -6 with its own message.
                if (handle != 0L) {
                    if (adInstance.isShowing(handle)) {
                        callback.invoke(loadingCode, "广告正在加载");
                    } else {
                        callback.invoke(-6, "广告实例已销毁");
                    }
                } else if (AdInstance.begin(adInstance, rewardVideoLoader.trackId) == null) {
                    callback.invoke(loadingCode, "广告正在加载");
                } else {
                    // The callback is stored before the session watch is set, so it is already set
                    // when any failLoad below runs.
                    rewardVideoLoader.pendingCallback = callback;
                    // A zero watch handle means the watch failed, which is reported as -7.
                    if ((rewardVideoLoader.timeoutHandle = TimerUtil.schedule(adData.adKey, rewardVideoLoader.activity, rewardVideoLoader.timeoutMs, new DispatchTask6(rewardVideoLoader, 13))) == 0L) {
                        rewardVideoLoader.onLoadFailed(-7, adInstance.handle, "广告 SDK 初始化失败");
                    } else {
                        // A null reason means the SDK is ready. Any reason string is turned into a
                        // code and a message by RewardVideoLoader's two mappers.
                        String notReadyReason = NshAdsManager.getNotReadyReason();
                        if (notReadyReason != null) {
                            // The consent reason also resets the manager's ad state before the
                            // failure is reported.
                            if (notReadyReason.equals("consent")) {
                                NshAdsManager.resetAdState();
                            }
                            int errorCode = RewardVideoLoader.mapErrorCode(notReadyReason);
                            String errorMessage = RewardVideoLoader.mapErrorMessage(notReadyReason);
                            rewardVideoLoader.onLoadFailed(errorCode, adInstance.handle, errorMessage);
                        } else if (!adData.isValid()) {
                            rewardVideoLoader.onLoadFailed(-6, adInstance.handle, "广告会话已失效");
                        } else {
                            // The start time is recorded and readyTime is zeroed before the
                            // deadline is armed from the same start value. A separate 15000 ms (15
                            // s) timeout is posted in addition to the session watch.
                            long loadStart = rewardVideoLoader.loadStartTime = SystemClock.elapsedRealtime();
                            rewardVideoLoader.readyTime = 0L;
                            AdInstance.armDeadline(adInstance, loadStart);
                            rewardVideoLoader.handler.postDelayed(rewardVideoLoader.timeoutAction, 15000L);
                            // The handle is read again after begin and armDeadline, and the loaded
                            // callback is bound to that value, built with third argument 1 where
                            // case 25 passes 2, before being posted to the main thread.
                            long postHandle = adInstance.handle;
                            AdLoadedCallback loadedCallback = new AdLoadedCallback(rewardVideoLoader, postHandle, 1);
                            NshAdsManager.runOnMainThread(new DispatchTask6(loadedCallback, 5));
                        }
                    }
                }
                return Unit.INSTANCE;
            case 20:
                RewardVideoLoader rewardVideoLoader2 = (RewardVideoLoader) this.first;
                // Reports a timeout for whatever handle the tracker holds at call time, with
                // second as the message.
                rewardVideoLoader2.onTimeout(rewardVideoLoader2.tracker.handle, (String) this.second);
                return Unit.INSTANCE;
            case 21:
                ((RewardVideoLoader) this.first).listener = (RewardAdSession) this.second;
                return Unit.INSTANCE;
            case 22:
                RewardedVideoAdImpl rewardedVideoAdImpl = (RewardedVideoAdImpl) this.first;
                Function0 noArgFunction6 = (Function0) this.second;
                // Cases 22 to 24 attach the success, error and close listeners only while the ad
                // is not closed. After close the call is ignored and the earlier listener stays.
                if (!rewardedVideoAdImpl.isClosed()) {
                    rewardedVideoAdImpl.successListener = noArgFunction6;
                }
                return Unit.INSTANCE;
            case 23:
                RewardedVideoAdImpl rewardedVideoAdImpl2 = (RewardedVideoAdImpl) this.first;
                Function2 function23 = (Function2) this.second;
                if (!rewardedVideoAdImpl2.isClosed()) {
                    rewardedVideoAdImpl2.errorListener = function23;
                }
                return Unit.INSTANCE;
            case 24:
                RewardedVideoAdImpl rewardedVideoAdImpl3 = (RewardedVideoAdImpl) this.first;
                Function1 valueFunction = (Function1) this.second;
                if (!rewardedVideoAdImpl3.isClosed()) {
                    rewardedVideoAdImpl3.closeListener = valueFunction;
                }
                return Unit.INSTANCE;
            case 25:
                AdLoader2 adLoader23 = (AdLoader2) this.first;
                // Same flow as case 19 but for AdLoader2, with extra checks before begin, each
                // reported through notifyErrorThen: a stored config error, invalid data, a missing
                // spaceId, then a zero timeout. timeoutMs is read once here and used both for the
                // zero check and for scheduling.
                long timeoutMs = adLoader23.timeoutMs;
                Function2 loadCallback = (Function2) this.second;
                AdInstance adInstance2 = adLoader23.tracker;
                AdData adData2 = adLoader23.config;
                long currentHandle = adInstance2.handle;
                if (currentHandle != 0L) {
                    boolean isShowing = adInstance2.isShowing(currentHandle);
                    // Example: an existing handle that is still showing gives -5 with the loading
                    // message; one that is not showing gives -6 with the other message.
                    loadCallback.invoke(!isShowing ? -6 : -5, !isShowing ? "广告实例已销毁" : "广告正在加载");
                } else {
                    Integer num = adData2.errorCode;
                    kotlin.Pair adScope3;
                    if (num != null) {
                        // A stored error code is reported as is. Only -6 gets the message also
                        // used for invalid data; any other code, say -2, gets the message also
                        // used for a missing spaceId.
                        String failureMessage = num.intValue() == -6 ? "广告会话已失效" : "广告未配置";
                        adScope3 = new kotlin.Pair(num, failureMessage);
                    } else if (!adData2.isValid()) {
                        Integer expiredCode = -6;
                        adScope3 = new kotlin.Pair(expiredCode, "广告会话已失效");
                    } else {
                        adScope3 = null;
                    }
                    if (adScope3 != null) {
                        adLoader23.notifyErrorThen(loadCallback, ((Number) adScope3.getFirst()).intValue(), (String) adScope3.getSecond());
                    } else if (adLoader23.spaceId == null) {
                        adLoader23.notifyErrorThen(loadCallback, -2, "广告未配置");
                    } else if (timeoutMs == 0L) {
                        adLoader23.notifyErrorThen(loadCallback, -7, "广告 SDK 初始化失败");
                    } else if (AdInstance.begin(adInstance2, adLoader23.trackId) == null) {
                        adLoader23.notifyErrorThen(loadCallback, -5, "广告正在加载");
                    } else {
                        // Stored only once all pre-checks pass, and before the watch is scheduled,
                        // the same order as in case 19.
                        adLoader23.onLoaded = loadCallback;
                        // A zero id from schedule means the watch could not be set; this is
                        // reported through onLoadFailed with -7.
                        if ((adLoader23.pendingTimeoutId = TimerUtil.schedule(adData2.adKey, adLoader23.activity, timeoutMs, new DispatchTask6(adLoader23, 14))) == 0L) {
                            adLoader23.onLoadFailed(-7, adInstance2.handle, "广告 SDK 初始化失败");
                        } else {
                            String notReadyReason2 = NshAdsManager.getNotReadyReason();
                            if (notReadyReason2 != null) {
                                if (notReadyReason2.equals("consent")) {
                                    NshAdsManager.resetAdState();
                                }
                                // Codes and messages come from AdLoader2's own mappers, not from
                                // RewardVideoLoader's.
                                int sdkErrorCode = AdLoader2.code(notReadyReason2);
                                String sdkErrorMessage = AdLoader2.errorMessageOf(notReadyReason2);
                                adLoader23.onLoadFailed(sdkErrorCode, adInstance2.handle, sdkErrorMessage);
                            } else if (!adData2.isValid()) {
                                adLoader23.onLoadFailed(-6, adInstance2.handle, "广告会话已失效");
                            } else {
                                long requestStart = adLoader23.requestStartTime = SystemClock.elapsedRealtime();
                                adLoader23.sdkReadyTime = 0L;
                                AdInstance.armDeadline(adInstance2, requestStart);
                                // Mirrors the timing setup of case 19 on AdLoader2's fields,
                                // including the 15000 ms timeout posted to mainHandler.
                                adLoader23.mainHandler.postDelayed(adLoader23.timeoutRunnable, 15000L);
                                long postHandle = adInstance2.handle;
                                AdLoadedCallback loadedCallback = new AdLoadedCallback(adLoader23, postHandle, 2);
                                NshAdsManager.runOnMainThread(new DispatchTask6(loadedCallback, 5));
                            }
                        }
                    }
                }
                return Unit.INSTANCE;
            case 26:
                AdLoader2 adLoader24 = (AdLoader2) this.first;
                // Fails the current load with -6 for the tracker's present handle, using second as
                // the message.
                adLoader24.onLoadFailed(-6, adLoader24.tracker.handle, (String) this.second);
                return Unit.INSTANCE;
            case 27:
                LoaderProviderImpl loaderProviderImpl = (LoaderProviderImpl) this.first;
                LoadingUIBean loadingUIBean = (LoadingUIBean) this.second;
                ILoaderPage iLoaderPage = loaderProviderImpl.loaderPage;
                // An unset loaderPage throws UninitializedPropertyAccessException before the
                // intent is touched.
                if (iLoaderPage == null) {
                    Intrinsics.throwUninitializedPropertyAccessException("loaderPage");
                    throw null;
                }
                Intent intent = iLoaderPage.getActivity().getIntent();
                // Requesting clears both ICP extras so values from an earlier result are not left
                // behind. Requested copies them, and any other state leaves the intent as it is.
                if (Intrinsics.areEqual(loadingUIBean, LoadingUIBean.Requesting.INSTANCE)) {
                    intent.removeExtra("icp_number");
                    intent.removeExtra("icp_entity_name");
                } else if (loadingUIBean instanceof LoadingUIBean.Requested) {
                    LoadingUIBean.Requested requested = (LoadingUIBean.Requested) loadingUIBean;
                    BaseBundle arguments = requested.getArguments();
                    String icpNumber;
                    String rawNumber;
                    // The number is trimmed. Missing arguments, a missing key, or a blank result
                    // all count as no number: "  " becomes empty and is dropped, while " A1 "
                    // becomes "A1".
                    if (arguments == null || (rawNumber = arguments.getString("icp_number")) == null
                            || (icpNumber = StringsKt.trim((CharSequence) rawNumber).toString()) == null || icpNumber.length() <= 0) {
                        icpNumber = null;
                    }
                    if (icpNumber != null) {
                        intent.putExtra("icp_number", icpNumber);
                        String entityName = null;
                        BaseBundle arguments2 = requested.getArguments();
                        if (arguments2 != null) {
                            String rawName = arguments2.getString("icp_entity_name");
                            if (rawName != null) {
                                String trimmed = StringsKt.trim((CharSequence) rawName).toString();
                                if (trimmed != null && trimmed.length() > 0) {
                                    entityName = trimmed;
                                }
                            }
                        }
                        // The entity name is written only when there is a number. If the name is
                        // blank or missing, putExtra stores a null value under the key rather than
                        // removing it.
                        intent.putExtra("icp_entity_name", entityName);
                    } else {
                        // Without a usable number both extras are removed, even if an entity name
                        // was supplied.
                        intent.removeExtra("icp_number");
                        intent.removeExtra("icp_entity_name");
                    }
                }
                return Unit.INSTANCE;
            case 28:
                // The launch's ready check: its account origin still matches the bridge's session.
                return Boolean.valueOf(((LaunchCredentials) this.first).matchesSession(((GameLaunchController) this.second).bridge));
            default:
                // Example: destroyed true returns true without consulting the check. When not
                // destroyed, isRunning false returns false and isRunning true returns true.
                GameLaunchController gameLaunchController = (GameLaunchController) this.first;
                LaunchStateCheck launchStateCheck = (LaunchStateCheck) this.second;
                if (!gameLaunchController.destroyed) {
                    if (!launchStateCheck.isRunning()) {
                        answer = false;
                    }
                    return Boolean.valueOf(answer);
                }
                return Boolean.valueOf(answer);
        }
    }
}
