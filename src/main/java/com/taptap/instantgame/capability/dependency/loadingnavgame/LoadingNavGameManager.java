/*
 * Follows a game page's loading phase through IInstantGamePageListener callbacks and fetches a
 * recommended game to show while it loads. onLoadStart resets state and, unless the running game
 * reports auto test, sets the loading flag and requests a recommendation for the current app id.
 * The response is published to a StateFlow only while that flag is still set. onFirstFrameRendered
 * and onDestroy clear the flag and reset, so late responses are dropped. Game details come from
 * the getGameInfo supplier on every read, and a LoadingNavViewController built in the constructor
 * is passed this manager and told of resume and destroy.
 */
package com.taptap.instantgame.capability.dependency.loadingnavgame;

import android.app.Activity;
import android.os.Bundle;

import com.taptap.instantgame.capability.dependency.bean.GameInfoTrackParams;
import com.taptap.instantgame.capability.dependency.beforeexit.RecommendGameInfoBean;
import com.taptap.instantgame.capability.dependency.page.IGameLoadResult;
import com.taptap.instantgame.capability.dependency.page.IGamePageHost;
import com.taptap.instantgame.capability.dependency.page.IInstantGamePageListener;
import com.taptap.instantgame.capability.dependency.page.IRunningGameInfo;
import com.taptap.instantgame.capability.dependency.utils.RecommendGameUtil;

import unnamed.CommonUtils;
import unnamed.CommonUtils3;
import kotlinx.coroutines.CoroutineScope;
import kotlinx.coroutines.Job;
import kotlinx.coroutines.flow.MutableStateFlow;
import kotlinx.coroutines.flow.StateFlow;
import kotlinx.coroutines.flow.StateFlowKt;
import unnamed.ErrorFactory;
import unnamed.LogChannel;
import unnamed.ContainerLog;
import kotlin.jvm.functions.Function0;
import kotlinx.coroutines.SupervisorKt;
import unnamed.ThemisSdkUtils;
import kotlin.jvm.functions.Function3;
import kotlin.Unit;
import kotlinx.coroutines.Dispatchers;

/**
 * 运行时加载面板游戏管理
 */
public final class LoadingNavGameManager implements IInstantGamePageListener {
    private static final String TAG = "LoadingNavGameManager";
    public static final Companion Companion = new Companion();
    /**
     * Supplier invoked on each read and cast to IRunningGameInfo, so values always reflect what it
     * currently returns.
     */
    private final Function0 getGameInfo;
    /**
     * Read-only view of _recommendGameInfoFlow; null means there is no recommendation to show.
     */
    private final StateFlow<RecommendGameInfoBean> recommendGameInfoFlow;
    private final CoroutineScope ioScope;
    private final LoadingNavViewController loadingNavViewManager;
    /**
     * reset cancels this job if present and clears the reference.
     */
    private Job loadingTimerJob;
    private final MutableStateFlow<RecommendGameInfoBean> _recommendGameInfoFlow;
    /**
     * True only from a non-auto-test onLoadStart until onFirstFrameRendered or onDestroy; the
     * request callback checks it before publishing.
     */
    private boolean isGameLoading;
    private static final long TIME_DURATION_TO_LINK_OTHER = 3500L;


    /**
     * The flows are assigned before the controller is created with this, so its init can already
     * read getRecommendGameInfoFlow.
     */
    public LoadingNavGameManager(Activity activity, Function0 getGameInfo) {
        super();
        this.getGameInfo = getGameInfo;
        this.ioScope = ThemisSdkUtils.wrapWithScope(CommonUtils3.combine(Dispatchers.getIO(), SupervisorKt.SupervisorJob(null)));
        this._recommendGameInfoFlow = StateFlowKt.MutableStateFlow(null);
        this.recommendGameInfoFlow = this._recommendGameInfoFlow;
        this.loadingNavViewManager = new LoadingNavViewController(this, activity);
        this.loadingNavViewManager.init();
    }

