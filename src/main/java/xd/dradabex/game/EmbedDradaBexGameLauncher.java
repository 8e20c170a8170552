/*
 * Connects a native game engine running on the SDL thread to TapOpenSDK services: leaderboards,
 * achievements, relations, rewarded video ads, vibration and Themis/TapDB telemetry. Most entry
 * points called by the engine wrap their arguments in a task object and run it on the UI thread,
 * and each task reports back through native methods or callback ids. State shared across threads
 * lives in static fields: engineState, the configLock that guards rewardConfig and libraryLoaded,
 * and the SDL thread that setupEngine starts. Startup order matters: onCreate sets engineState to
 * 2 and schedules startupTask, setupEngine parses the launch parameters and starts the SDL thread
 * (or defers itself until onEngineReady), and the first nativeUpdate moves engineState to 3.
 * SDK-bound work is tied to sessionCounter, which initSDK, uninitSDK and onDestroy advance, so
 * queued tasks can be matched against a new session.
 */
package xd.dradabex.game;

import android.content.pm.ActivityInfo;
import android.graphics.Rect;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.DisplayMetrics;
import android.util.Log;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.google.gson.JsonSyntaxException;
import com.google.gson.reflect.TypeToken;
import com.zaldetia.sdkbridge.TapOpenSDKEnvironment;
import com.zaldetia.sdkbridge.TapOpenSDKInstance;
import com.zaldetia.sdkbridge.achievement.AchievementManager;
import com.zaldetia.sdkbridge.ad.RewardedVideoAdManager;
import com.zaldetia.sdkbridge.leaderboard.LeaderboardManager;
import com.zaldetia.sdkbridge.leaderboard.SubmitScoreItem;
import com.zaldetia.sdkbridge.relation.RelationManager;
import com.zaldetia.sdkbridge.vibrate.VibrateManager;
import com.taptap.instantgame.capability.dependency.enteroptions.EnterOptions;
import com.taptap.instantgame.capability.dependency.enteroptions.IEnterOptionManager;
import com.tds.themis.Themis;

import java.lang.reflect.Method;
import java.util.Collection;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicInteger;

import org.libsdl.urhox.SDLActivity;

import unnamed.CurrentPlayerScoreTask;
import unnamed.PlayerCenteredScoresTask;
import unnamed.RewardedVideoCloseCallback;
import unnamed.RewardedVideoLoadCallback;
import unnamed.EngineLaunchConfig;
import unnamed.RewardedLoadCallback;
import unnamed.BootstrapCompleteTask;
import unnamed.LifecycleTask;
import unnamed.BootstrapProgressTask;
import unnamed.EngineEventTask;
import unnamed.RuntimePerformanceTask;
import unnamed.SessionTask;
import unnamed.EngineStartupTask;
import unnamed.RewardedVideoTask;
import unnamed.RewardedVideoActionTask;
import unnamed.RewardedListenerTask;
import unnamed.RewardedSession;
import unnamed.LoginRunnable;
import unnamed.AchievementCallback;
import unnamed.AchievementToastTask;
import unnamed.DradaBexDelegateDispatcher;
import unnamed.AchievementTask;
import unnamed.BootstrapErrorTask;
import unnamed.AchievementIncrementTask;
import unnamed.GameHost;
import unnamed.LauncherRunnable;
import unnamed.RelationCallbackAdapter;
import unnamed.TapDbLogEventTask;
import unnamed.TapDbPurchaseTask;
import unnamed.RewardedVideoDestroyTask;
import unnamed.LeaderboardOpenTask;
import unnamed.SubmitScoresTask;
import unnamed.LeaderboardScoresTask;
import unnamed.ApiMarker;

public class EmbedDradaBexGameLauncher extends SCEGameLauncher {
    /**
     * Read only under configLock, by reference snapshot; supplies runtimeExtraJson to native code
     * and the intlEnabled and language values that parseLauncherCommandLine appends.
     */
    public static EngineLaunchConfig rewardConfig = new EngineLaunchConfig();
    public static final Object configLock = new Object();
    /**
     * Set in onLoadLibrary under configLock; until then pushRuntimeExtraJson skips the native
     * call, because a native method called before its library is loaded throws
     * UnsatisfiedLinkError.
     */
    public static boolean libraryLoaded = false;
    /**
     * Bound to the main looper, so startupTask always runs on the UI thread no matter which thread
     * posts it.
     */
    public static final Handler mainHandler = new Handler(Looper.getMainLooper());

