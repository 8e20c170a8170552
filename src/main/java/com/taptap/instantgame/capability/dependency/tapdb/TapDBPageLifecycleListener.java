/*
 * Reports a mini-game page's lifecycle to a TapDB client: page events register a runtime, stop it,
 * or feed a foreground/background state machine whose transitions become client calls. Game
 * details come from the injected provider, with the latest lifecycle bundle as a second source.
 * They are merged into an app id, session id, version, engine type and local-mode flag before
 * registration. currentRuntimeId is the shared state: register sets it, onDestroy and onNewIntent
 * clear it after stopping the client runtime, and dispatch and onLoadEnd read it. The client is
 * created lazily on first use, not at construction.
 */
package com.taptap.instantgame.capability.dependency.tapdb;

import kotlin.jvm.internal.Intrinsics;
import kotlin.ResultKt;
import kotlin.LazyKt;
import android.app.Activity;
import android.os.Bundle;
import android.util.Log;

import com.taptap.instantgame.capability.dependency.page.IGameLoadResult;
import com.taptap.instantgame.capability.dependency.page.IGamePageHost;
import com.taptap.instantgame.capability.dependency.page.IPageListener;
import com.taptap.instantgame.capability.dependency.page.IRunningGameInfo;
import com.taptap.instantgame.capability.dependency.utils.TapEnvUtil;

import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.Result.Failure;
import kotlin.Lazy;
import unnamed.MultiCallback;
import kotlin.jvm.functions.Function0;
import unnamed.StringUtils;

public final class TapDBPageLifecycleListener implements IPageListener {
    public static final String REGION_CN = "CN";
    public static final String REGION_GLOBAL = "Global";
    public static final String TAG = "TapDBLifecycle";

    public static final Companion Companion = new Companion(null);

    /**
     * Invoked on each create, load end and new intent; a throw is caught and turned into null game
     * info.
     */
    private final Function0 gameInfoProvider;

    /**
     * Resolved through TapDBProcessClientFactory on the first getClient call, so the activity is
     * only used at that point.
     */
    private final Lazy client;

    private final TapDBPlayingLifecycleState playingLifecycleState = new TapDBPlayingLifecycleState();
    /**
     * Runtime id last registered, as appId:sessionId; null before any registration and after a
     * stop. It is set even when the registration code is not OK.
     */
    private String currentRuntimeId;
    /**
     * Kept so onLoadEnd, which gets no bundle, can fall back to values from the last onCreate or
     * onNewIntent.
     */
    private Bundle latestLifecycleBundle;

    public TapDBPageLifecycleListener(Activity activity, Function0 gameInfoProvider) {
        Intrinsics.checkNotNullParameter(activity, "activity");
        Intrinsics.checkNotNullParameter(gameInfoProvider, "gameInfoProvider");
        this.gameInfoProvider = gameInfoProvider;
        this.client = LazyKt.lazy(new TapDBProcessClientFactory(activity));
    }

    // Entry point used by the registration callback.
    public static void onRegisterResult(int errno, String message) {
        logInitFailure(errno, message);
    }

    private static final void logInitFailure(int errno, String message) {
        Intrinsics.checkNotNullParameter(message, "message");
        // Zero counts as success and logs nothing; any other errno is logged as a warning.
        if (errno != 0) {
            Log.w(TAG, "TapDB initialize failed: errno=" + errno + ", " + message);
        }
    }

    @Override
    public void onClickExit() {
        IPageListener.DefaultImpls.onClickExit(this);
    }

