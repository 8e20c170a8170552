/*
 * Runs one of three ad-session steps against the AdLoader2 session it holds, chosen by kind,
 * passing the deadline value j into every tracker and session call. Kind 0 and any unlisted kind
 * both check three things first: the tracker still shows j, the session config is valid, and
 * NshAdsManager reports no not-ready reason. If those pass, they run the payload as a load action,
 * but only while the tracker state is LOADING. Kind 0 then asks LiteAdsCore for the load status
 * and dispatches the loaded, pending and failed callbacks. Kind 1 handles a load error whose
 * optional SDK code is the payload. In kind 0 and the default, each bail-out invokes onFinish
 * before any result is reported.
 */
package unnamed;

import kotlin.Result;

import android.util.Log;

import com.taptap.lite.ads.LiteAdsCore;
import kotlin.Unit;
import kotlin.jvm.functions.Function2;
import kotlin.jvm.functions.Function0;
import kotlin.ResultKt;

public final class AdShowTask implements Function0 {
    /**
     * Selects the branch in invoke(). 0 loads and handles the outcome, 1 handles a load error, and
     * any other value loads without post-load handling.
     */
    public final int kind;
    public final AdLoader2 session;
    public final long deadline;
    public final Function0 onFinish;
    /**
     * Cast according to kind. It is a Function0 load action for kind 0 and the default, and a
     * possibly null Integer error code for kind 1.
     */
    public final Object payload;

    public AdShowTask(AdLoader2 owner, long deadline, Function0 onComplete, Object extra, int kind) {
        this.kind = kind;
        this.session = owner;
        this.deadline = deadline;
        this.onFinish = onComplete;
        this.payload = extra;
    }

