/*
 * Coordinates launching, running and closing mini games inside one host activity, with every
 * change to the launch session going through a single reducer. launchSession runs the startup
 * checks in order: it prepares the SDKs, validates the grant, picks a runtime family from the
 * start response, checks that the runtime is present and then hands the request to a container.
 * Container callbacks such as onGameStarted, onGameHidden and onContainerRendered become events
 * for dispatch. dispatch stores the new sessionState and carries out the returned effects, which
 * include timers, container releases and teardowns that stop containers and report exits. The
 * sessions map, keyed by request id, and sessionState are shared by all of these methods, and
 * isCurrent is checked again after each suspension point so that a superseded or destroyed launch
 * stops quietly.
 */
package unnamed

import android.app.ActivityManager
import android.content.Context
import android.os.Handler
import android.os.Looper
import android.os.SystemClock
import android.os.Trace
import android.provider.Settings
import android.util.Log
import android.widget.Toast
import com.taptap.game.launcher.bean.ExtParams
import com.taptap.game.launcher.bean.TapMiniAppInfo
import com.taptap.instantgame.capability.dependency.page.PageListenerManager
import com.taptap.lite.MainActivity
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.isActive
import kotlinx.coroutines.joinAll
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import org.json.JSONObject
import java.util.ArrayList
import java.util.HashMap
import java.util.concurrent.CancellationException
import kotlin.coroutines.coroutineContext

/**
 * Owns one host page's game sessions. Containers, hooks and trackers are created eagerly, and the
 * init block registers the manager with GameSessions and GameTracker.
 */