    @Override
    public void onCreate(Bundle bundle) {
        // Stored before any early exit so onLoadEnd can still read it if this call does not
        // register.
        this.latestLifecycleBundle = bundle;
        Object rv;
        try {
            rv = this.gameInfoProvider.invoke();
        } catch (Throwable e) {
            rv = ResultKt.createFailure(e);
        }
        // A provider failure becomes null, so every value below comes from the bundle alone.
        IRunningGameInfo iRunningGameInfo = (IRunningGameInfo) (rv instanceof Failure ? null : rv);
        // The bundle's versionId wins when positive, otherwise the provider's is used.
        int versionId = Companion.resolveVersionId(bundle != null ? bundle.getInt("versionId", 0) : 0, iRunningGameInfo != null ? iRunningGameInfo.getVersionId() : 0);
        String sessionId = iRunningGameInfo != null ? iRunningGameInfo.getSessionId() : null;
        Companion companion = Companion;
        String sessionIdCandidate = sessionId;
        String sessionIdBundleFallback = bundle != null ? bundle.getString("session_id") : null;
        if (sessionIdBundleFallback == null) {
            sessionIdBundleFallback = "";
        }
        // Here the provider's session id wins and the bundle's session_id is used only when that
        // is null or blank, the reverse of onNewIntent.
        String actualSessionId = companion.resolveBundleValue(sessionIdCandidate, sessionIdBundleFallback);
        // Without a positive version and a session id nothing is registered here, leaving
        // currentRuntimeId null so onLoadEnd registers instead.
        if (versionId > 0 && !StringUtils.isBlank(actualSessionId)) {
            String appId = iRunningGameInfo != null ? iRunningGameInfo.getAppId() : null;
            if (appId == null) {
                appId = "";
            }
            if (StringUtils.isBlank(appId)) {
                String appId2 = bundle != null ? bundle.getString("appId") : null;
                appId = appId2 == null ? "" : appId2;
            }
            // Every call site in this class passes null for userId.
            register(appId, actualSessionId, versionId, engineType(iRunningGameInfo != null ? iRunningGameInfo.getGameType() : null, iRunningGameInfo != null ? Intrinsics.areEqual(iRunningGameInfo.isSceDradabex(), Boolean.TRUE) : false, bundle), null, isLocalMode(iRunningGameInfo, bundle));
        }
    }

    @Override
    public void onDestroy() {
        String runtimeId = this.currentRuntimeId;
        if (runtimeId != null) {
            // The client runtime is stopped before the id is dropped; afterwards dispatch does
            // nothing until a new registration.
            getClient().stop(runtimeId);
        }
        this.currentRuntimeId = null;
    }

    @Override
    public void onFirstFrameRendered(IGamePageHost iGamePageHost) {
        IPageListener.DefaultImpls.onFirstFrameRendered(this, iGamePageHost);
    }

    @Override
    public void onLoadEnd(IGameLoadResult iGameLoadResult) {
        Intrinsics.checkNotNullParameter(iGameLoadResult, "loadResult");
        // Registers only when nothing is registered yet, such as after onCreate skipped
        // registration; later load ends are ignored.
        if (this.currentRuntimeId != null) {
            return;
        }
        Object rv;
        try {
            rv = this.gameInfoProvider.invoke();
        } catch (Throwable e) {
            rv = ResultKt.createFailure(e);
        }
        IRunningGameInfo iRunningGameInfo = (IRunningGameInfo) (rv instanceof Failure ? null : rv);
        Bundle bundle = this.latestLifecycleBundle;
        String appId = iRunningGameInfo != null ? iRunningGameInfo.getAppId() : null;
        if (appId == null) {
            appId = "";
        }
        if (StringUtils.isBlank(appId)) {
            String appId2 = bundle != null ? bundle.getString("appId") : null;
            appId = appId2 == null ? "" : appId2;
        }
        // App id and session id both prefer the provider and fall back to the bundle when null or
        // blank.
        String sessionId = iRunningGameInfo != null ? iRunningGameInfo.getSessionId() : null;
        if (sessionId == null) {
            sessionId = "";
        }
        if (StringUtils.isBlank(sessionId)) {
            String sessionId2 = bundle != null ? bundle.getString("session_id") : null;
            sessionId = sessionId2 == null ? "" : sessionId2;
        }
        // Unlike onCreate, this registers even with a blank id or zero version; register then
        // reports UNAVAILABLE and an empty app version. The load result's version wins when
        // positive.
        register(appId, sessionId, Companion.resolveVersionId(iGameLoadResult.getVersionId(), iRunningGameInfo != null ? iRunningGameInfo.getVersionId() : 0), engineType(iRunningGameInfo != null ? iRunningGameInfo.getGameType() : null, iRunningGameInfo != null ? Intrinsics.areEqual(iRunningGameInfo.isSceDradabex(), Boolean.TRUE) : false, bundle), null, isLocalMode(iRunningGameInfo, bundle));
    }

    @Override
    public void onLoadStart() {
        IPageListener.DefaultImpls.onLoadStart(this);
    }