    @Override
    public final Object invoke() {
        long j = this.deadline;
        final AdLoader2 session = this.session;
        Unit unit = Unit.INSTANCE;
        Function0 finishCallback = this.onFinish;
        Object payload = this.payload;
        switch (this.kind) {
            case 0: {
                Function0 loadAction = (Function0) payload;
                AdInstance tracker = session.tracker;
                // If the tracker no longer shows this request, only onFinish runs and nothing is
                // reported to the session.
                if (!tracker.isShowing(j)) {
                    finishCallback.invoke();
                } else if (!session.config.isValid()) {
                    finishCallback.invoke();
                    session.deliverResult(-6, j, "广告会话已失效");
                } else {
                    NshAdsManager nshAdsManager = NshAdsManager.INSTANCE;
                    String notReadyReason = NshAdsManager.getNotReadyReason();
                    // A non-null reason aborts with a code and message that AdLoader2 maps from
                    // it. The "consent" reason also resets NshAdsManager's ad state before the
                    // report.
                    if (notReadyReason != null) {
                        if (notReadyReason.equals("consent")) {
                            NshAdsManager.resetAdState();
                        }
                        finishCallback.invoke();
                        session.deliverResult(AdLoader2.code(notReadyReason), j, AdLoader2.errorMessageOf(notReadyReason));
                    } else if (tracker.getState() != AdState.LOADING) {
                        finishCallback.invoke();
                    } else {
                        Object result;
                        // An exception from the load action is captured as a Result failure
                        // instead of propagating, so it turns into a -8 load-failure report.
                        try {
                            loadAction.invoke();
                            result = unit;
                        } catch (Throwable th) {
                            result = ResultKt.createFailure(th);
                        }
                        if (result instanceof Result.Failure) {
                            finishCallback.invoke();
                            session.onLoadFailed(-8, j, "广告加载失败");
                        } else {
                            // -2 stays when j is 0 or the tracker has no owner. attemptLoaded is
                            // then skipped and the non-zero status leads to runAndRelease.
                            int loadStatus = -2;
                            if (j != 0L) {
                                AdOwnerCheck adOwnerCheck = tracker.owner;
                                if (adOwnerCheck != null) {
                                    loadStatus = LiteAdsCore.attemptLoaded(adOwnerCheck.ownerId, j);
                                }
                            }
                            // Any status other than 0, including the -2 default, releases the
                            // session instead of treating the ad as loaded.
                            if (loadStatus != 0) {
                                session.runAndRelease();
                            } else {
                                session.logLoadDone(0, true);
                                Function2 loadedCallback = session.onLoaded;
                                // onLoaded is cleared and the timeout cancelled before the
                                // callback fires, so it runs at most once per assignment. It
                                // receives (0, null) only if takeAnswer accepts j.
                                if (loadedCallback != null) {
                                    session.onLoaded = null;
                                    session.cancelTimeout();
                                    if (tracker.takeAnswer(j)) {
                                        loadedCallback.invoke(0, null);
                                    }
                                }
                                Function0 pendingAction = session.pendingAction;
                                if (pendingAction != null) {
                                    pendingAction.invoke();
                                }
                                // onFailed is taken and cleared before use. If j is still showing,
                                // it is handed to a new load(true, ...); otherwise it receives -6
                                // with the session-invalid message.
                                Function2 failedCallback = session.onFailed;
                                session.onFailed = null;
                                if (failedCallback != null) {
                                    if (tracker.isShowing(j)) {
                                        session.load(true, failedCallback);
                                    } else {
                                        failedCallback.invoke(-6, "广告会话已失效");
                                    }
                                }
                            }
                        }
                    }
                }
                break;
            }
            case 1: {
                Integer num = (Integer) payload;
                AdInstance tracker = session.tracker;
                AdInstance stateTracker = session.tracker;
                if (!tracker.isShowing(j)) {
                    finishCallback.invoke();
                    break;
                } else {
                    // The pending task is cancelled before anything else. A non-null error code is
                    // only logged under the NshAds tag and does not change the outcome.
                    session.cancelPendingTask();
                    if (num != null) {
                        Log.w("NshAds", "sdk_load_error:code=" + num);
                    }
                    // Outside LOADING this is a show failure. A queued onFailed goes to failThen
                    // with -9. Otherwise, when stateTracker.fail returns non-zero, the timeout and
                    // timer are cancelled, the session is released, and errorListener, if set,
                    // gets -9.
                    if (stateTracker.getState() != AdState.LOADING) {
                        Function2 failedCallback = session.onFailed;
                        session.onFailed = null;
                        if (failedCallback != null) {
                            session.failThen(-9, "广告展示失败", j, failedCallback);
                            break;
                        } else if (stateTracker.fail(j, "广告展示失败", false) != 0) {
                            session.cancelTimeout();
                            session.cancelTimer();
                            session.runAndRelease();
                            Function2 errorListener = session.errorListener;
                            if (errorListener != null) {
                                errorListener.invoke(-9, "广告展示失败");
                                break;
                            }
                        }
                    } else {
                        // Still LOADING means the load itself failed, so it is reported as -8
                        // after onFinish.
                        finishCallback.invoke();
                        session.onLoadFailed(-8, j, "广告加载失败");
                        break;
                    }
                }
                break;
            }
            // Same checks and load call as kind 0. After a successful load action, no status query
            // or callback dispatch follows here.
            default: {
                Function0 completionCallback = finishCallback;
                Function0 loadRequest = (Function0) payload;
                if (!session.tracker.isShowing(j)) {
                    completionCallback.invoke();
                } else if (!session.config.isValid()) {
                    completionCallback.invoke();
                    session.deliverResult(-6, j, "广告会话已失效");
                } else {
                    NshAdsManager nshAdsManager = NshAdsManager.INSTANCE;
                    String notReadyReason = NshAdsManager.getNotReadyReason();
                    if (notReadyReason != null) {
                        if (notReadyReason.equals("consent")) {
                            NshAdsManager.resetAdState();
                        }
                        completionCallback.invoke();
                        session.deliverResult(AdLoader2.code(notReadyReason), j, AdLoader2.errorMessageOf(notReadyReason));
                    } else if (session.tracker.getState() != AdState.LOADING) {
                        completionCallback.invoke();
                    } else {
                        Object result;
                        try {
                            loadRequest.invoke();
                            result = unit;
                        } catch (Throwable th) {
                            result = ResultKt.createFailure(th);
                        }
                        if (result instanceof Result.Failure) {
                            completionCallback.invoke();
                            session.onLoadFailed(-8, j, "广告加载失败");
                        }
                    }
                }
                break;
            }
        }
        return unit;
    }
}