    /**
     * Rechecks the auto-test flag, then needs a non-empty app id. For example, an app id of ""
     * logs an error and returns with the flow left at null.
     */
    private void requestRecommendGameInfo() {
        LogChannel logger = ContainerLog.INSTANCE;
        boolean shouldShowRecommendation = (
                LoadingNavGameManagerKt.shouldShowLoadingRecommendation(((IRunningGameInfo) this.getGameInfo.invoke()).isAutoTest())
        );
        if (!shouldShowRecommendation) {
            logger.i(TAG, "suppress loading recommendation request for auto test");
            return;
        }
        // A second supplier call, so the id is read fresh and not shared with the check above.
        String appId = ((IRunningGameInfo) this.getGameInfo.invoke()).getAppId();
        if (appId == null || appId.length() == 0) {
            logger.e(TAG, "requestRecommendGameInfo currentMiniAppId is null or empty");
            return;
        }
        // The response may arrive after loading has ended, which is why the callback tests
        // isGameLoading instead of publishing unconditionally.
        RecommendGameUtil.INSTANCE.requestRecommendGame(appId, new Function3() {
            @Override
            public Object invoke(Object o, Object o2, Object o3) {
                // Adapts the generic Function3 call by unboxing the three arguments into the typed
                // overload; Unit is returned to satisfy the Kotlin function type.
                invoke(
                        ((Boolean) o).booleanValue(),
                        (String) o2,
                        (RecommendGameInfoBean) o3
                );
                return Unit.INSTANCE;
            }

            public final void invoke(boolean success, String errMsg, RecommendGameInfoBean recommendGameInfoBean) {
                LogChannel logger = ContainerLog.INSTANCE;

                logger.i(TAG, "requestRecommendGameInfo success " + success + " errMsg " + errMsg + " result " + recommendGameInfoBean);
                // If the first frame or destroy came first, the result is only logged, so the flow
                // stays at the null set by reset.
                if (LoadingNavGameManager.this.isGameLoading) {
                    ((MutableStateFlow) LoadingNavGameManager.this._recommendGameInfoFlow).setValue(recommendGameInfoBean);
                } else {
                    logger.i(TAG, "requestRecommendGameInfo but isGameLoading is false");
                }
            }
        });
    }

    /**
     * Clears the recommendation so collectors see null, then cancels any timer job.
     */
    private void reset() {
        ((MutableStateFlow) this._recommendGameInfoFlow).setValue(null);
        Job job = this.loadingTimerJob;
        if (job != null) {
            job.cancel(null);
        }

        this.loadingTimerJob = null;
    }

    /**
     * Takes a snapshot of the running game by calling the supplier once per field, ten calls in
     * all.
     */
    public final GameInfoTrackParams getGameInfoTrackParams() {
        String tapAppId = ((IRunningGameInfo) this.getGameInfo.invoke()).getTapAppId();
        String appId = ((IRunningGameInfo) this.getGameInfo.invoke()).getAppId();
        String gameType = ((IRunningGameInfo) this.getGameInfo.invoke()).getGameType();
        String gameStartType = ((IRunningGameInfo) this.getGameInfo.invoke()).getGameStartType();
        String sessionId = ((IRunningGameInfo) this.getGameInfo.invoke()).getSessionId();
        boolean develop = ((IRunningGameInfo) this.getGameInfo.invoke()).isDevelop();
        Boolean autoTest = ((IRunningGameInfo) this.getGameInfo.invoke()).isAutoTest();
        boolean debug = ((IRunningGameInfo) this.getGameInfo.invoke()).isDebug();
        int versionId = ((IRunningGameInfo) this.getGameInfo.invoke()).getVersionId();
        String versionName = ((IRunningGameInfo) this.getGameInfo.invoke()).getVersionName();
        // The constructor's argument order differs from the read order (sessionId comes before
        // gameStartType, and versionName before versionId), so keep positions aligned when
        // editing.
        return new GameInfoTrackParams(
                tapAppId,
                appId,
                gameType,
                sessionId,
                gameStartType,
                versionName,
                versionId,
                develop,
                autoTest,
                debug
        );
    }

    public final Function0<IRunningGameInfo> getGetGameInfo() {
        return this.getGameInfo;
    }

    public final StateFlow<RecommendGameInfoBean> getRecommendGameInfoFlow() {
        return this.recommendGameInfoFlow;
    }

    /**
     * Clears only the shown recommendation; isGameLoading is unchanged, so a response still
     * outstanding could publish again.
     */
    public final void onBarClicked() {
        ((MutableStateFlow) this._recommendGameInfoFlow).setValue(null);
    }