    @Override
    public void onNewIntent(Bundle bundle) {
        this.latestLifecycleBundle = bundle;
        Object rv;
        try {
            rv = this.gameInfoProvider.invoke();
        } catch (Throwable e) {
            rv = ResultKt.createFailure(e);
        }
        IRunningGameInfo iRunningGameInfo = (IRunningGameInfo) (rv instanceof Failure ? null : rv);
        String oldRuntimeId = this.currentRuntimeId;
        // The previous runtime is stopped and the game marked not started before re-registering;
        // the transition returned by onGameReset has no effect here because currentRuntimeId is
        // already null.
        if (oldRuntimeId != null) {
            getClient().stop(oldRuntimeId);
        }
        this.currentRuntimeId = null;
        this.playingLifecycleState.onGameReset();
        Companion companion = Companion;
        Companion companion2 = Companion;
        String appId = iRunningGameInfo != null ? iRunningGameInfo.getAppId() : null;
        String sessionId = iRunningGameInfo != null ? iRunningGameInfo.getSessionId() : null;
        String gameType = iRunningGameInfo != null ? iRunningGameInfo.getGameType() : null;
        // Bundle values take priority here: bundleValue returns the bundle string when non-blank,
        // else the provider's value or an empty string; gameType follows the same rule before
        // engineType maps it.
        register(companion.bundleValue(bundle, "appId", appId == null ? "" : appId), companion2.bundleValue(bundle, "session_id", sessionId == null ? "" : sessionId), companion2.resolveVersionId(bundle != null ? bundle.getInt("versionId", 0) : 0, iRunningGameInfo != null ? iRunningGameInfo.getVersionId() : 0), engineType(companion2.bundleValue(bundle, "gameType", gameType == null ? "" : gameType), iRunningGameInfo != null ? Intrinsics.areEqual(iRunningGameInfo.isSceDradabex(), Boolean.TRUE) : false, bundle), null, isLocalMode(iRunningGameInfo, bundle));
    }

    @Override
    public void onPause() {
        // onPause and onStop both mark the activity paused; the second of the two returns NONE and
        // sends nothing.
        dispatch(this.playingLifecycleState.onActivityPaused());
    }

    @Override
    public void onRestartGame() {
        // A restart, like a failed start, marks the game not started, which moves a foreground
        // runtime to background.
        dispatch(this.playingLifecycleState.onGameReset());
    }

    @Override
    public void onResume() {
        dispatch(this.playingLifecycleState.onActivityResumed());
    }

    @Override
    public void onStart() {
        IPageListener.DefaultImpls.onStart(this);
    }

    @Override
    public void onStartGameFailed(int code, String reason) {
        dispatch(this.playingLifecycleState.onGameReset());
    }

    @Override
    public void onStartGameSuccess() {
        // Foreground is only entered if the activity is also resumed.
        dispatch(this.playingLifecycleState.onGameStarted());
    }

    @Override
    public void onStop() {
        dispatch(this.playingLifecycleState.onActivityPaused());
    }

    private final void register(String appId, String sessionId, int versionId, String engineType, String userId, boolean localMode) {
        // Example: appId "a1" and sessionId "s9" give "a1:s9"; blank parts still produce an id
        // such as ":s9".
        String runtimeId = TapDBRuntimeId.INSTANCE.of(appId, sessionId);
        this.currentRuntimeId = runtimeId;
        // UNAVAILABLE unless both ids are non-blank; then DISABLED in local mode, OK when
        // TapEnvUtil reports initialized, otherwise still UNAVAILABLE.
        int code = TapDBResultCode.UNAVAILABLE;
        if (!StringUtils.isBlank(appId) && !StringUtils.isBlank(sessionId)) {
            if (localMode) {
                code = TapDBResultCode.DISABLED;
            } else if (TapEnvUtil.INSTANCE.isInitialized()) {
                code = TapDBResultCode.OK;
            }
        }

        Companion companion = Companion;
        // Global only when the code is OK and the environment is oversea-lite; every other case
        // reports CN.
        String region = companion.regionFor(code == TapDBResultCode.OK, TapEnvUtil.INSTANCE.isOverseaLite());
        getClient().register(new TapDBRuntimeRegistration(runtimeId, appId, region, engineType, "2.19.0", companion.appVersionFor(versionId), userId, code), new MultiCallback(18));
    }

