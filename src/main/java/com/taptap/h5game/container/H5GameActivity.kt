package com.taptap.h5game.container

import android.app.Activity
import android.app.ActivityManager
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.content.res.Configuration
import android.graphics.Bitmap
import android.graphics.Rect
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.os.SystemClock
import android.view.PixelCopy
import android.view.View
import android.view.ViewGroup
import android.webkit.CookieManager
import android.webkit.WebView

import androidx.appcompat.app.AppCompatActivity

import com.google.gson.JsonObject
import com.taptap.h5game.container.web.GameWebChromeClient
import com.taptap.h5game.container.web.GameWebViewClient
import com.taptap.h5game.container.web.GameWebViewInterface
import com.taptap.h5game.container.web.TapCodeDeveloperHandler
import com.taptap.instantgame.capability.dependency.bean.GameInfo
import com.taptap.instantgame.capability.dependency.beforeexit.BeforeExitGuideManager
import com.taptap.instantgame.capability.dependency.enteroptions.EnterOptionManager
import com.taptap.instantgame.capability.dependency.ext.registerReceiverCompat
import com.taptap.instantgame.capability.dependency.extensions.ActivityExtrasKt.extraAct
import com.taptap.instantgame.capability.dependency.loadingnavgame.LoadingNavGameManager
import com.taptap.instantgame.capability.dependency.onlinebattle.OnlineBattleManager
import com.taptap.instantgame.capability.dependency.page.IGamePageHost
import com.taptap.instantgame.capability.dependency.page.IH5GameLoadResult
import com.taptap.instantgame.capability.dependency.page.IRunningGameInfo
import com.taptap.instantgame.capability.dependency.page.ISourceCollectionDetails
import com.taptap.instantgame.capability.dependency.page.ISourceCollectionInfo
import com.taptap.instantgame.capability.dependency.page.ITapCodeDevelopContainer
import com.taptap.instantgame.capability.dependency.page.PageListenerManager
import com.taptap.instantgame.capability.dependency.statistics.LaunchOption
import com.taptap.instantgame.capability.dependency.tapdb.TapDBPageLifecycleListener
import com.taptap.instantgame.capability.dependency.ui.developer.DevelopUIAutoBind
import com.taptap.instantgame.capability.dependency.ui.utils.GameFreezeFrameOverlayHelper
import com.taptap.instantgame.capability.dependency.utils.AccountUtil
import com.taptap.instantgame.capability.dependency.utils.AuthorizeUtil
import com.taptap.instantgame.capability.dependency.utils.setActivityTaskIconAndName
import com.taptap.instantgame.capability.dependency.utils.setOrientation
import com.taptap.instantgame.capability.dependency.utils.setupFullscreen
import com.taptap.instantgame.capability.dependency.webview.IGameWebView
import com.taptap.instantgame.capability.dependency.webview.WebViewProviderUtils
import com.taptap.instantgame.capability.openinterface.MenuButtonRectListener
import com.taptap.lite.R

import java.io.File
import java.lang.ref.WeakReference
import java.util.UUID
import java.util.concurrent.atomic.AtomicLong
import java.util.concurrent.atomic.AtomicReference

import kotlinx.coroutines.DelicateCoroutinesApi
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.MainScope
import kotlinx.coroutines.cancel
import kotlinx.coroutines.launch

import unnamed.AppLog
import unnamed.ApmEvent
import unnamed.ApmProcessor
import unnamed.ApmRecordConsumer
import unnamed.AssetReader
import unnamed.ConsoleLogFunction
import unnamed.AuthPageStyle
import unnamed.BlankScreenTimeout
import unnamed.BridgeApm
import unnamed.BridgeApmConfig
import unnamed.ActivityLazyInit
import unnamed.BridgeManager
import unnamed.CleanupUtils
import unnamed.CookieRemovalCallback
import unnamed.DeviceEventReceiver
import unnamed.FileChooserHelper
import unnamed.FileHelper
import unnamed.FileCleanupRunnable
import unnamed.GameActivityState
import unnamed.BackPressedCallback
import unnamed.GameHost
import unnamed.GameInfoLoadCallback
import unnamed.GameInfoParcelable
import unnamed.GameInfoWrapper
import unnamed.GameMenuController
import unnamed.GameLoadResult
import unnamed.GameVisibleReporter
import unnamed.H5GameActivityFunction
import unnamed.H5GameLayout
import unnamed.H5GameLifecycleListener
import unnamed.H5GamePerformanceStats
import unnamed.H5GameLoader
import unnamed.H5PageStartedHandler
import unnamed.H5LoadProgressMonitor
import unnamed.H5TempDirectoryManager
import unnamed.JsPrewarmRunnable
import unnamed.LaunchStage
import unnamed.LayerHost
import unnamed.LayerType
import unnamed.LayerView
import unnamed.LoadResultCallback
import unnamed.LoadingViewController
import unnamed.ContainerLog
import unnamed.MenuChangeListenerAdapter
import unnamed.MenuListener
import unnamed.NativeCallBridge
import unnamed.RetryClickListener
import unnamed.ScreenshotCopyListener
import unnamed.TempGameStorage

/**
 * H5 游戏容器 Activity
 *
 * 负责 H5 游戏的加载和展示，包含 WebView、加载页、菜单、错误页等。
 */