    @Override
    public void onClickExit() {
        IInstantGamePageListener.DefaultImpls.onClickExit(this);
    }

    @Override
    public void onCreate(Bundle bundle) {
        IInstantGamePageListener.DefaultImpls.onCreate(this, bundle);
    }

    /**
     * The flag is cleared before reset so a pending response is dropped, and the controller is
     * destroyed last.
     */
    @Override
    public void onDestroy() {
        ContainerLog.INSTANCE.d(TAG, "onDestroy");
        IInstantGamePageListener.DefaultImpls.onDestroy(this);
        this.isGameLoading = false;
        this.reset();
        this.loadingNavViewManager.onDestroy();
    }

    /**
     * The first rendered frame ends the loading phase and removes any recommendation.
     */
    @Override
    public void onFirstFrameRendered(IGamePageHost page) {
        ContainerLog.INSTANCE.i(TAG, "onFirstFrameRendered");
        IInstantGamePageListener.DefaultImpls.onFirstFrameRendered(this, page);
        this.isGameLoading = false;
        this.reset();
    }

    @Override
    public void onLoadEnd(IGameLoadResult result) {
        IInstantGamePageListener.DefaultImpls.onLoadEnd(this, result);
    }

    /**
     * Starts a loading phase. When isAutoTest is TRUE, no request is made and the flag stays
     * false; when it is null or FALSE, a request is sent.
     */
    @Override
    public void onLoadStart() {
        ContainerLog logger = ContainerLog.INSTANCE;
        CommonUtils.logInfo(
                "onLoadStart ",
                ((IRunningGameInfo) this.getGameInfo.invoke()).getAppId(),
                logger,
                TAG
        );
        // Clears any recommendation left from a previous load before deciding whether to request
        // again.
        this.reset();
        boolean shouldShowRecommendation = (
                LoadingNavGameManagerKt.shouldShowLoadingRecommendation(((IRunningGameInfo) this.getGameInfo.invoke()).isAutoTest())
        );
        if (!shouldShowRecommendation) {
            this.isGameLoading = false;
            logger.i(TAG, "suppress loading recommendation for auto test");
            return;
        }
        // The flag must be set before the request, or a fast response would be discarded by the
        // callback.
        this.isGameLoading = true;
        this.requestRecommendGameInfo();

    }

    @Override
    public void onNewIntent(Bundle bundle) {
        IInstantGamePageListener.DefaultImpls.onNewIntent(this, bundle);
    }

    @Override
    public void onPause() {
        IInstantGamePageListener.DefaultImpls.onPause(this);
    }

    /**
     * Only logs and does not forward to the interface default; onStartGameFailed below does the
     * same.
     */
    @Override
    public void onPlayGameFailed(int errorCode, String errorMsg) {
        ContainerLog.INSTANCE.i(TAG, "onPlayGameFailed " + errorCode + "  " + errorMsg);
    }

    @Override
    public void onPlayGameSuccess() {
        IInstantGamePageListener.DefaultImpls.onPlayGameSuccess(this);
    }

    @Override
    public void onReportScene(int i) {
        IInstantGamePageListener.DefaultImpls.onReportScene(this, i);
    }

    @Override
    public void onRestartGame() {
        IInstantGamePageListener.DefaultImpls.onRestartGame(this);
    }

    /**
     * Forwards resume to the view controller after the default handling.
     */
    @Override
    public void onResume() {
        IInstantGamePageListener.DefaultImpls.onResume(this);
        loadingNavViewManager.onResume();
    }

    @Override
    public void onStart() {
        IInstantGamePageListener.DefaultImpls.onStart(this);
    }

    @Override
    public void onStartGameFailed(int errorCode, String errorMsg) {
        ContainerLog.INSTANCE.i(TAG, "onStartGameFailed " + errorCode + "  " + errorMsg);
    }

    @Override
    public void onStartGameSuccess() {
        IInstantGamePageListener.DefaultImpls.onStartGameSuccess(this);
    }

    @Override
    public void onStop() {
        IInstantGamePageListener.DefaultImpls.onStop(this);
    }

    public static final class Companion {
        private Companion() {
        }

    }
}