class HomeLaunchManager(
    var activity: MainActivity,
    @JvmField val bridge: NativeBridge,
) {
    /**
     * Fallback reporter, used whenever a session snapshot carries no reporter of its own.
     */
    @JvmField var host: GameEventReporter? = null
    /**
     * Cancelled by cancelJobs, and by a teardown of the active session while it is still in the
     * LAUNCHING phase.
     */
    @JvmField var launchJob: Job? = null
    /**
     * Cleared only by cancelJobs among the methods here.
     */
    var timeoutJob: Job? = null
    /**
     * Opened for each launch in launchSession and closed by a teardown when the torn-down session
     * is still active or the container is destroying.
     */
    var ads: AdsSession? = null
    /**
     * Holds "appId/sessionId" for the last resume that onGameResumed handled, so a repeated resume
     * of the same pair does no work.
     */
    var activeKey: String? = null
    /**
     * Makes pauseEngine and resumeEngine one-shot toggles, so a second pause, or a resume without
     * an earlier pause, never reaches EngineBridge.
     */
    var enginePaused = false
    /**
     * Passed to KeepAlivePolicy by canKeepAlive, together with the reducer state.
     */
    @Volatile var pendingLaunches = 0
    // Whether the storage page is open; the storage manager notifies on its rise.
    @Volatile var active = false
    // The storage manager's hooks: its listing is refreshed when the games' phase changes, and
    // its page actions run through callback.
    @Volatile var stateListener: (suspend () -> Any?)? = null
    @Volatile var callback: ResponseCallback? = null
    /**
     * When set, preload does nothing (see isPreloadBlocked).
     */
    var testMode = false
    var deferredAction: DeferredAction? = null
    /**
     * Awaited at the start of every launchSession call; its failures never stop the launch.
     */
    var preLaunchHook: (suspend () -> Unit)? = null
    /**
     * Once set, isCurrent, hasActiveGame and isGameRunning all return false, so every pending
     * launch step returns at its next check.
     */
    @JvmField @Volatile var destroyed = false

    @JvmField val context: Context = activity.applicationContext
    /**
     * Main-thread handler: runOnMain posts to it, and it is where the watchdog runnable is
     * removed.
     */
    @JvmField val mainHandler = Handler(Looper.getMainLooper())
    /**
     * Main-dispatcher scope. Because of the SupervisorJob, a failing child, such as a
     * state-listener call or a stop join, does not cancel the other jobs.
     */
    @JvmField val scope = CoroutineScope(Dispatchers.Main + SupervisorJob())
    /**
     * Timers keyed by effect key: ReportEventWithCallback effects schedule on it and ReportEvent
     * effects cancel.
     */
    val notifier = EventTimers(mainHandler)

    /**
     * The reducer's current state. Only dispatch replaces it, apart from launchSession's change of
     * the runtime spec family.
     */
    @JvmField @Volatile var sessionState: ReduceState = LaunchStates.initial()
    /**
     * Session snapshots keyed by request id (the snapshot's timestamp). A TeardownEffect removes
     * its entry.
     */
    val sessions = HashMap<Long, HandleRequest>(4)
    /**
     * Stop jobs still running. track adds a job and its completion handler removes it again.
     */
    val pendingJobs = ArrayList<Job>(2)
    /**
     * containerFor picks among these three containers by RuntimeFamily ordinal: 0 gives
     * gameRuntime, 1 gives instantRuntime, and 2 or 3 give statsReporter.
     */
    val gameRuntime = WebglHostHandler(context, scope, ResultSupplier(this, 0), this)
    val instantRuntime = WebglHostHandler(context, activity, this)
    val statsReporter = GameHandleLauncher(scope, ResultSupplier(this, 1), this)
    /**
     * Removed from mainHandler once a game starts, renders, resumes or is torn down, and also when
     * refreshKeepAlive finds no running, unpaused game.
     */
    val watchdog = WarmUpTask(0)
    /**
     * Told about every state change by refreshKeepAlive. Its tasks are cancelled when a game
     * becomes visible again or is torn down.
     */
    @JvmField val keepAliveController = DelayedStopTimer(FirstFrameWatchdog(this, 0), TaskCanceller(this, 0), FirstFrameWatchdog(this, 1))
    /**
     * Registered with the application context in init. A registration failure is only logged.
     */
    @JvmField val trimCallbacks = MemoryTrimListener(this)
    @JvmField val eventLog = SessionEventLog()
    // The session's tracking of its games' runtime, stopped on an account change and given up
    // with the page.
    @JvmField val runtimeTracker = RuntimeTracker(this)
    // A timer for the session's idle work; the page's close cancels it, which ends its thread.
    @JvmField val idleTimer = java.util.Timer("NshGameIdle", true)
    /**
     * Installed as GameTracker's callback in init.
     */
    val lifecycleListener = ResultSupplier(this, 2)

    // The host's hold on audio focus and its subscriptions, given up when the page closes.
    @JvmField var audioFocusRequest: Any? = null
    @JvmField var sessionListener: GameEventListener? = null
    @JvmField var networkSubscription: (() -> Unit)? = null
    @JvmField var privacySubscription: (() -> Unit)? = null
    @JvmField var identitySubscription: (() -> Unit)? = null
    @JvmField var teenModeSubscription: (() -> Unit)? = null
    @JvmField var lastState: JSONObject? = null

    /**
     * Handles returned by GameTracker when init adds each runtime hook. All four are assigned in
     * init, which is why none of them needs a default value.
     */
    var runtimeStartHook: TrackerSubscription
    var runtimeStopHook: TrackerSubscription
    var gameSwitchHook: TrackerSubscription
    var gameResumeHook: TrackerSubscription

    init {
        // Registration with the session registry and tracker comes first, so the hooks added below
        // belong to an initialised tracker.
        GameSessions.register(this)
        GameTracker.init(context)
        GameTracker.setCallback(lifecycleListener)
        runtimeStartHook = GameTracker.addRuntimeStartHook(RuntimeStartHook(this))
        runtimeStopHook = GameTracker.addRuntimeStopHook(RuntimeStopHook(this))
        gameSwitchHook = GameTracker.addGameSwitchHook(GameSwitchHook(this))
        gameResumeHook = GameTracker.addGameResumeHook(GameResumeHook(this))
        if (runCatching { context.registerComponentCallbacks(trimCallbacks) }.exceptionOrNull() != null) {
            Log.w("NshGame", "trim_callbacks_register_failed")
        }
        // The page listener classes are added to PageListenerManager once per process. The
        // SdkInitFlags.pageListeners lock and done flag make later managers skip the step, and a
        // failure is logged without stopping construction.
        val pageListenerResult = runCatching {
            val registration = runCatching {
                var registered = false
                val flag = SdkInitFlags.pageListeners
                synchronized(flag) {
                    if (!flag.done) {
                        PageListenerManager.addPageListenerClz(GamePageListener::class.java)
                        PageListenerManager.addPageListenerClz(HostPageListener::class.java)
                        flag.done = true
                        registered = true
                    }
                }
                registered
            }
            if (registration.exceptionOrNull() != null) {
                Log.w("NshGame", "page_listener_register_failed")
            }
        }
        if (pageListenerResult.exceptionOrNull() != null) {
            Log.w("NshGame", "page_listener_register_failed")
        }
        runCatching { }.onFailure { Log.w("NshGame", "runtime_switch_hook_register_failed") }
    }

    /**
     * Runs one launch request from its checks up to the container load. Each failing check reports
     * a code through failLaunch and returns early. A request that is no longer current returns
     * without any report.
     */
    suspend fun launchSession(snapshot: HandleRequest) {
        // The timestamp doubles as the request id: it keys sessions and is compared with
        // sessionState.activeId by isCurrent.
        val requestId = snapshot.timestamp
        val miniAppId = snapshot.appId
        val sessionId = snapshot.acceptedSession
        val grant = snapshot.launchSession
        // The hook may suspend, and a newer request or a destroy can happen meanwhile, so currency
        // is checked right after it.
        runPreLaunchHook()
        if (!isCurrent(requestId)) {
            return
        }
        // The main SDK steps run in the fixed order 3, 10, 4, 5, 11, 6, at most once per process
        // under the flag's lock. If a step throws, done stays false, so the next launch runs all
        // six steps again from step 3.
        val sdkInitError = runCatching {
            val applicationContext = context.applicationContext
            val flag = SdkInitFlags.mainSdk
            val step3 = StartupTaskRunner2(applicationContext, 3)
            val step10 = LazyValueFactory(10)
            val step4 = StartupTaskRunner2(applicationContext, 4)
            val step5 = StartupTaskRunner2(applicationContext, 5)
            val step11 = LazyValueFactory(11)
            val step6 = StartupTaskRunner2(applicationContext, 6)
            synchronized(flag) {
                if (!flag.done) {
                    step3.invoke()
                    step10.invoke()
                    step4.invoke()
                    step5.invoke()
                    step11.invoke()
                    step6.invoke()
                    flag.done = true
                }
            }
        }.exceptionOrNull()
        if (sdkInitError != null) {
            // Only the exception's simple class name is logged and reported, both here and in the
            // two failure branches below.
            Log.e("NshGame", "main_sdk_state_init_failed:" + sdkInitError.javaClass.simpleName)
            failLaunch(
                requestId, "sdk_unavailable",
                mapOf("init_stage" to "ensure_main_sdk", "exception" to sdkInitError.javaClass.simpleName),
            )
            return
        }
        val modulesError = runCatching { BridgeModules.ensureInitialized() }.exceptionOrNull()
        if (modulesError != null) {
            Log.e("NshGame", "bridge_modules_init_failed:" + modulesError.javaClass.simpleName)
            failLaunch(
                requestId, "sdk_unavailable",
                mapOf("init_stage" to "ensure_bridge_modules", "exception" to modulesError.javaClass.simpleName),
            )
            return
        }
        // Credential status is read only when there is no grant. Without a grant the launch always
        // stops: an account present gives credential_unavailable (after a refresh when an account
        // id is known), and no account gives login_required.
        val status = if (grant == null) LaunchSupport.credentialStatus(bridge) else null
        if (grant == null) {
            if (status != null && status.hasAccount()) {
                val accountId = snapshot.accountId
                if (!accountId.isNullOrEmpty()) {
                    bridge.refreshCredential(accountId)
                }
                if (status.isBound()) {
                    status.accountId() == snapshot.accountId
                }
                failLaunch(requestId, "credential_unavailable")
                return
            }
            failLaunch(requestId, "login_required")
            return
        }
        // The grant has to be valid and admitted for the same session id the snapshot accepted.
        // Otherwise the launch ends with credential_unavailable.
        if (grant.admission.sessionId != sessionId || !grant.isValid()) {
            failLaunch(requestId, "credential_unavailable")
            return
        }
        val profile = grant.profile()
        if (profile != null) {
            // extJson that fails to parse leaves json null, so the profile is still saved with a
            // null name and avatar. An empty userName or avatarURL is also stored as null.
            val json = runCatching { JSONObject(profile.extJson()) }.getOrNull()
            val userId = profile.userId()
            val userName = json?.optString("userName")?.takeIf { it.isNotEmpty() }
            val avatarUrl = json?.optString("avatarURL")?.takeIf { it.isNotEmpty() }
            UserStore.save(context, UserProfiles.create(userId, userName, avatarUrl, true))
        }
        // Without ad media in the grant, the launch runs its ads under the media the app's config names.
        val adsConfig = grant.adsConfig() ?: AdsConfig.fromConfig(bridge.config)
        // Opened before the SDK config check, so a not_configured failure below already holds an
        // open ads session; a later teardown closes it.
        ads = AdsSessions.open(adsConfig, snapshot.launchIndex)
        AdsRegistry.register(context, miniAppId, sessionId, adsConfig)
        val sdkConfig = LaunchSupport.resolveSdkConfig(context, bridge)
        // MissingSdkConfig and ResolvedSdkConfig are the only results handled. Any other type
        // throws.
        if (sdkConfig is MissingSdkConfig) {
            failLaunch(requestId, "not_configured")
            return
        }
        if (sdkConfig !is ResolvedSdkConfig) {
            throw NoWhenBranchMatchedException()
        }
        val gameSdkConfig = sdkConfig.config()
        runCatching {
            // Installing ads is best effort: a failure is logged and the launch goes on.
            AdsBridge.install(context, bridge.account.id(), DeferredAction(this, 11), "lite.startup.deferred.ads")
        }.onFailure { Log.w("NshGame", "ads_install_failed") }
        val installError = runCatching {
            // endSection runs in finally, so the trace section is closed even when
            // ConfigConstants.start throws.
            Trace.beginSection("lite.startup.deferred.gameSdk")
            try {
                ConfigConstants.start(context, bridge, gameSdkConfig)
            } finally {
                Trace.endSection()
            }
        }.exceptionOrNull()
        if (installError != null) {
            Log.e("NshGame", "game_sdk_install_failed:" + installError.javaClass.simpleName)
            failLaunch(
                requestId, "sdk_unavailable",
                mapOf("init_stage" to "game_sdk_install", "exception" to installError.javaClass.simpleName),
            )
            return
        }
        // ConfigConstants.start may take a while, so currency is checked again before any launch
        // data is built.
        if (!isCurrent(requestId)) {
            return
        }
        val appInfo = TapMiniAppInfo(miniAppId, null, "release", null, ExtParams(null, sessionId))
        val startResult: StartResult = StartSuccess(grant.startResponse)
        if (startResult !is StartSuccess) {
            if (startResult !is ErrorFailure) {
                throw NoWhenBranchMatchedException()
            }
            Log.w("NshGame", "runtime_start_rejected:http=" + startResult.httpCode + ",code=" + startResult.errorCode)
            failLaunch(requestId, "launch_rejected")
            return
        }
        val response = startResult.data
        if (response == null) {
            failLaunch(requestId, "launch_rejected")
            return
        }
        val gameType = response.gameType
        // Any other game type, including sce, maps to DRADABEX. Types the runtimes cannot run are
        // rejected just below.
        val family = when (gameType) {
            "instant" -> RuntimeFamily.WEBGL
            "game_tool" -> RuntimeFamily.GAME_TOOL
            "h5" -> RuntimeFamily.H5
            else -> RuntimeFamily.DRADABEX
        }
        // The snapshot records type and family so that containerFor, onGameStarted and teardown
        // can find the right runtime later.
        snapshot.gameType = gameType
        snapshot.runtimeFamily = family
        val spec = sessionState.runtimeSpec
        // When the reducer's runtime spec names another family, only its family is swapped. For
        // example, a spec built for WEBGL becomes H5 after an "h5" response.
        if (spec != null && spec.family != family) {
            sessionState = sessionState.copy(runtimeSpec = spec.withFamily(family))
        }
        // game_tool needs non-empty launch params, and sce needs the dradabex engine type. Any type
        // not listed fails as package_type_unsupported.
        val unsupported = when (gameType) {
            "instant" -> null
            "game_tool" -> {
                // An empty or missing launch params string counts as unavailable. For example, ""
                // gives resource_unavailable.
                val launchParams = response.gameToolLaunchData?.launchParams
                if (launchParams != null && launchParams.length != 0) null else "resource_unavailable"
            }
            "sce" -> if (response.sparkLaunchData?.sceEngineType == "dradabex") null else "engine_not_supported"
            "h5" -> null
            else -> "package_type_unsupported"
        }
        if (unsupported != null) {
            failLaunch(requestId, unsupported)
            return
        }
        if (grant == null && (gameType == "sce" || gameType == "game_tool")) {
            val launchParams = response.sparkLaunchData?.launchParams
                ?: response.gameToolLaunchData?.launchParams
            preload(launchParams)
        }
        // pendingTasks is always 0 from here, so checkRuntime's pending-task rule does not apply
        // to this path. A null gameType ends the launch with no report.
        if (!checkRuntime(requestId, gameType ?: return, 0L) || !isCurrent(requestId)) {
            return
        }
        // With a grant, hasCredential checks grant.isValid() again at this later point.
        if (!hasCredential(requestId, snapshot)) {
            failLaunch(requestId, "credential_unavailable")
            return
        }
        val launchInfo = grant?.runtime
        // Set only when the grant's runtime is a dradabex package and the response names the
        // dradabex engine for an sce game.
        val embeddedDradabex = gameType == "sce" && grant != null &&
            launchInfo != null && launchInfo.packageType == "dradabex" &&
            response.sparkLaunchData?.sceEngineType == "dradabex"
        // With a grant, sce runs only on the embedded dradabex path. Every other type not listed
        // fails as runtime_unavailable.
        if (grant != null && gameType != "h5" && gameType != "instant" && gameType != "game_tool" && !embeddedDradabex) {
            failLaunch(requestId, "runtime_unavailable")
            return
        }
        // The response, app info and engine flag stored here are what the container reads when
        // loadById runs.
        snapshot.startResponse = response
        snapshot.miniAppInfo = appInfo
        snapshot.embeddedDradabex = embeddedDradabex
        // A grant's token comes from its ads key. Without one the snapshot's own token is used, or
        // failing that one derived from the session id.
        val adsToken = if (grant != null) {
            BridgeModules.tokenOf(grant.adsKey())
        } else {
            snapshot.adsToken ?: BridgeModules.tokenOf(sessionId)
        }
        // Publishing the ads snapshot is best effort: a failure is logged and the container load
        // still happens.
        runCatching {
            val launchIndex = snapshot.launchIndex
            val account = grant?.account()
            val userId = if (account != null) account.userId else snapshot.accountId
            // The grant's launch info carries no audience or channel, so the snapshot names none.
            val audience = AdsAudiences.NONE
            val channel: String? = null
            // Engine name reported with the ads snapshot
            val engine = if (embeddedDradabex) {
                "dradabex"
            } else if (gameType == "sce" && response.sparkLaunchData?.sceEngineType == "dradabex") {
                "dradabex"
            } else {
                when (gameType) {
                    "game_tool" -> "dradabex"
                    "instant" -> "taptap"
                    "h5" -> "h5"
                    else -> gameType
                }
            }
            AdsBridge.publishSnapshot(miniAppId, sessionId, launchIndex, userId, adsToken, audience, channel, engine)
            AdsBridge.placeSession(sessionId, launchInfo?.adsPolicy)
        }.onFailure { Log.w("NshGame", "ads_snapshot_publish_failed") }
        // Last step: the family's container loads the request. Its later callbacks come back as
        // onGameStarted, onContainerRendered and similar events.
        containerFor(family).loadById(requestId, snapshot)
    }

    fun notifyStarted(snapshot: HandleRequest) {
        val launchId = snapshot.launchId
        val launchIndex = snapshot.launchIndex
        // Without any reporter, neither the snapshot's nor the host, nothing is reported.
        val reporter = snapshot.reporter ?: host ?: return
        val target = reporter as? GameEventReporter
        if (target != null) {
            target.reportAccepted(ResourcePool.create(launchIndex, snapshot.appId, snapshot.acceptedSession, launchId))
            return
        }
        // A reporter that is not a GameEventReporter gets index -1 and an empty launch id in place
        // of the snapshot's values.
        reporter.reportAccepted(ResourcePool.create(-1, snapshot.appId, snapshot.acceptedSession, ""))
    }

    /**
     * Launch info for reporters, built from the snapshot's index, app id, accepted session and
     * launch id.
     */
    fun launchInfoOf(snapshot: HandleRequest): ResourcePool {
        val launchId = snapshot.launchId
        val launchIndex = snapshot.launchIndex
        return ResourcePool.create(launchIndex, snapshot.appId, snapshot.acceptedSession, launchId)
    }

    /**
     * Any failure, including a missing ActivityManager, counts as not low on memory.
     */
    fun isLowMemory(): Boolean {
        return runCatching {
            val manager = activityManager() ?: return false
            val info = ActivityManager.MemoryInfo()
            manager.getMemoryInfo(info)
            info.lowMemory
        }.getOrDefault(false)
    }

    /**
     * Feeds the start to the reducer, then reports only when this id is still the active, running
     * session after the dispatch.
     */
    fun onGameStarted(id: Long, reportEngine: Boolean) {
        val snapshot = sessions[id] ?: return
        // The parent link is dropped once the game has started, so a later teardown never stops
        // the previous session along with this one.
        snapshot.clearParent()
        val effects = dispatch(GameStartedEvent(id, SystemClock.elapsedRealtime()))
        if (sessionState.phase == ContainerPhase.RUNNING && sessionState.activeId == id) {
            // A teardown produced by this very dispatch means the session is already closing, so
            // there is no toast and no report.
            if (effects.any { it is TeardownEffect }) {
                return
            }
            // The toast appears only for launches that arrived with a grant.
            if (snapshot.launchSession != null) {
                Toast.makeText(
                    context,
                    "\u5df2\u901a\u8fc7\u9632\u6c89\u8ff7\u6821\u9a8c\uff0c\u795d\u60a8\u6e38\u620f\u6109\u5feb\uff01",
                    Toast.LENGTH_SHORT,
                ).show()
            }
            if (reportEngine) {
                // sce and game_tool share one engine label. An unknown type reports a null engine.
                val engine = when (snapshot.gameType) {
                    "h5" -> "H5"
                    "sce", "game_tool" -> "DRADABEX_SCE"
                    "instant" -> "INSTANT_WEBGL"
                    else -> null
                }
                GameTracker.init(context)
                GameTracker.reportEngine(snapshot.appId, snapshot.acceptedSession, engine)
            }
            mainHandler.removeCallbacks(watchdog)
            // Forced so the keep-alive controller re-evaluates even without a phase change.
            refreshKeepAlive(true)
            notifyStarted(snapshot)
        }
    }

    /**
     * Turns a hidden container into a HiddenEvent carrying the keep-alive budget and the device's
     * memory state, so the reducer can decide what happens next.
     */
    fun onGameHidden(id: Long, backgrounded: Boolean) {
        val snapshot = sessions[id] ?: return
        if (backgrounded) {
            // Only a move to the background clears the snapshot's flag, which teardown reads
            // before it reports a close.
            snapshot.clearFlagged()
        }
        val elapsedRealtime = SystemClock.elapsedRealtime()
        // The budget comes from the global setting, or 180000 ms (three minutes) when the setting
        // is missing or unreadable. Negative values are clamped, so -5 becomes 0.
        val configured = runCatching {
            Settings.Global.getInt(context.contentResolver, "nsh_game_keepalive_ms", 180000).toLong()
        }.getOrDefault(180000L)
        val keepAliveMs = if (configured >= 0L) configured else 0L
        val lowRam = isLowRamDevice()
        val lowMemory = isLowMemory()
        dispatch(HiddenEvent(id, elapsedRealtime, keepAliveMs, lowRam, lowMemory))
    }

    /**
     * Reports the first render of an active session and wakes anything paused while the game was
     * hidden.
     */
    fun onContainerRendered(id: Long, source: RenderSource, durationMs: Long) {
        val snapshot = sessions[id] ?: return
        dispatch(ContainerVisibility(id, SystemClock.elapsedRealtime()))
        // A render from a session that is no longer active only updates the reducer.
        if (sessionState.activeId == id) {
            mainHandler.removeCallbacks(watchdog)
            keepAliveController.cancelTasks()
            val sourceName = source.name
            resumeEngine()
            PackageWarmer.recents.touch(context, snapshot.appId)
            val reporter = snapshot.reporter ?: host ?: return
            val target = reporter as? GameEventReporter
            if (target != null) {
                target.reportStarted(launchInfoOf(snapshot), sourceName, durationMs)
                return
            }
            // A reporter that is not a GameEventReporter always gets the fixed source
            // "CONTAINER_RENDERED" and a duration of 0, whatever was passed in.
            reporter.reportStarted(
                ResourcePool.create(-1, snapshot.appId, snapshot.acceptedSession, ""),
                "CONTAINER_RENDERED",
                0L,
            )
        }
    }

    /**
     * A container page's first frame (its "first_frame" page event, PrewarmCallback) while its
     * session is the active launch: the WebGL and H5 runtimes send no render report of their own
     * (the engine launcher's sessions send a FirstFrameEvent), so the page's stands for theirs.
     */
    fun onPageFirstFrame(sessionId: String, durationMs: Long) {
        val id = sessionState.activeId
        val snapshot = sessions[id] ?: return
        // The comparison relies on RuntimeFamily's declaration order: only families declared
        // before DRADABEX count.
        if (snapshot.acceptedSession == sessionId && snapshot.runtimeFamily.ordinal < RuntimeFamily.DRADABEX.ordinal) {
            onContainerRendered(id, RenderSource.CONTAINER_RENDERED, durationMs)
        }
    }

    /**
     * Handles a resume reported for an app and session. Only a GameEventReporter host is served,
     * and each new app/session pair is handled once.
     */
    fun onGameResumed(id: String, sessionId: String) {
        val reporter = host as? GameEventReporter
        if (reporter != null) {
            val key = "$id/$sessionId"
            // For example, resuming "a/s1" twice runs this block once, and a later "a/s2" runs it
            // again.
            if (key != activeKey) {
                activeKey = key
                resumeEngine()
                PackageWarmer.recents.touch(context, id)
                dispatch(ContainerVisibility(sessionState.activeId, SystemClock.elapsedRealtime()))
                mainHandler.removeCallbacks(watchdog)
                keepAliveController.cancelTasks()
                val snapshot = currentSnapshot()
                if (snapshot != null) {
                    val info = launchInfoOf(snapshot)
                    val tracker = reporter.tracker
                    if (info.path.isNotEmpty()) {
                        tracker.sendLaunchStarted(info.token, info.path)
                    }
                    // A matching snapshot found in the active or pending slot is promoted to
                    // active and the pending slot is cleared. Without a match, a new snapshot is
                    // created for this launch info.
                    var previous = GameStateMessages.matchSnapshot(reporter.tracker.activeLaunch, reporter.tracker.pendingLaunch, info)
                    if (previous != null) {
                        reporter.tracker.activeLaunch = previous
                        reporter.tracker.pendingLaunch = null
                    }
                    if (previous == null) {
                        previous = HostTracker.createSnapshot(reporter.tracker, info)
                    }
                    val sessionTracker = reporter.tracker
                    val infoSessionId = info.path
                    var traceId: String? = info.token
                    // An empty token falls back to the previous snapshot's request token, and then
                    // to "".
                    if (traceId!!.length == 0) {
                        traceId = previous?.requestToken()
                        if (traceId == null) {
                            traceId = ""
                        }
                    }
                    // The launch index is the info's own value when it is not negative, otherwise
                    // the previous snapshot's index, otherwise -1.
                    sessionTracker.cacheLaunchInfo(
                        if (info.type >= 0) info.type else previous?.launchIndex() ?: -1,
                        infoSessionId,
                        traceId,
                        previous?.source(),
                    )
                    reporter.tracker.sendViewEvent("lite.gameResumed", GameStateMessages.resumedPayload(info, previous))
                    Log.i("NshGame", "game_resumed")
                }
            }
        }
    }

    /**
     * Runs inline when already on the main looper. Otherwise the block is posted and runs later.
     */
    fun runOnMain(block: () -> Unit) {
        if (Looper.myLooper() == Looper.getMainLooper()) {
            block()
            return
        }
        mainHandler.post { block() }
    }

    /**
     * Drops the session's cached launch info and, while the tracker is alive, finishes the active
     * snapshot for that session, or the pending one when the active one does not match.
     */
    fun onSessionRemoved(sessionId: String) {
        val reporter = host as? GameEventReporter ?: return
        reporter.tracker.launchInfoCache.remove(sessionId)
        if (!reporter.tracker.destroyed) {
            val snapshot = reporter.tracker.activeLaunch?.takeIf { it.sessionId() == sessionId }
                ?: reporter.tracker.pendingLaunch?.takeIf { it.sessionId() == sessionId }
                ?: return
            HostTracker.finishSnapshot(reporter.tracker, snapshot)
        }
    }

    fun hasClass(name: String): Boolean {
        // Passing false for initialize checks that the class exists without running its static
        // initialisers.
        return runCatching { Class.forName(name, false, context.classLoader) }.isSuccess
    }

    /**
     * Called with force false at the end of every dispatch. The watchdog is removed whenever no
     * running, unpaused game is left.
     */
    fun refreshKeepAlive(force: Boolean) {
        if (destroyed || sessionState.phase != ContainerPhase.RUNNING || sessionState.isPaused) {
            mainHandler.removeCallbacks(watchdog)
        }
        keepAliveController.onStateChanged(destroyed, sessionState, force)
    }

    /**
     * Keeps a stop job in pendingJobs until it completes. A null job is ignored.
     */
    fun track(job: Job?) {
        if (job == null) {
            return
        }
        pendingJobs.add(job)
        job.invokeOnCompletion { pendingJobs.remove(job) }
    }

    fun activityManager(): ActivityManager? {
        // "activity" is the ACTIVITY_SERVICE name. Any failure or a wrong type gives null.
        return runCatching { context.getSystemService("activity") as? ActivityManager }.getOrNull()
    }

    fun containerFor(family: RuntimeFamily): RecordSource {
        // Ordinals above 3 throw.
        return when (family.ordinal) {
            0 -> gameRuntime
            1 -> instantRuntime
            2, 3 -> statsReporter
            else -> throw NoWhenBranchMatchedException()
        }
    }

    /**
     * A CancellationException is rethrown only when the calling coroutine itself is cancelled. A
     * cancellation raised inside the hook while the caller is still active is swallowed like any
     * other error.
     */
    suspend fun runPreLaunchHook() {
        try {
            preLaunchHook?.invoke()
        } catch (e: CancellationException) {
            if (!coroutineContext.isActive) {
                throw e
            }
        } catch (e: Throwable) {
            // hook failures do not block the launch
        }
    }

    /**
     * Releases the owner registration, cancels the timeout and launch jobs and releases the
     * engine. The engine release is last, after the jobs that could still use it are cancelled.
     */
    fun cancelJobs() {
        OwnerRegistry.release(this)
        timeoutJob?.cancel(null)
        timeoutJob = null
        launchJob?.cancel(null)
        launchJob = null
        releaseEngine()
    }

    /**
     * Confirms the runtime for a game type. A check that fails reports its own code through
     * failLaunch and returns false.
     */
    suspend fun checkRuntime(id: Long, gameType: String, pendingTasks: Long): Boolean {
        val context = this.context
        if (gameType == "h5" && H5CapabilityGate.isEnabled(context)) {
            @Suppress("UNCHECKED_CAST")
            val webViewStatus = withContext(Dispatchers.IO, SuspendTask(this, null, 3) as suspend CoroutineScope.() -> CapabilityGate)
            if (!webViewStatus.isSupported()) {
                H5CapabilityGate.recordBlocked(context, webViewStatus)
                try {
                    // Failing to open the upgrade screen is ignored, and the launch still fails
                    // with webview_too_old.
                    context.startActivity(UpgradeIntents.create(context, webViewStatus.describe()))
                } catch (e: Throwable) {
                }
                failLaunch(id, "webview_too_old")
                return false
            }
        }
        val runtime = instantRuntime
        if (gameType == "instant") {
            val reason = runtime.engineHandle().unavailableReason()
            if (reason != null) {
                failLaunch(id, reason)
                return false
            }
        }
        if (gameType != "sce" && gameType != "game_tool") {
            if (!isRuntimeInstalled(gameType)) {
                val available = runtime.engineHandle().available()
                // For example, an h5 game whose container class is missing gives artifact_missing,
                // while an instant game whose engine is unavailable gives runtime_unavailable.
                failLaunch(id, if ("instant" == gameType && !available) "runtime_unavailable" else "artifact_missing")
                return false
            }
        } else {
            // Any non-zero pending task count stops an sce or game_tool launch before its config
            // and classes are looked at.
            if (pendingTasks != 0L) {
                failLaunch(id, "runtime_unavailable")
                return false
            }
            if (RuntimeConfigs.resolve(context) is InvalidRuntimeConfig) {
                failLaunch(id, "runtime_config_invalid")
                return false
            }
            if (!isRuntimeInstalled(gameType)) {
                failLaunch(id, "runtime_unavailable")
                return false
            }
        }
        return true
    }

    /**
     * The snapshot of the active request id, or null once teardown has removed it.
     */
    fun currentSnapshot(): HandleRequest? {
        return sessions[sessionState.activeId]
    }

    @JvmName("dispatchEvent")
    fun dispatch(event: ContainerEvent): List<LaunchEffect> {
        val before = sessionState
        val result = LaunchSupport.reduce(before, event)
        // The state is stored before any effect runs, so isCurrent, currentSnapshot and nested
        // dispatches all see the new state.
        sessionState = result.state
        val after = result.state
        val effects = result.effects
        if (before.phase != after.phase) {
            // Runs only on a phase change, in its own coroutine. A failing listener is ignored.
            stateListener?.let { listener -> scope.launch { runCatching { listener() } } }
        }
        // Fires only on the edge into closed, so the close is reported once, as a user exit, for
        // the session that was active before.
        if (!before.isClosed && after.isClosed) {
            val snapshot = sessions[before.activeId]
            if (snapshot != null) {
                notifyClosed(snapshot, true)
            }
        }
        // A return from keep-alive to running sends an active game state message, unless the
        // reducer already emitted a KeepEvent for it.
        if (before.phase == ContainerPhase.HIDDEN_KEEP_ALIVE && after.phase == ContainerPhase.RUNNING &&
            effects.none { it is KeepEvent }
        ) {
            val snapshot = sessions[after.activeId]
            if (snapshot != null) {
                val reporter = host as? GameEventReporter
                if (reporter != null) {
                    val miniAppId = snapshot.appId
                    val sessionId = snapshot.acceptedSession
                    if (!reporter.tracker.destroyed) {
                        reporter.tracker.sendLaunchStarted(miniAppId, sessionId)
                        val state = GameStateMessages.findSessionState(sessionId, reporter.tracker.activeLaunch, reporter.tracker.launchInfoCache)
                        val traceId = state?.requestToken()?.takeIf { it.isNotEmpty() }
                        val launchIndex = state?.launchIndex()?.takeIf { it >= 0 }
                        reporter.tracker.sendViewEvent(
                            "lite.gameState",
                            MediaUtils.buildSessionStateMapNoClosed(true, miniAppId, sessionId, traceId, launchIndex, state?.infoKey()),
                        )
                        Log.i("NshGame", "game_state_sent:active=true")
                    }
                }
            }
        }
        for (effect in effects) {
            when (effect) {
                is ReportEvent -> notifier.cancel(effect.key)
                is ReportEventWithCallback ->
                    notifier.schedule(effect.key, effect.delayMs, effect.event, TimerCallback(this, 2))
                is ReleaseEvent -> {
                    val snapshot = sessions[effect.id]
                    if (snapshot != null) {
                        containerFor(snapshot.runtimeFamily).release(snapshot)
                    }
                }
                is KeepEvent, is ContainerAcceptedEvent -> {}
                is TeardownEffect -> {
                    val id = effect.id
                    val reason = effect.reason
                    // Removing the snapshot makes a second teardown of the same id do nothing.
                    val snapshot = sessions.remove(id)
                    if (snapshot != null) {
                        val elapsedRealtime = SystemClock.elapsedRealtime()
                        val currentTimeMillis = System.currentTimeMillis()
                        // The launch job is cancelled only when this session was the active one
                        // and still launching. A teardown of an older session leaves it running.
                        if (before.activeId == id && before.phase == ContainerPhase.LAUNCHING) {
                            launchJob?.cancel(null)
                            launchJob = null
                        }
                        if (snapshot.ownsEngine) {
                            releaseEngine()
                        }
                        // Resumed whether or not this session paused the engine. enginePaused
                        // keeps the call harmless when nothing was paused.
                        resumeEngine()
                        mainHandler.removeCallbacks(watchdog)
                        keepAliveController.cancelTasks()
                        // Owner registration and the ads session are released only while the
                        // torn-down id is still active or the container is destroying. A teardown
                        // of a replaced session leaves them for the new launch.
                        if (sessionState.activeId == id || sessionState.phase == ContainerPhase.DESTROYING) {
                            OwnerRegistry.release(this)
                            val session = ads
                            if (session != null) {
                                ads = null
                                AdsSessions.close(session)
                            }
                        }
                        runCatching {
                            val miniAppId = snapshot.appId
                            val sessionId = snapshot.acceptedSession
                            // An empty session id is passed on as null.
                            AdsBridge.revokeSnapshot(miniAppId, if (sessionId.length == 0) null else sessionId)
                        }.onFailure { Log.w("NshGame", "ads_snapshot_revoke_failed") }
                        val container = containerFor(snapshot.runtimeFamily)
                        // Captured from the state before reduction, since teardown may already
                        // have changed the phase.
                        val wasVisible = before.phase == ContainerPhase.RUNNING || before.phase == ContainerPhase.HIDDEN_KEEP_ALIVE
                        // When the allowance expires while an DRADABEX or GAME_TOOL game is running,
                        // the exit is reported only after the container has finished stopping.
                        // LaunchFailedEvent follows after that.
                        if (reason == ExitReason.ALLOWANCE_EXPIRED && before.phase == ContainerPhase.RUNNING &&
                            (snapshot.runtimeFamily == RuntimeFamily.DRADABEX || snapshot.runtimeFamily == RuntimeFamily.GAME_TOOL)
                        ) {
                            // On this path the stop is awaited inside a tracked coroutine, so the
                            // termination report and LaunchFailedEvent both come after the
                            // container has stopped.
                            track(scope.launch {
                                container.openCursor(snapshot, reason)?.join()
                                if (wasVisible) {
                                    val reporter = (snapshot.reporter ?: host) as? GameEventReporter
                                    reporter?.reportTerminated(launchInfoOf(snapshot), snapshot.exitCode, elapsedRealtime, currentTimeMillis)
                                }
                                dispatch(LaunchFailedEvent(id))
                            })
                        } else {
                            val stopJob = container.openCursor(snapshot, reason)
                            // While launching, the parent session that the new launch replaced is
                            // stopped as well. The link is cleared first so the parent is stopped
                            // only once.
                            val previous = snapshot.parent
                            snapshot.clearParent()
                            val previousStopJob = if (previous != null && before.phase == ContainerPhase.LAUNCHING) {
                                containerFor(previous.runtimeFamily).openCursor(previous, reason)
                            } else {
                                null
                            }
                            track(stopJob)
                            track(previousStopJob)
                            if (before.phase == ContainerPhase.LAUNCHING) {
                                // For example, LAUNCH_TIMEOUT gives "timeout", and LAUNCH_FAILED
                                // after failLaunch(id, "not_configured") gives "not_configured".
                                // Any other reason uses the stored code, or "launch_rejected" when
                                // none is stored.
                                val code = when (reason) {
                                    ExitReason.LAUNCH_TIMEOUT -> "timeout"
                                    ExitReason.RESUME_REJECTED -> "launch_rejected"
                                    else -> snapshot.errorCode ?: "launch_rejected"
                                }
                                if (reason == ExitReason.LAUNCH_TIMEOUT || reason == ExitReason.LAUNCH_FAILED ||
                                    reason == ExitReason.ALLOWANCE_EXPIRED
                                ) {
                                    notifyLaunchFailed(
                                        snapshot,
                                        code,
                                        if (reason == ExitReason.LAUNCH_FAILED) snapshot.extras as Map<String, Any?> else emptyMap(),
                                        if (reason == ExitReason.LAUNCH_FAILED) snapshot.retryable else true,
                                    )
                                }
                            } else if (wasVisible) {
                                // A flagged session reports a close unless the container is
                                // already closed or the exit comes from a game switch, a rejected
                                // resume or the host closing.
                                if (snapshot.flagged && !sessionState.isClosed && reason != ExitReason.SWITCH_GAME &&
                                    reason != ExitReason.RESUME_REJECTED && reason != ExitReason.HOST_CLOSED
                                ) {
                                    notifyClosed(snapshot, reason == ExitReason.USER_EXIT)
                                }
                                var exitCode = snapshot.exitCode
                                // Zero means the container set no exit code, so one is derived
                                // from the reason (the codes MiscUtils.describeExitReason names:
                                // 1 user_exit, 3 runtime_error, 4 session_expired, 5
                                // crash_recovered, 6 unknown).
                                if (exitCode == 0) {
                                    exitCode = when (reason) {
                                        ExitReason.RUNTIME_ERROR -> 3
                                        ExitReason.SESSION_EXPIRED -> 4
                                        ExitReason.USER_EXIT, ExitReason.SWITCH_GAME, ExitReason.HOST_CLOSED,
                                        ExitReason.PRIVACY_WITHDRAWN, ExitReason.ALLOWANCE_EXPIRED -> 1
                                        ExitReason.RESUME_REJECTED -> 5
                                        else -> 6
                                    }
                                }
                                val reporter = (snapshot.reporter ?: host) as? GameEventReporter
                                reporter?.reportTerminated(launchInfoOf(snapshot), exitCode, elapsedRealtime, currentTimeMillis)
                            }
                            // LaunchFailedEvent is dispatched only after every stop job ends: at
                            // once when there are none, on completion when there is one, and after
                            // joinAll when there are two.
                            val jobs = listOfNotNull(stopJob, previousStopJob)
                            when (jobs.size) {
                                0 -> dispatch(LaunchFailedEvent(id))
                                1 -> jobs[0].invokeOnCompletion(LaunchStopCallback(this, id, 0))
                                else -> scope.launch {
                                    jobs.joinAll()
                                    dispatch(LaunchFailedEvent(id))
                                }
                            }
                        }
                    }
                }
                else -> throw NoWhenBranchMatchedException()
            }
        }
        // Runs after all effects, including any nested dispatches, so keep-alive sees the final
        // state.
        refreshKeepAlive(false)
        return result.effects
    }

    /**
     * Reports a session as inactive, after first prefetching packaged apps so they are ready for
     * their next launch.
     */
    fun notifyClosed(snapshot: HandleRequest, userExit: Boolean) {
        val miniAppId = snapshot.appId
        if (MiniAppIds.isPackaged(miniAppId)) {
            // The handler is read under PackageWarmer's lock. Without one, the prefetch runs in
            // PackageWarmer's own scope on the application context.
            val handler = synchronized(PackageWarmer.lock) { PackageWarmer.handler }
            if (handler != null) {
                handler.invoke(miniAppId)
            } else {
                val applicationContext = context.applicationContext
                PackageWarmer.scope.launch { PackageWarmer.prefetch(applicationContext, miniAppId) }
            }
        }
        val reporter = snapshot.reporter ?: host ?: return
        val target = reporter as? GameEventReporter
        if (target != null) {
            target.reportInactive(launchInfoOf(snapshot), userExit)
            return
        }
        // A reporter that is not a GameEventReporter is always told userExit false, with index -1
        // and an empty launch id.
        reporter.reportInactive(ResourcePool.create(-1, snapshot.appId, snapshot.acceptedSession, ""), false)
    }

    fun notifyLaunchFailed(snapshot: HandleRequest, code: String, extras: Map<String, Any?>, retryable: Boolean) {
        val reporter = snapshot.reporter ?: host ?: return
        val target = reporter as? GameEventReporter
        if (target != null) {
            target.reportFailed(launchInfoOf(snapshot), code, extras, retryable)
            return
        }
        // The fallback reporter receives only the app id and the code. Extras and the retry flag
        // are dropped.
        reporter.reportFailedForMiniapp(snapshot.appId, code)
    }

    /**
     * sce and game_tool need both container classes present. Unknown types always count as not
     * installed.
     */
    fun isRuntimeInstalled(type: String): Boolean {
        return when (type) {
            "instant" -> instantRuntime.engineHandle().available()
            "sce", "game_tool" ->
                hasClass("com.taptap.scegame.container.SCEDradaBexActivity") && hasClass("xd.dradabex.game.EmbedDradaBexGameLauncher")
            "h5" -> hasClass("com.taptap.h5game.container.H5GameActivity")
            else -> false
        }
    }

    /**
     * Records a failure on the current request. Calls for a request that is no longer current, or
     * one without a snapshot, do nothing.
     */
    fun failLaunch(id: Long, code: String, extras: Map<String, Any?> = emptyMap(), retryable: Boolean = true) {
        if (isCurrent(id)) {
            val snapshot = sessions[id] ?: return
            snapshot.errorCode = code
            snapshot.extras = extras
            snapshot.retryable = retryable
            // While launching, the failure goes through the reducer as LaunchErrorEvent, and
            // teardown then reads the code, extras and retry flag stored just above. In any other
            // phase it is reported directly.
            if (sessionState.phase == ContainerPhase.LAUNCHING) {
                dispatch(LaunchErrorEvent(id))
                return
            }
            notifyLaunchFailed(snapshot, code, extras, retryable)
        }
    }

    /**
     * hasEngine is true if any tracked session, not only the active one, uses DRADABEX or GAME_TOOL.
     */
    fun canKeepAlive(): Boolean {
        val state = sessionState
        val hasEngine = sessions.values.any {
            it.runtimeFamily == RuntimeFamily.DRADABEX || it.runtimeFamily == RuntimeFamily.GAME_TOOL
        }
        // The policy also gets the pending launch count and the runtime restriction flag.
        return KeepAlivePolicy.canKeepAlive(state, hasEngine, pendingLaunches, RuntimeFlags.isRestricted())
    }

    /**
     * Ends everything once privacy consent is gone. Jobs are cancelled first, so a launch in
     * progress cannot continue after the close-all dispatch. Each later step is guarded on its
     * own, so one failure does not skip the rest.
     */
    fun onPrivacyWithdrawn() {
        cancelJobs()
        dispatch(CloseAllEvent(ExitReason.PRIVACY_WITHDRAWN))
        statsReporter.stopAll("privacy_withdrawn")
        instantRuntime.stopAll()
        try {
            EngineBridge.shutdown()
        } catch (e: Throwable) {
        }
        // Tracked sessions are collected before ads are cleared and are then handed to
        // clearSessions. A failed collection gives an empty list.
        val trackedSessions = runCatching { GameTracker.collectSessions() }.getOrDefault(emptyList())
        try {
            AdsBridge.clear()
        } catch (e: Throwable) {
        }
        try {
            GameTracker.clearSessions(trackedSessions)
        } catch (e: Throwable) {
        }
    }

    /** Consent withdrawn since the session last looked ends what it runs. */
    fun syncPrivacy() {
        if (!CommonUtils2.isPrivacyAccepted(bridge)) {
            onPrivacyWithdrawn()
        }
    }

    // The storage manager's view of the container: its phase and the game in front.
    val runtime: ContainerRuntime
        get() = sessionState.let { ContainerRuntime(it.phase, sessions[it.activeId]) }

    /** A launch under way or a game open: its files are in use. */
    fun hasActiveGame(): Boolean {
        return !destroyed && sessionState.phase != ContainerPhase.IDLE
    }

    fun isGameRunning(): Boolean {
        return !destroyed && sessionState.phase == ContainerPhase.RUNNING
    }

    /**
     * Checked after every suspension in launchSession. A destroyed manager has no current request.
     */
    fun isCurrent(id: Long): Boolean {
        return !destroyed && sessionState.activeId == id
    }

    /**
     * With a grant, the result is the grant's validity. Without one, a credential refresh may be
     * requested but the result is always false.
     */
    fun hasCredential(id: Long, snapshot: HandleRequest): Boolean {
        if (isCurrent(id)) {
            val grant = snapshot.launchSession
            val authorized = if (grant != null) {
                grant.isValid()
            } else {
                val accountId = snapshot.accountId
                if (!accountId.isNullOrEmpty()) {
                    bridge.refreshCredential(accountId)
                }
                false
            }
            if (authorized) {
                return true
            }
        }
        return false
    }

    fun isPreloadBlocked(): Boolean {
        // Either test mode or the runtime restriction flag blocks preloading.
        return testMode || RuntimeFlags.isRestricted()
    }

    fun isLowRamDevice(): Boolean {
        // A missing ActivityManager or any failure counts as not a low-RAM device.
        return runCatching {
            val manager = activityManager()
            manager != null && manager.isLowRamDevice
        }.getOrDefault(false)
    }

    fun resumeEngine() {
        if (!enginePaused) {
            return
        }
        // The flag is cleared before the engine call, so a failing resume still counts as resumed
        // and is not retried by the next call.
        enginePaused = false
        try {
            EngineBridge.resume()
        } catch (e: Throwable) {
        }
    }

    fun pauseEngine() {
        if (enginePaused) {
            return
        }
        // Set before the engine call, so a failing pause is still treated as paused until
        // resumeEngine runs.
        enginePaused = true
        try {
            EngineBridge.pause()
        } catch (e: Throwable) {
        }
    }

    /**
     * Preloads only non-empty params, only while the manager is alive and preloading is not
     * blocked, and only when the bridge is attached, ready and has a non-anonymous account. Using
     * a preload slot happens inside that same check.
     */
    fun preload(launchParams: String?) {
        if (launchParams != null && launchParams.length != 0 && !destroyed && !isPreloadBlocked()) {
            val allowed = runCatching {
                if (BridgeState.isAttached(bridge) && !NativeBridge.isAnonymous(bridge.account) && bridge.isReady()) {
                    bridge.consumePreloadSlot()
                    true
                } else {
                    false
                }
            }.getOrDefault(false)
            if (allowed) {
                try {
                    EngineBridge.preload(context, launchParams)
                } catch (e: Throwable) {
                }
            }
        }
    }

    companion object {
        /**
         * Engine release failures are ignored, so cancelJobs and teardown always run their
         * remaining steps.
         */
        fun releaseEngine() {
            try {
                EngineBridge.release()
            } catch (e: Throwable) {
            }
        }

        /**
         * Dradabex takes precedence over the container type. Anything else defaults to WEBGL.
         */
        fun familyOf(info: LaunchInfo): RuntimeFamily {
            // The package type alone decides: "dradabex" gives DRADABEX, "h5_game" gives H5, and
            // anything else, including null, gives WEBGL.
            if (info.packageType == "dradabex") {
                return RuntimeFamily.DRADABEX
            }
            if (info.packageType == "h5_game") {
                return RuntimeFamily.H5
            }
            return RuntimeFamily.WEBGL
        }
    }
}