class H5GameActivity : AppCompatActivity(), GameHost, IGamePageHost,
    ITapCodeDevelopContainer {

    /**
     * Result of the game-info load. tryStartGame needs this and webView to both be non-null.
     * refresh sets it back to null before loading again. buildRunningGameInfo reads name, icon,
     * version and URL from it, and uses empty or zero values while it is null.
     */
    var loadResult: IH5GameLoadResult? = null

    // 内部状态
    var isActivityRestore = false
    /**
     * Set to true by refresh; no code in this class sets it back to false.
     */
    var restartRequested = false
    /**
     * Set at the end of handleFirstFrameRendered. onResume checks it, so frame monitoring restarts
     * after every resume once the first frame has been shown.
     */
    var firstFrameReported = false
    /**
     * Makes handleFirstFrameRendered and showBlankScreenError act at most once per load. Only
     * refresh clears it, so a restarted game can report its first frame again.
     */
    var firstFrameRendered = false
    /**
     * Set by showError and showBlankScreenError. While it is true, first-frame handling, the
     * blank-screen error and the blank-screen watch are all skipped, until refresh clears it.
     */
    var loadFailed = false
    /**
     * Only refresh resets this flag in this class.
     */
    var pendingStart = false
    /**
     * When true, onResume starts the blank-screen watch. refresh clears it.
     */
    var blankWatchPending = false
    /**
     * True from onResume until onPause. startBlankScreenWatch polls only while it is true. On the
     * first frame, frame monitoring starts at once only when it is true; otherwise the next
     * onResume starts it.
     */
    private var resumed = false

    // 空屏检测计时
    var totalPausedTime: Long = 0L
    /**
     * Holds the elapsedRealtime mark set when a blank-screen watch starts; 0 means no mark.
     * onPause adds the time since the mark to totalPausedTime and clears the mark. For example, a
     * mark at 5,000 ms and a pause at 7,500 ms add 2,500 ms. A negative difference adds 0.
     */
    var pauseStartTime: Long = 0L

    /**
     * Loader from the latest loadGame call. On the first frame, its progress monitor is moved to
     * COMPLETED. It is released on refresh and in onDestroy.
     */
    var loadJob: H5GameLoader? = null

    // ========== Bridge Manager ==========
    lateinit var bridgeManager: BridgeManager

    /**
     * Stays null until the createWebView coroutine installs a WebView. onDestroy sets it to null
     * before destroying the old instance, so later callbacks find no WebView.
     */
    var webView: IGameWebView? = null

    /** 当前 activity 是否已注册 [stopReceiver]。 */
    private var receiverRegistered = false

    /**
     * Read from the appId intent extra through extraAct, with an empty string as the default.
     * onNewIntent assigns a new value when the activity switches games.
     */
    var appId: String by extraAct("appId", "")
    val userId: String by extraAct("current_user_id", "")
    private val authData: String by extraAct("auth_data", "")
    /**
     * Read from the session_id extra, with a UUID made at construction passed as the fallback.
     * onNewIntent replaces it and removes the old session from GameVisibleReporter.
     */
    var sessionId: String by extraAct("session_id", UUID.randomUUID().toString())

    /**
     * Main-looper handler. startBlankScreenWatch posts the blank-screen runnable on it, and
     * stopBlankScreenWatch removes it.
     */
    val mainHandler = Handler(Looper.getMainLooper())
    /**
     * One instance is reused. Each post is preceded by removeCallbacks, so at most one copy is
     * ever queued.
     */
    private val blankScreenRunnable = BlankScreenTimeout(this)

    // WebView 获取状态
    val activityState = AtomicReference(GameActivityState.IDLE)

    // 当前 WebView 获取协程的句柄，取消时主动 cancel
    private val pendingSession = AtomicReference<Job?>(null)

    // 调度代次，每次发起或取消 WebView 获取时递增
    val loadCounter = AtomicLong(0L)

    // 游戏引擎类型（统计用）
    private var actualEngine = "unknown"

    /**
     * LazyThreadSafetyMode.NONE gives no locking, so these lazies are only safe when touched from
     * one thread. In this class that is the main thread: the lifecycle callbacks and the MainScope
     * coroutines.
     */
    val layoutHolder: H5GameLayout by lazy(LazyThreadSafetyMode.NONE) { H5GameLayout(this) }
    /**
     * onPause captures a frozen frame into the overlay container. onResume, refresh and onDestroy
     * clear it, and onTrimMemory is forwarded to it.
     */
    val freezeFrameHelper by lazy(LazyThreadSafetyMode.NONE) { GameFreezeFrameOverlayHelper(this) { layoutHolder.overlayContainer } }
    private val menuController: GameMenuController by lazy(LazyThreadSafetyMode.NONE) {
        GameMenuController(this, layoutHolder)
    }
    @JvmField
    val lazyDeveloperHandler = lazy(LazyThreadSafetyMode.NONE) { TapCodeDeveloperHandler(this, ::getRunningGameInfo) }
    private val developerHandler by lazyDeveloperHandler
    private val loadingController: LoadingViewController by lazy(LazyThreadSafetyMode.NONE) {
        LoadingViewController(this, layoutHolder)
    }
    private val layerHost: LayerHost by lazy(LazyThreadSafetyMode.NONE) { LayerHost(this) }
    private val lifecycleListener: H5GameLifecycleListener by lazy(LazyThreadSafetyMode.NONE) {
        H5GameLifecycleListener(this)
    }
    /**
     * Main-dispatcher scope for UI updates and WebView acquisition. onDestroy cancels it, so any
     * launch still pending then never runs.
     */
    val coroutineScope = MainScope()
    // 生命周期监听器
    val pageListeners = PageListenerManager()
    /**
     * Polling monitor for the blank-screen watch. startBlankScreenWatch binds it to the current
     * WebView, and stopBlankScreenWatch releases it.
     */
    val loadMonitor = H5LoadProgressMonitor()
    /**
     * onCreate registers it for the STOP_H5_GAME action. receiverRegistered makes sure onDestroy
     * unregisters it only once.
     */
    private val stopReceiver = DeviceEventReceiver(this, 2)
    val beforeExitManager = BeforeExitGuideManager(
        this,
        ::getRunningGameInfo,
        H5GameActivityFunction(this, 0),
        pageListeners
    )

    private val enterOptionManager = EnterOptionManager(this, null)

    val instanceId: String = UUID.randomUUID().toString()

    /**
     * Kept as a Lazy so that deleteTempDirectory(true) can check isInitialized and avoid creating
     * a manager just to delete its directory.
     */
    private val tempDirectoryLazy = lazy { H5TempDirectoryManager(this) }

    private val tempDirectoryManager: H5TempDirectoryManager
        get() = tempDirectoryLazy.value

    /**
     * Runs during construction, before onCreate, so every listener is registered when onCreate
     * forwards its event to pageListeners. It also sets the static NativeCallBridge.callPrefix
     * each time an instance is built.
     */
    init {
        val loadingNavGameManager = LoadingNavGameManager(this, ::getRunningGameInfo)
        val onlineBattleManager = OnlineBattleManager(::getRunningGameInfo)
        NativeCallBridge.callPrefix = "tap.onNativeCall("
        pageListeners.registerListener(beforeExitManager)
        pageListeners.registerListener(DevelopUIAutoBind(this))
        pageListeners.registerListener(enterOptionManager)
        pageListeners.registerListener(onlineBattleManager)
        pageListeners.registerListener(loadingNavGameManager)
        pageListeners.registerListener(lifecycleListener)
        pageListeners.registerListener(TapDBPageLifecycleListener(this, ::getRunningGameInfo))
    }

    /**
     * Kept as a Lazy so onActivityResult and onDestroy can check isInitialized and skip the helper
     * if it was never created.
     */
    private val fileChooserLazy = lazy { FileChooserHelper(this) }

    private val fileChooserHelper: FileChooserHelper
        get() = fileChooserLazy.value

    /**
     * Builds "<full class name>$<hashCode> arrive point: <point>" and adds ", <extra>" when extra
     * is non-null. For example, logArrival("start game", null) logs only the prefix.
     */
    fun logArrival(point: String, extra: String?) {
        val prefix = "${H5GameActivity::class.java.name}\$${hashCode()} arrive point: $point"
        ContainerLog.channel.i("H5GameActivity", if (extra != null) "$prefix, $extra" else prefix)
    }

    /** 清空容器视图，重新挂载加载页与 WebView。 */
    fun resetGameView() {
        // Hides the error page before the containers are rebuilt, so a retry after a failure shows
        // the loading view again.
        layoutHolder.errorView.getView().visibility = View.GONE
        val layout = layoutHolder
        // Empties all three containers. initViews then mounts the loading view again, and the
        // existing WebView is attached last.
        layout.overlayContainer.removeAllViews()
        layout.contentContainer.removeAllViews()
        layout.baseContainer.removeAllViews()
        initViews()
        val currentWebView = webView
        if (currentWebView != null) {
            // An Android View can have only one parent. Without removing it from the old parent,
            // addView would throw IllegalStateException.
            val view = currentWebView.getView()
            (view.parent as? ViewGroup)?.removeView(view)
            layoutHolder.gameContainer.addView(view)
        }
    }

    @OptIn(DelicateCoroutinesApi::class)
    fun handleFirstFrameRendered() {
        // Runs only once per load, and never after a failure. This keeps a late first-frame signal
        // from hiding the error page.
        if (!firstFrameRendered && !loadFailed) {
            firstFrameRendered = true
            stopBlankScreenWatch()
            pageListeners.onStartGameSuccess()
            // bridgeManager is lateinit. It is only assigned when createWebView's coroutine
            // installs a WebView.
            if (::bridgeManager.isInitialized) {
                bridgeManager.onShow()
            }
            // Launched on the main scope so the view change runs on the main dispatcher. It is
            // dropped if the scope was already cancelled.
            coroutineScope.launch {
                loadingController.getLoadingView().getView().visibility = View.GONE
            }
            loadJob?.let { loader ->
                val monitor = loader.progressMonitor
                monitor.moveToStage(LaunchStage.COMPLETED, 100)
                // The cost is now minus the monitor's startTime. For example, a start at 1,000 and
                // a finish at 3,400 log "Load completed in 2400ms".
                val cost = System.currentTimeMillis() - monitor.startTime
                ContainerLog.channel.i("H5LoadProgressMonitor", "Load completed in ${cost}ms")
                monitor.logStageSummary()
            }
            pageListeners.onFirstFrameRendered(this)
            // START and END of the first frame are reported one right after the other, at the same
            // moment.
            H5GamePerformanceStats.INSTANCE.reportGameLaunch(this, LaunchOption.FIRST_FRAME_START)
            H5GamePerformanceStats.INSTANCE.reportGameLaunch(this, LaunchOption.FIRST_FRAME_END)
            firstFrameReported = true
            if (resumed) {
                H5GamePerformanceStats.INSTANCE.startFrameMonitoring(this)
            }
            logArrival("onFirstFrameRendered", null)

            // 每个 session 只上报一次首屏可见
            val info: IRunningGameInfo = buildRunningGameInfo()
            val engine = actualEngine
            // A blank session id becomes null, which skips the de-duplication set, so such
            // sessions report every time. For any other id, add returns false on a repeat, and the
            // report is skipped.
            val infoSessionId = info.sessionId.takeUnless { it.isBlank() }
            if (infoSessionId == null || GameVisibleReporter.reportedSessions.add(infoSessionId)) {
                // GlobalScope is not tied to coroutineScope, so cancelling the activity scope does
                // not stop a report already started.
                GlobalScope.launch(Dispatchers.IO) {
                    GameVisibleReporter.reportVisible(info, engine)
                }
            }
            logArrival("reportGameVisibleSuccess", null)
        }
    }

    /**
     * 启动加载等待（加载 H5 游戏信息）。
     *
     * @param forceRuntimeStart 为 true 时不走 h5_game_url 直连，并在交给 loader 的 Intent 中
     *   带上 force_request_runtime_start。
     */
    fun loadGame(forceRuntimeStart: Boolean) {
        val logger = ContainerLog.channel
        logArrival("requestGame start", null)
        // 触发页面监听器的 onLoadStart 回调
        pageListeners.onLoadStart()
        val gameName = intent.getStringExtra("gameName")
        val gameIcon = intent.getStringExtra("gameIcon")
        loadingController.bindGameInfo(gameName, gameIcon)
        // Each call makes a new loader and replaces loadJob; refresh releases the old loader
        // first.
        val loader = H5GameLoader(this)
        loadJob = loader
        val loadView = loadingController.getLoadingView()
        val onLoaded = LoadResultCallback(this, 3)
        val monitor = loader.progressMonitor
        var loadIntent = intent
        val gameUrl = loadIntent.getStringExtra("h5_game_url")
        loadIntent.getStringExtra("appId")
        // Direct path: used when not forced and h5_game_url is non-blank. The result is built only
        // from intent extras, with envType defaulting to "release", orientation to "portrait" and
        // versionId to 0.
        if (!forceRuntimeStart && gameUrl != null && !gameUrl.isBlank()) {
            loader.isDirectLoad = true
            // The monitor is reset, given a start time, and moved to INIT (0) and then
            // URL_VALIDATE (10). Both paths do this, so progress always starts from a clean state.
            monitor.resetStages()
            monitor.startTime = System.currentTimeMillis()
            monitor.moveToStage(LaunchStage.INIT, 0)
            logger.i("H5LoadProgressMonitor", "Load monitoring started")
            monitor.moveToStage(LaunchStage.URL_VALIDATE, 10)
            val result = GameLoadResult(
                gameUrl,
                loadIntent.getStringExtra("tap_app_id"),
                loadIntent.getStringExtra("gameName"),
                loadIntent.getStringExtra("gameIcon"),
                loadIntent.getIntExtra("versionId", 0),
                loadIntent.getStringExtra("versionName"),
                loadIntent.getStringExtra("envType") ?: "release",
                loadIntent.getStringExtra("device_orientation") ?: "portrait"
            )
            result.collectionAppId = loadIntent.getStringExtra("collection_app_id")
            result.collectionAppName = loadIntent.getStringExtra("collection_app_name")
            // On the direct path the callback is called at once, on this thread, and no provider
            // request is made.
            onLoaded.invoke(result)
            return
        }
        monitor.resetStages()
        monitor.startTime = System.currentTimeMillis()
        monitor.moveToStage(LaunchStage.INIT, 0)
        logger.i("H5LoadProgressMonitor", "Load monitoring started")
        monitor.moveToStage(LaunchStage.URL_VALIDATE, 10)

        val provider = loader.loaderProvider
        // When the loader has no provider, no load request is made here.
        if (provider != null) {
            val callback = GameInfoLoadCallback(10, loader, onLoaded)
            if (forceRuntimeStart) {
                // Copies the intent so the force flag does not change the activity's own intent,
                // which later reads still use.
                loadIntent = Intent(loadIntent)
                loadIntent.putExtra("force_request_runtime_start", true)
            }
            provider.loadGameInfo(callback, loadView, loadIntent)
        }
    }

    /**
     * 显示黑屏错误态
     */
    fun showBlankScreenError() {
        if (!firstFrameRendered && !loadFailed) {
            loadFailed = true
            stopBlankScreenWatch()
            // The error string is formatted with an empty argument. Listeners get code -2 for this
            // blank-screen failure.
            val errorMessage = getString(R.string.ig_error_page_load_error, "")
            pageListeners.onStartGameFailed(-2, errorMessage)
            showError(errorMessage)
            logArrival("showBlankScreenError", null)
        }
    }

    /**
     * Unlike showBlankScreenError, there is no guard here. Every call sets loadFailed, stops the
     * watch and shows the error page.
     */
    fun showError(message: String?) {
        loadFailed = true
        stopBlankScreenWatch()
        logArrival("showError", message)
        coroutineScope.launch {
            loadingController.getLoadingView().getView().visibility = View.GONE
            layoutHolder.errorView.getView().visibility = View.VISIBLE
        }
    }

    /**
     * 启动空屏监测：页面可见、尚未首帧且未失败时，对当前 WebView 开始轮询。
     */
    fun startBlankScreenWatch() {
        // Watches only while the activity is resumed and the load has neither rendered nor failed.
        if (resumed && !firstFrameRendered && !loadFailed) {
            val currentWebView = webView
            // With no WebView there is nothing to poll, so the blank-screen error is raised at
            // once.
            if (currentWebView == null) {
                showBlankScreenError()
                return
            }
            if (pauseStartTime == 0L) {
                pauseStartTime = SystemClock.elapsedRealtime()
            }
            val onRendered = H5GameActivityFunction(this, 15)
            val monitor = loadMonitor
            // If the monitor is already active on this same WebView (same instance, through the
            // weak reference), only its render callback is replaced. Otherwise it is released,
            // bound to the new WebView, endPositionMs is increased by one, it is marked active and
            // its poller is posted.
            if (monitor.activeOrCanceled && (monitor.webViewOrDownloader as? WeakReference<*>)?.get() === currentWebView) {
                monitor.taskOrThread = onRendered
            } else {
                monitor.release()
                monitor.webViewOrDownloader = WeakReference(currentWebView)
                monitor.taskOrThread = onRendered
                monitor.endPositionMs += 1L
                monitor.activeOrCanceled = true
                (monitor.handlerOrPlan as Handler).post(monitor.pollerOrSession as Runnable)
            }
            // Removing before posting keeps only one timeout runnable queued, even when the watch
            // is restarted.
            mainHandler.removeCallbacks(blankScreenRunnable)
            mainHandler.post(blankScreenRunnable)
            logArrival("startBlankScreenWatch", null)
        }
    }

    /**
     * 尝试启动游戏：加载结果与 WebView 均就绪后才会执行。
     */
    fun tryStartGame() {
        val ctx = loadResult
        // Both the load result and the WebView must be present. The load callback and
        // createWebView can each call this, and only the later of the two goes further.
        if (ctx != null && webView != null) {
            val state = activityState.get()
            // Does nothing when the game is already RUNNING, DESTROYED or FAILED, so repeated
            // calls start the game at most once.
            if (state != GameActivityState.RUNNING && state != GameActivityState.DESTROYED) {
                if (state != GameActivityState.FAILED) {
                    // Continues only when the load succeeded and the URL is non-empty. Any other
                    // case falls through to the failure path below.
                    if (ctx.isLoadSuccess) {
                        val webUrl = ctx.webUrl
                        if (!webUrl.isNullOrEmpty()) {
                            // 通知页面监听器加载结束
                            pageListeners.onLoadEnd(ctx)
                            // RUNNING is set before the URL is loaded and also when the activity
                            // is finishing, so any later call returns early.
                            activityState.set(GameActivityState.RUNNING)
                            if (!isFinishing && !isDestroyed) {
                                webView?.let { wv ->
                                    H5GamePerformanceStats.INSTANCE.reportGameLaunch(this, LaunchOption.FRAME_INIT_START)
                                    logArrival("start game", null)
                                    // History is cleared before loadUrl. After a refresh, the old
                                    // page is then not left in the back stack.
                                    wv.clearHistory()
                                    wv.loadUrl(loadResult?.webUrl ?: "")
                                }
                            } else {
                                logArrival("activity is finishing, ignore start game", null)
                                pageListeners.onStartGameFailed(
                                    -2,
                                    getString(R.string.ig_error_activity_destroying)
                                )
                            }
                            // 设置Activity方向
                            setOrientation(ctx.deviceOrientation.equals("landscape", ignoreCase = false))
                            // 设置Activity title和icon
                            setActivityTaskIconAndName(ctx.loadedGameName, ctx.loadedGameIcon)
                            return
                        }
                    }
                    // Failure path. The state becomes FAILED so later calls are ignored. The user
                    // sees the load-failed page, and listeners get code -1.
                    logArrival("Load failed", null)
                    pageListeners.onLoadEnd(ctx)
                    activityState.set(GameActivityState.FAILED)
                    showError(getString(R.string.ig_error_load_failed))
                    pageListeners.onStartGameFailed(-1, getString(R.string.ig_error_h5_game_load_failed))
                }
            }
        }
    }

    override fun addMenuButtonRectListener(listener: MenuButtonRectListener) {
        // Wraps the listener and passes it to the menu layout. Nothing happens when menuLayout is
        // null.
        layoutHolder.menuLayout?.setMenuChangeListener(MenuChangeListenerAdapter(listener))
    }

    override fun setMenuButtonRectChangeListener(listener: MenuButtonRectListener?) {
        // A null listener passes null through to the menu layout.
        layoutHolder.menuLayout?.setMenuChangeListener(listener?.let { MenuChangeListenerAdapter(it) })
    }

    /**
     * Always returns the tapAppVersionCode extra, which is 0 when missing, so it never returns
     * null.
     */
    override fun getMenuStyle(): Int? = intent.getIntExtra("tapAppVersionCode", 0)

    override fun getEnterOptionManager(): EnterOptionManager = enterOptionManager

    override fun getLaunchSession(): AuthPageStyle = menuController.actions

    /**
     * Falls back to an empty JsonObject or Rect while the menu layout is missing.
     */
    override fun getMenuButtonBoundingClientRect(): JsonObject =
        layoutHolder.menuLayout?.menuButtonBoundingClientRect ?: JsonObject()

    override fun getMenuButtonBoundingRect(): Rect =
        layoutHolder.menuLayout?.menuButtonBoundingRect ?: Rect()

    /**
     * Both methods build a new GameInfo on each call, so callers get the current loadResult and
     * sessionId.
     */
    override fun getRunningGameInfo(): IRunningGameInfo = buildRunningGameInfo()

    override fun getAppInfo(): IRunningGameInfo = buildRunningGameInfo()

    override fun getExtras2(): Map<String, Any> = emptyMap()

    override fun handleDeveloperTipView(view: View, show: Boolean) {
        // Nothing is shown or removed when the layer lookup returns null.
        val topLayer = dispatchEvent(LayerType.TOP_LAYER) ?: return
        if (show) {
            topLayer.addLayerView(view)
        } else {
            topLayer.removeView(view)
        }
    }

    override fun refresh() {
        logArrival("restartGame", null)
        restartRequested = true

        // Reset all loading state flags
        firstFrameReported = false
        firstFrameRendered = false
        loadFailed = false
        pendingStart = false
        blankWatchPending = false
        totalPausedTime = 0L
        pauseStartTime = 0L
        stopBlankScreenWatch()

        val menu = menuController
        // Dismisses any open menu dialog and drops the freeze frame before the view tree is
        // rebuilt.
        menu.dialog?.dismiss()
        menu.dialog = null
        freezeFrameHelper.clear()

        // Invalidates any WebView acquisition still in progress. A WebView that arrives after this
        // is destroyed.
        cancelPendingSession()

        loadJob?.release()
        loadResult = null
        // Back to IDLE, so tryStartGame and createWebView can run again. webView is kept, so
        // createWebView goes straight to tryStartGame.
        activityState.set(GameActivityState.IDLE)

        resetGameView()
        loadingController.bindGameInfo(intent.getStringExtra("gameName"), intent.getStringExtra("gameIcon"))

        // Forced runtime start: the h5_game_url shortcut is skipped, and the provider gets the
        // force_request_runtime_start flag.
        loadGame(true)
        createWebView()

        pageListeners.onRestartGame()
    }

    override fun dispatchEvent(type: LayerType): LayerView? {
        val host = layerHost
        // Picks the layer by ordinal: 0 is the primary layer and 1 the secondary layer. Any other
        // ordinal throws NoWhenBranchMatchedException.
        return when (type.ordinal) {
            0 -> host.primaryLayer
            1 -> host.secondaryLayer
            else -> throw NoWhenBranchMatchedException()
        }
    }

    override fun getNavigation(): GameInfoParcelable = GameInfoWrapper(buildRunningGameInfo())

    /**
     * Returns a new TempGameStorage on each call, backed by the shared temp-directory manager. The
     * first call creates that manager.
     */
    override fun getToolbar(): FileHelper = TempGameStorage(tempDirectoryManager, null)

    /** 把本 Activity 所在的任务移到前台。 */
    override fun dismissMenu() {
        if (!isFinishing && !isDestroyed) {
            val activityManager = getSystemService(Context.ACTIVITY_SERVICE) as ActivityManager
            // Goes through every app task. Each task whose base intent targets this activity class
            // is moved to the front, so more than one task can be moved.
            for (task in activityManager.appTasks) {
                val className = task.taskInfo.baseIntent.component?.className
                if (!className.isNullOrEmpty() && "com.taptap.h5game.container.H5GameActivity" == className) {
                    task.moveToFront()
                }
            }
        }
    }

    @Deprecated("Deprecated in Java")
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Request code 40961 is handled here only if the file chooser was created. Every other
        // case goes on to the bridge manager.
        if (fileChooserLazy.isInitialized()) {
            val chooser = fileChooserHelper
            if (requestCode == 40961) {
                // Without a waiting callback the result is dropped, and it is not forwarded to the
                // bridge.
                if (chooser.callback == null) {
                    return
                }
                if (resultCode != Activity.RESULT_OK) {
                    chooser.deliverResult(null)
                    return
                }
                val captureUri = chooser.captureUri
                // Capture path: the capture URI is delivered only if its file has data. A missing
                // or empty file delivers null.
                if (captureUri != null) {
                    val captureFile = chooser.captureFile
                    chooser.deliverResult(if ((captureFile?.length() ?: 0L) > 0L) arrayOf(captureUri) else null)
                    return
                }
                // Puts clipData items first and then data, removes duplicates and, in
                // single-select mode, keeps the first. For example, clip [a, b] plus data a gives
                // [a, b], or [a] in single-select mode.
                val uris = ArrayList<Uri>()
                val clipData = data?.clipData
                if (clipData != null) {
                    for (index in 0 until clipData.itemCount) {
                        uris.add(clipData.getItemAt(index).uri)
                    }
                }
                data?.data?.let { uris.add(it) }
                val distinctUris = uris.distinct()
                val selected = if (!chooser.allowMultiple) distinctUris.take(1) else distinctUris
                // This delivery runs on the chooser's own scope, which onDestroy cancels.
                chooser.scope.launch {
                    chooser.deliverResult(selected.toTypedArray())
                }
                return
            }
        }
        if (::bridgeManager.isInitialized) {
            bridgeManager.onActivityResult(requestCode, resultCode, data)
        }
    }

    override fun onConfigurationChanged(newConfig: Configuration) {
        super.onConfigurationChanged(newConfig)
        // Updates the activity's resources with the new configuration before the bridge is told
        // about it.
        resources.updateConfiguration(newConfig, resources.displayMetrics)
        if (::bridgeManager.isInitialized) {
            bridgeManager.onConfigurationChanged(newConfig)
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The back callback is tied to this activity's lifecycle, so it is removed when the
        // activity is destroyed.
        onBackPressedDispatcher.addCallback(this, BackPressedCallback(this, 1))

        // 恢复标志：用于区分系统重建的 Activity
        if (savedInstanceState != null) {
            // Only a saved state that this activity wrote itself sets the restore flag, because
            // onSaveInstanceState always writes true.
            isActivityRestore = savedInstanceState.getBoolean("is_activity_restore")
        }

        H5GamePerformanceStats.INSTANCE.reportGameLaunch(this, LaunchOption.START)

        // User id and auth data from the intent are set up before any loading starts.
        AccountUtil.INSTANCE.initUserId(userId)
        AuthorizeUtil.INSTANCE.init(authData)

        setupFullscreen()

        logArrival("loadGameInfo get appId\", \"appId: $appId", null)

        // The layout must be the content view before initViews mounts the loading view and menu
        // listeners into it.
        setContentView(layoutHolder)
        pageListeners.onCreate(intent.extras)
        initViews()

        loadingController.bindGameInfo(intent.getStringExtra("gameName"), intent.getStringExtra("gameIcon"))
        // A daemon thread does not keep the process alive, and its work runs off the main thread.
        val prewarmThread = Thread(JsPrewarmRunnable(applicationContext, 2), "h5-js-prewarm")
        prewarmThread.isDaemon = true
        prewarmThread.start()

        // Loading game info and getting a WebView run side by side. tryStartGame waits until
        // loadResult and webView are both set.
        loadGame(false)

        createWebView()

        // The receiver is registered last, after the views and the load are set up.
        // receiverRegistered records it for onDestroy.
        val filter = IntentFilter("com.taptap.STOP_H5_GAME")
        registerReceiverCompat(stopReceiver, filter)
        receiverRegistered = true
    }

    override fun onDestroy() {
        // Marks the chooser destroyed and cancels its scope, then delivers null so a waiting
        // callback still gets an answer.
        if (fileChooserLazy.isInitialized()) {
            val chooser = fileChooserHelper
            chooser.isDestroyed = true
            chooser.scope.cancel()
            chooser.deliverResult(null)
            CleanupUtils.dispose(chooser.pendingResource)
        }
        // DESTROYED is set first, so a tryStartGame that runs later returns early.
        // cancelPendingSession makes a WebView that arrives late get destroyed.
        activityState.set(GameActivityState.DESTROYED)
        cancelPendingSession()
        stopBlankScreenWatch()
        H5GamePerformanceStats.onActivityDestroyed(this)
        H5GamePerformanceStats.onActivityDestroyed(this)
        // Removes this activity's entries from the statistics maps keyed by hashCode.
        H5GamePerformanceStats.optionTimesByActivity.remove(hashCode())
        H5GamePerformanceStats.networkStartTimesByActivity.remove(hashCode())
        H5GamePerformanceStats.frameMetricsByActivity.remove(hashCode())
        freezeFrameHelper.clear()
        if (receiverRegistered) {
            receiverRegistered = false
            // Any error from unregistering is caught and ignored.
            runCatching { unregisterReceiver(stopReceiver) }
        }
        super.onDestroy()
        logArrival("onDestroy start", null)
        pageListeners.onDestroy()
        loadJob?.release()

        // 重置 Bridge APM
        val bridgeLogger = AppLog.apmLogger
        bridgeLogger.d("BridgeApm", "Resetting APM...")
        // When APM is enabled, each stored record is consumed with a "destroy" event stamped now,
        // then the list is cleared. The session and the enabled flag are reset in every case.
        if (BridgeApm.enabled) {
            val now = System.currentTimeMillis()
            val records = ApmProcessor.records
            val event = ApmEvent(now, "destroy")
            records.forEach(ApmRecordConsumer(event, 0))
            records.clear()
            bridgeLogger.d("BridgeApm", "Processor reset")
        }
        BridgeApm.currentSession = null
        BridgeApm.enabled = false
        bridgeLogger.d("BridgeApm", "APM reset complete")

        GameVisibleReporter.removeSession(sessionId)
        val currentWebView = webView
        // webView is set to null before destroy, so any callback running later finds no WebView.
        // Errors from destroy are caught.
        webView = null
        if (currentWebView != null) {
            runCatching { currentWebView.destroy() }
        }
        // Cancelling the scope drops UI updates and acquisition coroutines that have not finished.
        coroutineScope.cancel()
        // Passing true means nothing is done unless the temp-directory manager was already
        // created.
        deleteTempDirectory(true)
        // The bridge manager is destroyed last, after the WebView it was built with.
        if (::bridgeManager.isInitialized) {
            bridgeManager.destroy()
        }
    }

    override fun onNewIntent(intent: Intent?) {
        super.onNewIntent(intent)
        logArrival("onNewIntent called", null)

        val callback = pageListeners
        if (intent != null) {
            setIntent(intent)

            val newAppId = intent.getStringExtra("appId") ?: ""
            logArrival("onNewIntent", "newAppId: $newAppId")

            // 切换到新游戏时，清理 WebView 后重新加载
            if (newAppId.isNotEmpty() && appId != newAppId) {
                logArrival("onNewIntent", "clearing WebView before loading new URL")

                // Passing false always runs the cleanup, and it creates the temp-directory manager
                // if needed, before the manager is pointed at the new appId.
                deleteTempDirectory(false)

                tempDirectoryManager.appId = newAppId

                // Each plugin is reset, with failures caught, and then the plugin map is emptied,
                // so no state from the old game carries over.
                if (::bridgeManager.isInitialized) {
                    val registry = bridgeManager.pluginRegistry
                    if (registry != null) {
                        val plugins = registry.plugins
                        for (plugin in plugins.values) {
                            runCatching { plugin.reset() }
                        }
                        plugins.clear()
                    }
                }
                setIntent(intent)
                appId = newAppId
                // The old session is removed from the visible reporter before the session_id is
                // replaced. A missing session_id gets a new UUID.
                GameVisibleReporter.removeSession(sessionId)
                sessionId = intent.getStringExtra("session_id") ?: UUID.randomUUID().toString()

                val apmConfig = if (loadResult?.envType == "develop") BridgeApmConfig() else BridgeApmConfig()
                BridgeApm.startSession(apmConfig, sessionId, H5GameActivityFunction(this, 11))

                // Listeners hear about the switch before the reload starts. This path returns
                // early, so it is the only onNewIntent call it makes.
                callback.onNewIntent(intent.extras)

                val reload = H5GameActivityFunction(this, 13)
                val targetWebView = this.webView

                // With no WebView there is nothing to clear, so the reload runs at once.
                if (targetWebView == null) {
                    reload.invoke()
                } else {
                    val logger = ContainerLog.channel
                    // 清空 WebView 缓存、Cookie 与 JS 状态，避免跨会话泄漏
                    val result = runCatching {
                        targetWebView.stopLoading()
                        targetWebView.clearHistory()
                        targetWebView.clearCache(true)
                        targetWebView.clearFormData()
                        targetWebView.clearSslPreferences()

                        // Cookies are cleared through the provider. The platform CookieManager is
                        // also cleared when the view is a platform WebView.
                        WebViewProviderUtils.getProviderOrNull()?.removeAllCookies(null)
                        WebViewProviderUtils.getProviderOrNull()?.flushCookies()
                        if (targetWebView.getView() is WebView) {
                            val cookieManager = CookieManager.getInstance()
                            cookieManager.removeAllCookies(CookieRemovalCallback(cookieManager, 0))
                            cookieManager.flush()
                        }

                        // An empty asset result makes it log the fallback message and evaluate a
                        // console-only script instead.
                        val cleanupScript = AssetReader.readAsset(targetWebView.getContext(), "bridge/cleanup.js")
                        if (cleanupScript.isNotEmpty()) {
                            targetWebView.evaluateJavascript(cleanupScript, null)
                        } else {
                            logger.e("H5GameActivity", "Failed to load cleanup.js from assets, using fallback cleanup")
                            targetWebView.evaluateJavascript(
                                "console.log('Cleanup script not found, skipping JS cleanup');",
                                null
                            )
                        }
                    }
                    result.exceptionOrNull()?.let { setupCleanupError ->
                        logger.e("H5GameActivity", "Error during WebView clearWebView setup", setupCleanupError)
                    }
                    // After a successful cleanup, the reload is launched only if the activity is
                    // still alive when it runs.
                    if (result.isSuccess) {
                        coroutineScope.launch {
                            if (!isFinishing && !isDestroyed) {
                                reload.invoke()
                            }
                        }
                    }
                    val cleanupError = result.exceptionOrNull()
                    // After a failed cleanup, the reload is still launched, without the finishing
                    // check.
                    if (cleanupError != null) {
                        logArrival("onNewIntent", "Failed to clear WebView: " + cleanupError.message)
                        coroutineScope.launch {
                            reload.invoke()
                        }
                    }
                    logArrival("onNewIntent", "started reload process for new URL: ")
                }
                return
            }

            // Same game: a blank session_id counts as missing. A new id replaces the current one
            // and drops the old id from the reporter. A missing id gets the current sessionId
            // written into the intent.
            var newSessionId = intent.getStringExtra("session_id")
            if (newSessionId == null || newSessionId.isBlank()) {
                newSessionId = null
            }
            if (newSessionId != null && newSessionId != sessionId) {
                GameVisibleReporter.removeSession(sessionId)
                sessionId = newSessionId
            } else if (newSessionId == null) {
                if (!sessionId.isBlank()) {
                    intent.putExtra("session_id", sessionId)
                }
            }
        }
        // Listeners get the new extras for same-game intents and for a null intent.
        callback.onNewIntent(intent?.extras)
    }

    override fun onPause() {
        resumed = false

        // Adds the time since the watch mark to totalPausedTime, using 0 when the clock went
        // backwards, and clears the mark.
        if (pauseStartTime > 0L) {
            val delta = SystemClock.elapsedRealtime() - pauseStartTime
            totalPausedTime += if (delta < 0L) 0L else delta
            pauseStartTime = 0L
        }

        stopBlankScreenWatch()

        H5GamePerformanceStats.onActivityDestroyed(this)

        // The freeze frame is captured before super.onPause and WebView.onPause, while the game is
        // still drawing.
        freezeFrameHelper.captureAndShow()

        super.onPause()

        webView?.onPause()
        pageListeners.onPause()

        if (::bridgeManager.isInitialized) {
            val registry = bridgeManager.pluginRegistry
            if (registry != null) {
                // Each bridge plugin gets onHide. Failures are caught so one plugin cannot stop
                // the others.
                for (plugin in registry.plugins.values) {
                    runCatching { plugin.onHide() }
                }
            }
        }
    }

    override fun onResume() {
        super.onResume()
        resumed = true
        freezeFrameHelper.clear()

        webView?.onResume()
        pageListeners.onResume()

        if (::bridgeManager.isInitialized) {
            // The bridge gets onShow here and also on the first frame.
            bridgeManager.onShow()
        }

        // Restarts a blank-screen watch that was pending.
        if (blankWatchPending) {
            startBlankScreenWatch()
        }

        if (firstFrameReported) {
            H5GamePerformanceStats.INSTANCE.startFrameMonitoring(this)
        }
    }

    override fun onSaveInstanceState(outState: Bundle) {
        outState.putBoolean("is_activity_restore", true)
        super.onSaveInstanceState(outState)
    }

    override fun onScreenshotRequested() {
        val handler = developerHandler
        // PixelCopy for a window needs API 26. On lower API levels the request is ignored.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
            return
        }
        val activity = handler.activity
        val screenshotApi = handler.developerInfo?.screenshotApi
        if (!screenshotApi.isNullOrEmpty()) {
            val window = activity.window
            // The bitmap is the size of the decor view. The copy result is delivered to the
            // listener on the main looper.
            val bitmap = Bitmap.createBitmap(
                window.decorView.width,
                window.decorView.height,
                Bitmap.Config.ARGB_8888
            )
            PixelCopy.request(
                activity.window,
                bitmap,
                ScreenshotCopyListener(bitmap, handler),
                Handler(Looper.getMainLooper())
            )
        }
    }

    override fun onStart() {
        super.onStart()
        pageListeners.onStart()
    }

    override fun onStop() {
        super.onStop()
        pageListeners.onStop()
    }

    override fun onTrimMemory(level: Int) {
        super.onTrimMemory(level)
        // Passed on so the freeze-frame helper can react to memory pressure.
        freezeFrameHelper.onTrimMemory(level)
    }

    /** 取消当前的 WebView 获取协程，并让旧代次失效。 */
    fun cancelPendingSession() {
        // The generation is increased first, so a coroutine that finishes after this call sees the
        // mismatch.
        loadCounter.incrementAndGet()
        // getAndSet(null) makes sure only one caller cancels a given job.
        pendingSession.getAndSet(null)?.cancel()
    }

    /**
     * 停止黑屏监测。
     */
    fun stopBlankScreenWatch() {
        mainHandler.removeCallbacks(blankScreenRunnable)
        // Removes the queued timeout and releases the poller, so no timeout or poll for this load
        // happens after the call.
        loadMonitor.release()
    }

    /**
     * 把临时目录改名为 .trash-* 后在后台线程删除；改名失败时直接删除。
     * [useBackground] 为 true 时仅在临时目录管理器已创建时执行。
     */
    fun deleteTempDirectory(useBackground: Boolean) {
        // With true, nothing happens unless the manager already exists. With false, it always
        // runs.
        if (!useBackground || tempDirectoryLazy.isInitialized()) {
            val manager = tempDirectoryManager
            ContainerLog.channel.i(manager.tag, "detachTempDirectoryForAsyncDelete")
            val directory = File(manager.getDirectoryPath())
            var detached: File? = null
            if (directory.exists()) {
                val parentFile = directory.parentFile
                if (parentFile != null) {
                    // Renaming to a sibling .trash-<uuid> frees the original path at once. If the
                    // rename fails, or there is no parent, the directory is deleted on the calling
                    // thread.
                    val trash = File(parentFile, ".trash-" + UUID.randomUUID())
                    if (directory.renameTo(trash)) {
                        detached = trash
                    } else {
                        directory.deleteRecursively()
                    }
                } else {
                    directory.deleteRecursively()
                }
            }
            if (detached != null) {
                val pending = listOf(detached)
                if (pending.isNotEmpty()) {
                    val snapshot = pending.toList()
                    // The slow delete runs on a daemon background thread, so it does not block the
                    // caller or keep the process alive.
                    val thread = Thread(FileCleanupRunnable(snapshot, 7), "h5-temp-clean")
                    thread.isDaemon = true
                    thread.start()
                }
            }
        }
    }

    fun buildRunningGameInfo(): GameInfo {
        val result = loadResult
        // collectionAppId is set only when loadResult implements ISourceCollectionDetails;
        // otherwise it is null.
        val collectionAppId = (result as? ISourceCollectionDetails)?.collectionAppId
        val currentAppId = appId
        val gameName = loadResult?.loadedGameName ?: ""
        val gameIcon = loadResult?.loadedGameIcon ?: ""
        val isDevelop = loadResult?.envType == "develop"
        val versionName = loadResult?.versionName
        val currentSessionId = sessionId
        val isAutoTest = intent.getBooleanExtra("is_auto_test", false)
        val tapTapGameId = loadResult?.tapTapGameId
        val versionId = loadResult?.versionId ?: 0
        val webUrl = loadResult?.webUrl ?: ""
        val startScene = intent.getStringExtra("startScene") ?: "unknown"
        val screenshotApi = developerHandler.developerInfo?.screenshotApi
        // Screenshots count as enabled only when the developer screenshot API is non-empty and the
        // API level is at least 26. The same two checks gate onScreenshotRequested.
        val screenshotEnabled = !screenshotApi.isNullOrEmpty() && Build.VERSION.SDK_INT >= Build.VERSION_CODES.O
        val gameNavDataStr = enterOptionManager.gameNavDataStr
        val info = GameInfo(
            tapTapGameId, currentAppId, "h5", null, gameIcon, gameName, currentSessionId, startScene,
            versionName, versionId, 0, isDevelop, isAutoTest, false, webUrl, null, null, false,
            true, screenshotEnabled, gameNavDataStr, collectionAppId
        )
        info.isLevel = intent.getBooleanExtra("isWorkshopLevel", false)
        // collectionAppName is set only when loadResult implements ISourceCollectionInfo.
        info.collectionAppName = (loadResult as? ISourceCollectionInfo)?.collectionAppName
        return info
    }

    fun initViews() {
        val controller = loadingController
        // Called from onCreate and resetGameView. It mounts the loading view, makes it visible and
        // sets up the retry and menu listeners again.
        controller.layout.loadingContainer.addView(controller.getLoadingView().getView())
        controller.getLoadingView().getView().visibility = View.VISIBLE
        layoutHolder.errorView.setRetryListener(RetryClickListener(this, 2))
        val menu = menuController
        val menuLayoutHolder = menu.layout
        menuLayoutHolder.menuLayout.setOnMenuListener(MenuListener(menu, 0))
        menuLayoutHolder.menuLayout.setOnCloseListener(MenuListener(menu, 1))
        logArrival("Menu initialized", "menu listeners set")
    }

    /**
     * 已有 WebView 时直接尝试启动游戏；否则从 IDLE 切到 ACQUIRING_WEBVIEW 并异步获取 WebView。
     */
    fun createWebView() {
        // With a WebView already present, no new one is fetched, and only the start check runs.
        if (webView != null) {
            tryStartGame()
            return
        }
        val expected = GameActivityState.IDLE
        val target = GameActivityState.ACQUIRING_WEBVIEW
        // Only the caller that moves the state from IDLE to ACQUIRING_WEBVIEW launches a fetch.
        // Any other state ends the loop without work. The loop repeats only if the compare failed
        // while IDLE was still read.
        do {
            if (activityState.compareAndSet(expected, target)) {
                // This generation is captured at launch, and the coroutine checks it after the
                // provider call.
                val generation = loadCounter.incrementAndGet()
                val job = coroutineScope.launch {
                    val acquired = WebViewProviderUtils.getProviderOrNull()?.createWebView(this@H5GameActivity)
                    // A null WebView, or a missing provider, sends the state back to IDLE and
                    // shows an error, but only if this fetch is still the current one.
                    if (acquired == null) {
                        if (loadCounter.get() == generation) {
                            activityState.compareAndSet(GameActivityState.ACQUIRING_WEBVIEW, GameActivityState.IDLE)
                            showError(getString(R.string.ig_error_load_failed))
                        }
                        return@launch
                    }
                    // Checked after the suspending provider call. A WebView that arrives after a
                    // cancel is neither installed nor wired to a BridgeManager, and is destroyed.
                    if (loadCounter.get() != generation) {
                        runCatching { acquired.destroy() }
                        return@launch
                    }
                    // bridgeManager is replaced on each successful fetch and is always built
                    // around the installed WebView.
                    webView = acquired
                    bridgeManager = BridgeManager(this@H5GameActivity, acquired)
                    // Page scripts reach the bridge by these names.
                    acquired.addJavascriptInterface(GameWebViewInterface(ActivityLazyInit(this@H5GameActivity, 1)), "H5GameAPI")
                    acquired.addJavascriptInterface(developerHandler, "TapTapAPI")
                    // The page's console goes to the game's debug log and the developer tool's log API.
                    // Each page start injects the bridge scripts and moves the load to its page stage.
                    acquired.setWebViewClient(GameWebViewClient(H5PageStartedHandler(this@H5GameActivity, acquired), null, null, coroutineScope))
                    acquired.setWebChromeClient(GameWebChromeClient(null, null, ConsoleLogFunction(this@H5GameActivity), null))
                    // State goes back to IDLE before tryStartGame, which then sets RUNNING or
                    // FAILED.
                    activityState.compareAndSet(GameActivityState.ACQUIRING_WEBVIEW, GameActivityState.IDLE)
                    resetGameView()
                    tryStartGame()
                }
                // The job is stored so cancelPendingSession can cancel it.
                pendingSession.set(job)
                return
            }
        } while (activityState.get() == expected)
    }

    override fun getActivity(): Activity = this

    override fun getContext(): Context = this

    /**
     * This host does nothing with scene reports.
     */
    override fun onReportScene(scene: Int) {}
}