    private final TapDBProcessClient getClient() {
        return (TapDBProcessClient) this.client.getValue();
    }

    private final void dispatch(TapDBPlayingTransition tapDBPlayingTransition) {
        String runtimeId = this.currentRuntimeId;
        // With no registered runtime every transition is dropped, and NONE never reaches the
        // client.
        if (runtimeId != null) {
            switch (tapDBPlayingTransition) {
                case ENTER_FOREGROUND:
                    getClient().onForeground(runtimeId);
                    return;
                case ENTER_BACKGROUND:
                    getClient().onBackground(runtimeId);
                    return;
                default:
                    break;
            }
        }
    }

    private final boolean isLocalMode(IRunningGameInfo iRunningGameInfo, Bundle bundle) {
        // A missing envType becomes empty, so TapDBRuntimeModePolicy lets the debug flag decide.
        String string = bundle != null ? bundle.getString("envType") : null;
        if (string == null) {
            string = "";
        }
        // Auto-test counts if either the provider or the bundle's is_auto_test flag says so.
        return TapDBRuntimeModePolicy.INSTANCE.isDisabled(iRunningGameInfo != null ? iRunningGameInfo.isDebug() : false, (iRunningGameInfo != null ? Intrinsics.areEqual(iRunningGameInfo.isAutoTest(), Boolean.TRUE) : false) || (bundle != null && bundle.getBoolean("is_auto_test", false)), bundle != null ? bundle.getBoolean("is_game_debug", false) : false, bundle != null ? bundle.getBoolean("is_game_tool", false) : false, bundle != null ? bundle.getBoolean("sce_test_mode", false) : false, string);
    }

    private final String engineType(String gameType, boolean isSceDradabex, Bundle bundle) {
        // These flags force "tapmaker" before gameType is looked at.
        if (isSceDradabex || (bundle != null && bundle.getBoolean("is_dradabex_game", false)) || (bundle != null && bundle.getBoolean("is_game_tool", false))) {
            return "tapmaker";
        }
        if (gameType != null) {
            switch (gameType) {
                case "h5":
                    return "h5";
                case "sce":
                    return "sce";
                case "game_tool":
                    return "tapmaker";
                case "instant":
                    return "taptap";
                default:
                    break;
            }
        }
        // An unmapped non-blank gameType such as "native" passes through unchanged; null or blank
        // becomes "unknown".
        return (gameType == null || StringUtils.isBlank(gameType)) ? "unknown" : gameType;
    }

    public static final class Companion {
        private Companion() {
        }

        public Companion(DefaultConstructorMarker constructorMarker) {
            this();
        }

        public final String bundleValue(Bundle bundle, String key, String fallback) {
            Intrinsics.checkNotNullParameter(key, "key");
            Intrinsics.checkNotNullParameter(fallback, "fallback");
            // A null bundle, a missing key or a blank value all yield the fallback.
            return resolveBundleValue(bundle != null ? bundle.getString(key) : null, fallback);
        }

        public final String regionFor(boolean isInitialized, boolean isOversea) {
            return (isInitialized && isOversea) ? "Global" : "CN";
        }

        public final String resolveBundleValue(String bundleValue, String fallback) {
            Intrinsics.checkNotNullParameter(fallback, "fallback");
            String value = bundleValue != null ? bundleValue : "";
            return StringUtils.isBlank(value) ? fallback : value;
        }

        public final int resolveVersionId(int bundleVersionId, int infoVersionId) {
            // Example: (0, 7) gives 7 and (5, 7) gives 5; a non-positive info value is returned as
            // is.
            Integer positiveVersionId = bundleVersionId > 0 ? Integer.valueOf(bundleVersionId) : null;
            return positiveVersionId != null ? positiveVersionId.intValue() : infoVersionId;
        }

        public final String appVersionFor(int versionId) {
            String versionText = null;
            // Example: 12 gives "12"; zero or a negative value gives an empty string.
            Integer positiveVersionId = versionId > 0 ? Integer.valueOf(versionId) : null;
            if (positiveVersionId != null) {
                versionText = positiveVersionId.toString();
            }
            if (versionText == null) {
                return "";
            }
            return versionText;
        }
    }
}