    /**
     * Matches "-portrait" anywhere in the string, so "-portrait,-lang=en," gives portrait and any
     * other non-empty line gives user landscape; a null or empty line leaves the current
     * orientation unchanged.
     */
    public final void updateOrientation(String commandLine) {
        if (commandLine == null || commandLine.isEmpty()) {
            return;
        }
        boolean isPortrait = commandLine.contains("-portrait");
        int orientation = isPortrait ? ActivityInfo.SCREEN_ORIENTATION_PORTRAIT
                : ActivityInfo.SCREEN_ORIENTATION_USER_LANDSCAPE;
        Log.v(LOG_TAG, "updateOrientationFromCommandLine: isPortrait=" + isPortrait + ", orientation=" + orientation);
        setRequestedOrientation(orientation);
    }

    /**
     * Turns the JSON launch parameters into a command line, stores it on the live instance and
     * starts the SDL thread; if SDL has not created its thread yet, the launch is parked in
     * pendingLaunch.
     */
    public static void setupEngine(String launchParams) {
        Log.v(LOG_TAG, "setupEngine: launchParams = ".concat(launchParams));
        // State 3 is set by the first nativeUpdate, so repeat calls after the engine is running
        // are ignored.
        if (engineState.get() == 3) {
            Log.v(LOG_TAG, "SCE engine is already active.");
            return;
        }
        String commandLine = parseLauncherCommandLine(launchParams);
        Log.v(LOG_TAG, "parseLauncherCommandLine : " + commandLine);
        if (commandLine == null) {
            Log.e(LOG_TAG, "parseLauncherCommandLine failed.");
            return;
        }
        // Uses the static instance set in onCreate, so this must run while an activity is alive.
        instance.setCommandLine(commandLine);
        instance.updateCurrentGameId();
        instance.updateOrientation(commandLine);
        if (SDLActivity.mSDLThread != null) {
            // The extra JSON is pushed before the thread starts. Holding configLock here and in
            // onLoadLibrary means the push happens whichever comes first, the library load or this
            // start, so the engine gets the JSON once the library is in.
            synchronized (configLock) {
                pushRuntimeExtraJson();
            }
            SDLActivity.mSDLThread.start();
            // While Themis is not ready, the 500 ms delayed startupTask from onCreate is removed
            // and posted again at once; removing it first keeps it from being queued twice.
            if (!instance.themisReady) {
                mainHandler.removeCallbacks(instance.startupTask);
                mainHandler.post(instance.startupTask);
            }
            return;
        }
        // Reaching this line means SDL has no thread yet; the command line is kept so
        // onEngineReady can run the launch later.
        Log.e(LOG_TAG, "SCE engine setup failed. SDL not inited.");
        // Replayed from onEngineReady once SDL is available
        pendingLaunch = new EngineStartupTask(commandLine, 0);
    }

    public static void pushRuntimeExtraJson() {
        if (libraryLoaded) {
            // Sends the current config's runtimeExtraJson to native code; callers hold configLock
            // so this cannot run alongside the libraryLoaded update.
            nativeSetRuntimeExtraJson((String) rewardConfig.runtimeExtraJson);
        }
    }

    /**
     * These statics are created once, on the first onCreate, and survive activity recreation;
     * bootstrapLock being null marks that first creation.
     */
    public static Object bootstrapLock;
    public static DradaBexDelegateDispatcher bootstrapDelegate;
    public static AtomicInteger engineState;
    public static AtomicBoolean exitRequested;
    public static EngineStartupTask pendingLaunch;

    /**
     * Custom Themis fields buffered by themisAddCustomField while themisReady is false; insertion
     * order is kept, and a repeated key replaces its earlier value.
     */
    public final LinkedHashMap customFields = new LinkedHashMap();
    public volatile boolean themisReady = false;

    /**
     * Posted 500 ms after onCreate, re-posted at once by setupEngine while Themis is not ready,
     * and removed in onDestroy.
     */
    public final LauncherRunnable startupTask = new LauncherRunnable(this, 1);

    /**
     * Each of these three is consumed once by nativeUpdate: enginePending on the first tick, and
     * reportPending or pendingCommandLine whenever they are set.
     */
    public boolean enginePending = true;
    public boolean reportPending = false;
    public String pendingCommandLine = null;

    /**
     * Cleared together with reportPending in nativeUpdate.
     */
    public static final AtomicBoolean resumePending = new AtomicBoolean(false);

    public static EmbedDradaBexGameLauncher instance;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Cleared before super.onCreate so the SDL activity sets up with the flag off; the SDL
        // thread is started explicitly in setupEngine.
        SDLActivity.mImmediateStartEngine = false;
        // Only the first creation builds the shared objects; every creation, including later ones,
        // resets engineState to 2 below.
        if (bootstrapLock == null) {
            bootstrapLock = new Object();
            engineState = new AtomicInteger(0);
            exitRequested = new AtomicBoolean(false);
        }
        engineState.set(2);
        super.onCreate(savedInstanceState);
        // Published after super.onCreate, so static code such as setupEngine sees an instance only
        // after the base activity is set up.
        instance = this;
        mainHandler.postDelayed(startupTask, 500L);
    }

    @Override
    public void onDestroy() {
        mainHandler.removeCallbacks(startupTask);
        relationManager = null;
        // Advancing the counter gives a session number different from the ones captured by tasks
        // queued earlier; the kind-2 achievement task is bound to this new number.
        int session = sessionCounter.incrementAndGet();
        runIfSessionCurrent(session, new AchievementTask(this, session, 2));

        super.onDestroy();

        // Queued before instance and currentGameId are cleared, but it runs on the UI thread after
        // this method returns.
        runOnUiThread(new LifecycleTask(3));
        currentGameId = null;
        instance = null;
    }

    @Override
    public final void onEngineReady() {
        Log.v(LOG_TAG, "onEngineReady called");
        // Read and cleared before running, so a launch that parks itself again during run is not
        // wiped out afterwards.
        EngineStartupTask launchTask = pendingLaunch;
        if (launchTask != null) {
            pendingLaunch = null;
            launchTask.run();
        }
        runOnUiThread(new LifecycleTask(2));
    }

    @Override
    public final void onLoadLibrary(List libraries) {
        super.onLoadLibrary(libraries);
        // Sets the flag and pushes the JSON under one lock, so a setupEngine racing on another
        // thread cannot push before the library is marked loaded.
        synchronized (configLock) {
            libraryLoaded = true;
            pushRuntimeExtraJson();
        }
    }

    @Override
    public String getNativeExitMenuRect() {
        DisplayMetrics displayMetrics = SDLActivity.getDisplayDPI();
        GameHost page = TapOpenSDKEnvironment.INSTANCE.getPage();
        if (page == null) {
            return null;
        }
        Rect boundingRect = page.getMenuButtonBoundingRect();
        if (displayMetrics.widthPixels <= 0 || displayMetrics.heightPixels <= 0) {
            return null;
        }

        // Edges as fractions of the screen size, truncated to four decimals
        JsonObject payload = new JsonObject();
        // For example, left = 300 px on a 1080 px wide screen gives 300 / 1080 = 0.27777…, times
        // 10000 = 2777.7, floored to 2777, so 0.2777 is stored.
        payload.addProperty("left", (float) (Math.floor((double) boundingRect.left / (double) displayMetrics.widthPixels * 10000.0d) / 10000.0d));
        payload.addProperty("top", (float) (Math.floor((double) boundingRect.top / (double) displayMetrics.heightPixels * 10000.0d) / 10000.0d));
        payload.addProperty("right", (float) (Math.floor((double) boundingRect.right / (double) displayMetrics.widthPixels * 10000.0d) / 10000.0d));
        payload.addProperty("bottom", (float) (Math.floor((double) boundingRect.bottom / (double) displayMetrics.heightPixels * 10000.0d) / 10000.0d));
        return payload.toString();
    }

    @ApiMarker
    public static String parseLauncherCommandLine(String launchParams) {
        try {
            String commandLine = "";
            Map launchParaMap = (Map) new Gson().fromJson(launchParams, new TypeToken<Map<String, String>>() {
            }.getType());
            if (launchParaMap != null) {
                for (Map.Entry entry : (Set<Map.Entry>) launchParaMap.entrySet()) {
                    // A key with a null value becomes a bare flag such as "-b,", without "=".
                    commandLine += "-" + entry.getKey().toString() + (entry.getValue() != null ? "=" + entry.getValue() : "") + ",";
                }
            }
            EngineLaunchConfig currentConfig;
            synchronized (configLock) {
                // Only the reference is taken under the lock; its fields are read afterwards,
                // outside the lock.
                currentConfig = rewardConfig;
            }
            if (currentConfig.intlEnabled) {
                commandLine += "-intl,";
            }
            String configuredLanguage = (String) currentConfig.language;
            if (!configuredLanguage.isEmpty()) {
                commandLine += "-lang=" + configuredLanguage + ",";
            }
            return commandLine;
        } catch (Exception e) {
            Log.e(LOG_TAG, "parseLauncherCommandLine:" + launchParams + ",error:" + e.getMessage());
            return null;
        }
    }

    /**
     * Wraps the runnable together with the session number it was created for and runs the wrapper
     * on the UI thread.
     */
    public final void runIfSessionCurrent(int session, Runnable runnable) {
        runOnUiThread(new SessionTask(this, session, runnable, 3));
    }

    @Override
    public void loadLeaderboardScores(String scene, String direction, int startRank, String currentPlayer, String playerInfo, long callbackId) {
        Log.v(LOG_TAG, "loadLeaderboardScores: leaderboardId=" + scene + " collection=" + currentPlayer
                + " continuationToken=" + direction + " maxSize=" + startRank + " periodToken=" + playerInfo);
        // The callback id travels with the task so its result can be reported to the matching
        // engine request.
        runOnUiThread(new LeaderboardScoresTask(this, callbackId, scene, direction, startRank, currentPlayer, playerInfo));
    }

    @Override
    public void loadCurrentPlayerLeaderboardScore(String scene, String direction, String mode, long callbackId) {
        Log.v(LOG_TAG, "loadCurrentPlayerLeaderboardScore: leaderboardId=" + scene + " collection=" + direction + " periodToken=" + mode);
        runOnUiThread(new CurrentPlayerScoreTask(this, callbackId, scene, direction, mode));
    }

    @Override
    public void loadPlayerCenteredScores(String scene, String direction, int startRank, long callbackId) {
        Log.v(LOG_TAG, "loadPlayerCenteredScores: leaderboardId=" + scene + " collection=" + direction + " maxCount=" + startRank);
        runOnUiThread(new PlayerCenteredScoresTask(this, callbackId, scene, direction, startRank));
    }

    /**
     * Accepts a JSON array of 1 to 5 score items. For example, "[]", "null" or six items are
     * rejected with "scores count must be 1..5", and malformed JSON is rejected with the parser's
     * message; each failure goes back through the same callback id with code -1.
     */
    @Override
    public void submitScores(String json, long callbackId) {
        try {
            SubmitScoreItem[] items = (SubmitScoreItem[]) new Gson().fromJson(json, SubmitScoreItem[].class);
            if (items == null || items.length == 0 || items.length > 5) {
                reportLeaderboardResult(callbackId, false, null, -1L, "scores count must be 1..5");
                return;
            }
            runOnUiThread(new SubmitScoresTask(this, callbackId, items));
        } catch (JsonSyntaxException | IllegalStateException error) {
            reportLeaderboardResult(callbackId, false, null, -1L, "invalid scores json: " + error.getMessage());
        }
    }

    @Override
    public void openLeaderboard(String leaderboardId, String collection, long callbackId) {
        Log.v(LOG_TAG, "openLeaderboard: leaderboardId=" + leaderboardId + " collection=" + collection);
        runOnUiThread(new LeaderboardOpenTask(this, callbackId, leaderboardId, collection));
    }

    /**
     * Static helper for tasks: when the SDK or its manager is missing, it reports the failure on
     * callbackId and returns null, so callers must stop on null and not report again.
     */
    public static LeaderboardManager requireLeaderboardManager(EmbedDradaBexGameLauncher launcher, long callbackId) {
        TapOpenSDKInstance sdk = launcher.sdkInstance;
        if (sdk == null) {
            launcher.reportLeaderboardResult(callbackId, false, null, -1L, "TapOpenSDK is not initialized");
            return null;
        }
        LeaderboardManager manager = sdk.getLeaderboardManager();
        if (manager == null) {
            launcher.reportLeaderboardResult(callbackId, false, null, -1L, "LeaderboardManager is not available");
        }
        return manager;
    }

    /**
     * Only initSDK, uninitSDK and onDestroy advance it; every other request reads it to tag the
     * work it queues.
     */
    public final AtomicInteger sessionCounter = new AtomicInteger(0);
    /**
     * The counter starts at 0 and only grows, so -1 matches no session until
     * resetAchievementSession sets a real one.
     */
    public int achievementSession = -1;
    public TapOpenSDKInstance pendingSdkInstance = null;
    public AchievementManager achievementManager = null;
    public volatile AchievementCallback achievementListener = null;
    public boolean listenerRegistered = false;
    public TapOpenSDKInstance sdkInstance = null;
    /**
     * Passed to getAchievementManager when the manager is first created.
     */
    public boolean intlMode = true;

    public final void respondBootstrapError(int mode, boolean allowDialog) {
        // The native side takes the flag as an int: 1 for true, 0 for false.
        nativeRespondBootstrapError(mode, allowDialog ? 1 : 0);
    }

    /**
     * Returns the achievement manager only for the session last bound by resetAchievementSession.
     * The manager is created on first use from the bound SDK instance and cached until the next
     * reset. Every failure reports callback id -1 with the operation name and returns null.
     */
    public final AchievementManager requireAchievementManager(int session, String operation) {
        if (achievementSession != session || pendingSdkInstance == null) {
            reportAchievementResult(-1L, operation, "TapOpenSDK is not initialized");
            return null;
        }
        if (achievementManager == null) {
            achievementManager = pendingSdkInstance.getAchievementManager(intlMode);
        }
        if (achievementManager == null) {
            reportAchievementResult(-1L, operation, "AchievementManager is not available");
        }
        return achievementManager;
    }

    /**
     * An unregister failure is logged and swallowed, and the flags are reset either way, so a
     * later registration always starts from a clean state.
     */
    public final void clearAchievementListener() {
        if (achievementManager != null && listenerRegistered && achievementListener != null) {
            try {
                achievementManager.unregisterListener(achievementListener);
            } catch (Throwable error) {
                Log.w(LOG_TAG, "unregister achievement listener failed", error);
            }
        }
        listenerRegistered = false;
        achievementListener = null;
    }

    /**
     * Tears down all state owned by the previous SDK session and binds the new one. Each ad is
     * marked inactive, has states 0 and 1 reset, and is destroyed in a finally block so destroy
     * runs even if setState throws. A failure on one ad is logged and the loop goes on to the
     * rest.
     */
    public static void resetAchievementSession(EmbedDradaBexGameLauncher launcher, int session, TapOpenSDKInstance sdk) {
        HashMap ads = launcher.rewardedVideoAds;
        for (RewardedSession adSession : (Collection<RewardedSession>) ads.values()) {
            try {
                adSession.active = false;
                try {
                    adSession.setState(0, 0L, false);
                    adSession.setState(1, 0L, false);
                } finally {
                    adSession.adManager.destroy();
                }
            } catch (Exception error) {
                Log.w(LOG_TAG, "RewardedVideoAd destroy failed", error);
            }
        }
        // Cleared only after every entry has been visited, because clearing earlier would drop ads
        // before they are destroyed.
        ads.clear();
        launcher.clearAchievementListener();
        launcher.achievementManager = null;
        launcher.achievementSession = session;
        launcher.pendingSdkInstance = sdk;
    }

    @Override
    public void incrementAchievement(String achievementId, int steps) {
        // Achievement requests read the counter without advancing it, so they join the current
        // session instead of starting a new one.
        int session = sessionCounter.get();
        runIfSessionCurrent(session, new AchievementIncrementTask(this, session, achievementId, steps));
    }

    @Override
    public void registerAchievementListener() {
        int session = sessionCounter.get();
        runIfSessionCurrent(session, new AchievementTask(this, session, 1));
    }

    @Override
    public void setAchievementToastEnabled(boolean enabled) {
        int session = sessionCounter.get();
        runIfSessionCurrent(session, new AchievementToastTask(this, enabled, session));
    }

    @Override
    public void showAchievements() {
        int session = sessionCounter.get();
        runIfSessionCurrent(session, new AchievementTask(this, session, 0));
    }

    @Override
    public void unlockAchievement(String achievementId) {
        int session = sessionCounter.get();
        runIfSessionCurrent(session, new SessionTask(this, session, achievementId, 4));
    }

    @Override
    public void unregisterAchievementListener() {
        runIfSessionCurrent(sessionCounter.get(), new LauncherRunnable(this, 0));
    }

    @Override
    public String getLaunchSceneParam() {
        try {
            GameHost page = TapOpenSDKEnvironment.INSTANCE.getPage();
            if (page == null) {
                Log.i(LOG_TAG, "getLaunchSceneParam source=none reason=page-null");
                return "";
            }
            IEnterOptionManager eom = page.getEnterOptionManager();
            if (eom == null) {
                Log.i(LOG_TAG, "getLaunchSceneParam source=none reason=manager-null");
                return "";
            }
            String sceneParam = "";
            EnterOptions enterOptions = eom.getEnterOptions();
            if (enterOptions != null && enterOptions.getQuery() != null) {
                sceneParam = (String) enterOptions.getQuery().get("sceneParam");
                if (sceneParam == null) {
                    sceneParam = "";
                }
            }
            if (sceneParam.length() > 0) {
                Log.i(LOG_TAG, "getLaunchSceneParam source=enter");
                return sceneParam;
            }
            String launchSceneParam = "";
            EnterOptions launchOptions = eom.getLaunchOptions();
            if (launchOptions != null && launchOptions.getQuery() != null) {
                launchSceneParam = (String) launchOptions.getQuery().get("sceneParam");
                if (launchSceneParam == null) {
                    launchSceneParam = "";
                }
            }
            Log.i(LOG_TAG, "getLaunchSceneParam source=".concat(launchSceneParam.length() > 0 ? "launch" : "none"));
            return launchSceneParam;
        } catch (Exception error) {
            Log.i(LOG_TAG, "getLaunchSceneParam source=none reason=error");
            return "";
        }
    }

    public RelationManager relationManager = null;

    /**
     * Maps both null and "" to null, so optional SDK arguments never receive an empty string.
     */
    public static String nonEmptyOrNull(String value) {
        return (value == null || value.length() <= 0) ? null : value;
    }

    /**
     * Reports -1 when the SDK is missing and 501 when it has no relation manager. The manager is
     * cached until onDestroy or uninitSDK clears it.
     */
    public final RelationManager requireRelationManager(long callbackId) {
        TapOpenSDKInstance sdk = sdkInstance;
        if (sdk == null) {
            reportRelationResult(callbackId, -1L, "TapOpenSDK is not initialized");
            return null;
        }
        if (relationManager == null) {
            relationManager = sdk.getRelationManager();
        }
        if (relationManager == null) {
            reportRelationResult(callbackId, 501L, "RelationManager is not available");
        }
        return relationManager;
    }

    @Override
    public void relationShowUserProfile(String sdkUserId, long callbackId) {
        // A null or empty id fails with 400 before any SDK lookup.
        if (sdkUserId == null || sdkUserId.length() == 0) {
            reportRelationResult(callbackId, 400L, "sdkUserId is required");
            return;
        }
        RelationManager manager = requireRelationManager(callbackId);
        if (manager != null) {
            manager.showUserProfile(sdkUserId, new RelationCallbackAdapter(this, callbackId, 0));
        }
    }

    @Override
    public void relationOpenSayHi(String sdkUserId, long callbackId) {
        if (sdkUserId == null || sdkUserId.length() == 0) {
            reportRelationResult(callbackId, 400L, "sdkUserId is required");
            return;
        }
        RelationManager manager = requireRelationManager(callbackId);
        if (manager != null) {
            manager.openSayHi(sdkUserId, new RelationCallbackAdapter(this, callbackId, 0));
        }
    }

    @Override
    public void relationInviteGame(long callbackId) {
        RelationManager manager = requireRelationManager(callbackId);
        if (manager != null) {
            manager.inviteGame(new RelationCallbackAdapter(this, callbackId, 0));
        }
    }

    @Override
    public void relationInviteTeam(String teamId, long callbackId) {
        RelationManager manager = requireRelationManager(callbackId);
        if (manager != null) {
            manager.inviteTeam(nonEmptyOrNull(teamId), new RelationCallbackAdapter(this, callbackId, 0));
        }
    }

    @Override
    public void relationStartMessenger(long callbackId) {
        RelationManager manager = requireRelationManager(callbackId);
        if (manager != null) {
            manager.startMessenger(new RelationCallbackAdapter(this, callbackId, 0));
        }
    }

    @Override
    public void relationGetFriendList(String type, int page, long callbackId) {
        // Values outside 1..50, such as 0 or 51, fail with 400 before the manager is looked up.
        if (page < 1 || page > 50) {
            reportRelationResult(callbackId, 400L, "limit must be between 1 and 50");
            return;
        }
        RelationManager manager = requireRelationManager(callbackId);
        if (manager != null) {
            manager.getFriendList(nonEmptyOrNull(type), page, new RelationCallbackAdapter(this, callbackId, 1));
        }
    }

    @ApiMarker
    public boolean hasBootstrapErrorHandler() {
        synchronized (bootstrapLock) {
            DradaBexDelegateDispatcher delegate = bootstrapDelegate;
            if (delegate != null) {
                try {
                    // A handler counts only if onBootstrapError is overridden beyond the bridge default
                    Method method = DradaBexDelegateDispatcher.class.getMethod("onBootstrapError", String.class, String.class, boolean.class, int.class);
                    return method.getDeclaringClass() != DradaBexBridgeDelegate.class && !method.isSynthetic();
                } catch (NoSuchMethodException error) {
                    return false;
                }
            }
        }
        return false;
    }

    @Override
    public void initSDK(String clientId) {
        Log.v(LOG_TAG, "init embed sdk.");
        // A new session number is taken before the instance is created, so tasks tied to the
        // previous SDK no longer match, and the kind-5 task binds this instance for the new
        // session.
        int session = sessionCounter.incrementAndGet();
        sdkInstance = new TapOpenSDKInstance();
        runIfSessionCurrent(session, new SessionTask(this, session, sdkInstance, 5));
    }

    @Override
    public void uninitSDK() {
        Log.v(LOG_TAG, "uninit embed sdk");
        // The cached relation manager, the session and the SDK reference are all dropped before
        // the kind-3 teardown task runs, so new relation calls fail fast with "not initialized".
        relationManager = null;
        int session = sessionCounter.incrementAndGet();
        sdkInstance = null;
        runIfSessionCurrent(session, new AchievementTask(this, session, 3));
    }

    @Override
    public void loginSDK() {
        Log.v(LOG_TAG, "loginSDKMinigame");
        runOnUiThread(new LoginRunnable(this));
    }

    @Override
    public void logoutSDK() {
        Log.v(LOG_TAG, "logoutSDK");
    }

    /**
     * Maps engine ad ids to their RewardedSession entries; resetAchievementSession destroys and
     * clears every entry when the SDK session changes.
     */
    public final HashMap rewardedVideoAds = new HashMap();

    @ApiMarker
    public void rewardedVideoAdCreate(long adId, String adUnitId) {
        // The SDK reference and the session number are captured on the calling thread, so the UI
        // task works with the values current when the engine asked.
        TapOpenSDKInstance sdk = sdkInstance;
        int session = sessionCounter.get();
        runOnUiThread(new RewardedVideoTask(this, sdk, session, adId, adUnitId));
    }

    @ApiMarker
    public void rewardedVideoAdDestroy(long adId) {
        runOnUiThread(new RewardedVideoDestroyTask(this, adId, 1));
    }

    @ApiMarker
    public void rewardedVideoAdListener(long adId, int eventType, boolean enabled, long listenerId) {
        runOnUiThread(new RewardedListenerTask(this, adId, eventType, enabled, listenerId));
    }

    @ApiMarker
    public void rewardedVideoAdLoad(long adId, long requestId) {
        runOnUiThread(new RewardedVideoActionTask(this, adId, true, requestId));
    }

    @ApiMarker
    public void rewardedVideoAdShow(long adId) {
        runOnUiThread(new RewardedVideoActionTask(this, adId, false, 0L));
    }

    /**
     * Runs the load or show for an existing ad session. A missing session raises
     * IllegalStateException, which is caught like any other failure. Load failures go back on the
     * load-result channel with the request id, success false and code -1; show failures go out as
     * ad event 1 through reportRewardedVideoError.
     */
    public static void loadOrShowRewardedVideoAd(EmbedDradaBexGameLauncher launcher, long adId, boolean load, long requestId) {
        try {
            RewardedSession session = (RewardedSession) launcher.rewardedVideoAds.get(adId);
            if (session == null) {
                throw new IllegalStateException("RewardedVideoAd is unavailable");
            }
            RewardedVideoAdManager adManager = session.adManager;
            if (load) {
                adManager.load(new RewardedLoadCallback(session, requestId));
            } else {
                adManager.show();
            }
        } catch (Exception error) {
            if (load) {
                JsonObject result = new JsonObject();
                result.addProperty("success", Boolean.FALSE);
                result.addProperty("code", -1);
                result.addProperty("message", error.getMessage());
                nativeRewardedVideoAdLoadResult(adId, requestId, result.toString());
            } else {
                reportRewardedVideoError(adId, error);
            }
        }
    }

    public void showRewardVideoAd(String userId, String rewardName, int rewardAmount, String extra) {
        // The ad id comes from the extra argument, with null treated as empty.
        String adId = extra != null ? extra : "";
        if (adId.isEmpty()) {
            EngineLaunchConfig currentConfig;
            synchronized (configLock) {
                currentConfig = rewardConfig;
            }
            // With an empty ad id, the request fails at once unless intl mode is on; in intl mode
            // it goes on with the empty id. For example, extra null with intl off posts result
            // false, code -1.
            if (!currentConfig.intlEnabled) {
                Log.e(LOG_TAG, "showRewardVideoAd failed: ad_id not configured");
                postRewardVideoResult(false, -1, "embed ad_id not configured", "");
                return;
            }
        }
        if (adId.isEmpty()) {
            Log.w(LOG_TAG, "showRewardVideoAd: intl ad_id not configured, delegating to host fallback");
        }
        Log.v(LOG_TAG, "showRewardVideoAd for adid:".concat(adId));
        Log.v(LOG_TAG, "showRewardVideoAd for userid:" + userId + " rewardName: " + rewardName + " rewardAmount: " + rewardAmount + " extra: " + extra);
        TapOpenSDKInstance sdk = sdkInstance;
        if (sdk == null) {
            Log.e(LOG_TAG, "showRewardVideoAd failed: TapOpenSDK is not initialized");
            postRewardVideoResult(false, -1, "TapOpenSDK is not initialized", "");
            return;
        }
        RewardedVideoAdManager adManager = sdk.getRewardedVideoAdManager(adId, false);
        // The close callback is attached before load starts, so a close during or right after
        // loading is not missed.
        adManager.onClose(new RewardedVideoCloseCallback(this));
        adManager.load(new RewardedVideoLoadCallback(this, adManager));
    }

    public void postRewardVideoResult(boolean result, int code, String msg, String extra) {
        // Sent to the script side as the "show_reward_video_ad" JSON event; is_embed is always
        // true for this launcher.
        JsonObject payload = new JsonObject();
        payload.addProperty("result", result);
        payload.addProperty("code", code);
        payload.addProperty("msg", msg);
        payload.addProperty("extra", extra);
        payload.addProperty("is_embed", Boolean.TRUE);
        Log.v(LOG_TAG, "[show_reward_video_ad] post to lua");
        CELauncher.onJsonEvent("show_reward_video_ad", payload.toString());
    }

    @Override
    public void onBootstrapProgress(float progress, String step, String message) {
        // These bootstrap and performance callbacks do no work on the calling thread; each one
        // only queues a UI-thread task carrying its arguments.
        runOnUiThread(new BootstrapProgressTask(progress, step, message));
    }

    @Override
    public void onBootstrapComplete(int mode, String extra) {
        runOnUiThread(new BootstrapCompleteTask(mode, extra));
    }

    @Override
    @ApiMarker
    public void onBootstrapError(String errorType, String errorMessage, int dialogOnly, int action) {
        runOnUiThread(new BootstrapErrorTask(dialogOnly, action, errorType, errorMessage));
    }

    public void onLaunchPerformance(int status, long sequence) {
        runOnUiThread(new EngineEventTask(status, sequence));
    }

    public void onRuntimePerformance(long sessionId, int type, int code, int pid) {
        runOnUiThread(new RuntimePerformanceTask(type, code, pid, sessionId));
    }

    @Override
    public void nativeUpdate() {
        String commandLine = pendingCommandLine;
        if (commandLine != null) {
            pendingCommandLine = null;
            updateOrientation(commandLine);
            reloadWithCommandLine(commandLine);
        }

        // The first tick moves engineState to 3, which after this makes setupEngine a no-op.
        if (enginePending) {
            enginePending = false;
            engineState.set(3);
            runOnUiThread(new LifecycleTask(0));
        }

        if (reportPending) {
            reportPending = false;
            resumePending.set(false);
            runOnUiThread(new LifecycleTask(1));
        }

        // An exit request is answered with result 0 on the next tick, and the flag is reset so it
        // is answered only once.
        if (exitRequested.get()) {
            exitRequested.set(false);
            nativeExitResult(0);
        }
    }

    @Override
    public void tapDBLogEvent(String eventName, String properties, long callbackId) {
        // Both TapDB calls carry the callback id into their UI tasks, which report the outcome.
        runOnUiThread(new TapDbLogEventTask(this, callbackId, eventName, properties));
    }

    @Override
    public void tapDBLogPurchasedEvent(String orderId, String productId, double amount, String currency, String paymentMethod, String properties, long callbackId) {
        runOnUiThread(new TapDbPurchaseTask(this, callbackId, orderId, productId, amount, currency, paymentMethod, properties));
    }

    public void themisAddCustomField(String key, String value) {
        // Fields are buffered until Themis is ready
        synchronized (customFields) {
            if (!themisReady) {
                customFields.put(key, value);
                return;
            }
        }
        Themis.addCustomField(key, value);
    }

    @Override
    public boolean vibrateLong() {
        TapOpenSDKInstance sdk = sdkInstance;
        if (sdk == null) {
            return false;
        }
        VibrateManager vibrateManager = sdk.getVibrateManager();
        if (vibrateManager == null) {
            return false;
        }
        return vibrateManager.vibrateLong();
    }

    @Override
    public boolean vibrateShort(String type) {
        TapOpenSDKInstance sdk = sdkInstance;
        if (sdk == null) {
            return false;
        }
        VibrateManager vibrateManager = sdk.getVibrateManager();
        if (vibrateManager == null) {
            return false;
        }
        return vibrateManager.vibrateShort(type);
    }

    public static native void nativeDetachHostNetwork();

    public static native boolean nativeInstallHostNetwork();

    private native void nativeRespondBootstrapError(int mode, int allowDialogInt);

    private static native void nativeRewardedVideoAdEvent(long adId, int event, String payload, long listenerId);

    private static native void nativeRewardedVideoAdLoadResult(long adId, long requestId, String payload);

    private static native void nativeSetRuntimeExtraJson(String extraJson);

    public native String getRuntimeDebugInfo();

    public native String themisGetExtraMessage();

    public native void uploadLogPack(String logPackId);

    /**
     * Reports a show failure as ad event 1 with code -1 and the exception message; listener id 0
     * ties it to no particular listener.
     */
    public static void reportRewardedVideoError(long id, Exception error) {
        JsonObject errorInfo = new JsonObject();
        errorInfo.addProperty("code", -1);
        errorInfo.addProperty("message", error.getMessage());
        nativeRewardedVideoAdEvent(id, 1, errorInfo.toString(), 0L);
    }

    /**
     * Public static wrappers that let the UI tasks in other classes reach the private native ad
     * callbacks.
     */
    public static void dispatchRewardedVideoAdEvent(long adId, int event, String payload, long listenerId) {
        nativeRewardedVideoAdEvent(adId, event, payload, listenerId);
    }

    public static void dispatchRewardedVideoAdLoadResult(long adId, long requestId, String payload) {
        nativeRewardedVideoAdLoadResult(adId, requestId, payload);
    }

    /**
     * Both accessors return the same SDL thread, which is null until SDL creates it.
     */
    public static Thread getSdlThread() {
        return SDLActivity.mSDLThread;
    }

    public static Thread getEngineThread() {
        return SDLActivity.mSDLThread;
    }
}
