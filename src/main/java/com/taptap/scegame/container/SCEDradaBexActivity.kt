/*
 * Hosts a game session on top of an SDL launcher activity. It reads launch settings from intent
 * extras and lays its own overlay (loading view, menu, error view, back-to-origin button) over the
 * SDL content view. Loading runs through an SCELoadManager, and its result reaches a
 * GameLoadCallback tied to the current launchToken, so work from an older launch can be told apart
 * from the current one. Lifecycle calls are forwarded to the PageListenerManager, whose listeners
 * are registered at construction, but only after onCreate sets pageManagerStarted. Each resource
 * acquired in onCreate is marked by a flag that onDestroy checks before releasing it, and
 * onNewIntent either ignores, refreshes or fully restarts the launch depending on
 * isSameLaunchTarget.
 */
package com.taptap.scegame.container

import android.app.Activity
import android.app.ActivityManager
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.content.res.Configuration
import android.graphics.Color
import android.graphics.Rect
import android.graphics.drawable.GradientDrawable
import android.os.Build
import android.os.Bundle
import android.util.Log
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.TextView
import android.window.OnBackInvokedCallback
import android.window.OnBackInvokedDispatcher

import com.google.gson.JsonObject
import com.zaldetia.sdkbridge.TapOpenSDKEnvironment
import com.taptap.instantgame.capability.dependency.bean.GameInfo
import com.taptap.instantgame.capability.dependency.bean.LoadingUIBean
import com.taptap.instantgame.capability.dependency.beforeexit.BeforeExitGuideManager
import com.taptap.instantgame.capability.dependency.enteroptions.EnterOptionManager
import com.taptap.instantgame.capability.dependency.ext.registerReceiverCompat
import com.taptap.instantgame.capability.dependency.extensions.ActivityExtrasKt.extraAct
import com.taptap.instantgame.capability.dependency.load.ILoaderProvider
import com.taptap.instantgame.capability.dependency.onlinebattle.OnlineBattleManager
import com.taptap.instantgame.capability.dependency.page.IGamePageHost
import com.taptap.instantgame.capability.dependency.page.IRunningGameInfo
import com.taptap.instantgame.capability.dependency.page.ISCEGameLoadResult
import com.taptap.instantgame.capability.dependency.page.ISourceCollectionInfo
import com.taptap.instantgame.capability.dependency.page.PageListenerManager
import com.taptap.instantgame.capability.dependency.statistics.LaunchOption
import com.taptap.instantgame.capability.dependency.tapdb.TapDBPageLifecycleListener
import com.taptap.instantgame.capability.dependency.ui.developer.DevelopUIAutoBind
import com.taptap.instantgame.capability.dependency.ui.utils.GameFreezeFrameOverlayHelper
import com.taptap.instantgame.capability.dependency.utils.AccountUtil
import com.taptap.instantgame.capability.dependency.utils.AuthorizeUtil
import com.taptap.instantgame.capability.dependency.utils.BaseUIUtils
import com.taptap.instantgame.capability.dependency.utils.KVUtils
import com.taptap.instantgame.capability.dependency.utils.TapEnvUtil
import com.taptap.instantgame.capability.openinterface.MenuButtonRectListener
import com.taptap.instantgame.net.handler.ObtainAuthorization
import com.taptap.lite.R
import com.taptap.scegame.container.network.DradaBexHostNetwork

import java.io.File
import java.util.Locale
import java.util.UUID

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.MainScope
import kotlinx.coroutines.cancel
import kotlinx.coroutines.launch

import org.libsdl.urhox.SDLActivity

import unnamed.ActivityBroadcastReceiver
import unnamed.ActivityLazyFactory
import unnamed.ActivityRetryAction
import unnamed.AuthPageStyle
import unnamed.AuthorizationRetryBridge
import unnamed.BackCallbackAdapter
import unnamed.BackGuideHelper
import unnamed.ClickActionListener
import unnamed.ContainerViewHolder
import unnamed.ContentRootView
import unnamed.DefaultPageHostDelegate
import unnamed.BridgeEvent
import unnamed.EngineLaunchStateHolder
import unnamed.FileHelper
import unnamed.GameHost
import unnamed.GameInfoParcelable
import unnamed.GameInfoWrapper
import unnamed.GameLoadCallback
import unnamed.AppLog
import unnamed.LaunchStatus
import unnamed.DeltaTracker
import unnamed.LayerType
import unnamed.LayerView
import unnamed.LoaderCallback
import unnamed.LoadingViewHolder
import unnamed.MenuActionListener
import unnamed.MenuChangeListenerAdapter
import unnamed.MenuController
import unnamed.PerformanceStatisticsImpl
import unnamed.SCELoadManager
import unnamed.SCEPageLifecycleListener
import unnamed.SafeUiRunnable
import unnamed.SceServiceClient
import unnamed.SessionIdUtils
import unnamed.ShowLoadErrorTask
import unnamed.SuspendTask
import unnamed.TapGameLoadResult
import unnamed.DradaBexBridgeListener
import unnamed.DradaBexDelegateDispatcher

import xd.dradabex.game.EmbedDradaBexGameLauncher
import xd.dradabex.game.SCEGameLauncher

/**
 * SCE DradaBex 游戏渲染 Activity。
 */
open class SCEDradaBexActivity : EmbedDradaBexGameLauncher(), GameHost, IGamePageHost, ISourceCollectionInfo {

    /**
     * These properties are delegated through extraAct with the extra key and the fallback shown;
     * sessionId falls back to a fresh random UUID, and onNewIntent assigns appId and sessionId
     * after putting the matching values into the new intent.
     */
    var appId: String by extraAct("appId", "")
    var sessionId: String by extraAct("session_id", UUID.randomUUID().toString())
    val userId: String by extraAct("current_user_id", "")
    val authData: String by extraAct("auth_data", "")
    /**
     * A value of -1 means no origin task, and renderOverlay builds the return button only for any
     * other value.
     */
    val originTaskId: Int by extraAct("origin_task_id", -1)

    /**
     * Stays null until a load result arrives, so buildGameInfo falls back to empty strings, zero
     * or null for every field taken from it.
     */
    var gameLoadResult: ISCEGameLoadResult? = null
    var loadSession: SCELoadManager? = null
    /**
     * Incremented at the start of every launchGame and handed to that launch's GameLoadCallback;
     * showError toasts only when the token it gets still equals this value, so a failure from
     * launch 1 that arrives after refresh started launch 2 shows no toast.
     */
    var launchToken: Long = 0L
    var gameDebug: Boolean = false
    /**
     * Each of these flags records that a resource was acquired, so onDestroy releases only what
     * was actually started or registered and then clears the flag.
     */
    var spClientStarted: Boolean = false
    var stopReceiverRegistered: Boolean = false
    var uploadLogPackReceiverRegistered: Boolean = false
    var pageManagerStarted: Boolean = false
    var isPageResumed: Boolean = false
    /**
     * True only while the page is resumed, the launch status is SUCCESS and the activity isn't
     * destroyed; onPause, onDestroy, launchGame and handleEngineFailure all set it back to false.
     */
    @JvmField var launchSucceeded: Boolean = false
    var destroyed: Boolean = false
    /**
     * Set by renderOverlay; onDestroy dismisses the menu dialog only when it is true, so it does
     * not build the lazy menu controller just to tear it down.
     */
    var overlayShown: Boolean = false
    var localListener: DradaBexBridgeListener? = null
    var backCallback: OnBackInvokedCallback? = null
    /**
     * Restored from the saved-state bundle in onCreate, where onSaveInstanceState has stored true
     * under the same key.
     */
    var fromRecent: Boolean = false
    var isRestarted: Boolean = false

    @JvmField val pageListenerManager = PageListenerManager()
    /**
     * The lazies use LazyThreadSafetyMode.NONE, which adds no locking, so the getters below must
     * be read from the main thread only.
     */
    private val layoutHolderLazy = lazy(LazyThreadSafetyMode.NONE, ActivityLazyFactory(this, 3))
    private val freezeFrameOverlayHelperLazy = lazy(LazyThreadSafetyMode.NONE, ActivityLazyFactory(this, 5))
    private val backGuideHelperLazy = lazy(LazyThreadSafetyMode.NONE, ActivityLazyFactory(this, 1))
    private val menuControllerLazy = lazy(LazyThreadSafetyMode.NONE, ActivityLazyFactory(this, 13))
    private val containerViewHolderLazy = lazy(LazyThreadSafetyMode.NONE, ActivityLazyFactory(this, 7))
    private val loadingHolderLazy = lazy(LazyThreadSafetyMode.NONE, ActivityLazyFactory(this, 8))
    /**
     * Cancelled as the last step of onDestroy, which also cancels any cache deletion or error task
     * still running in it.
     */
    val mainScope: CoroutineScope = MainScope()
    private val spClientLazy = lazy(LazyThreadSafetyMode.NONE, ActivityLazyFactory(this, 14))

    /**
     * SDL 渲染引擎的启动状态，在 Activity 生命周期内保持有效。
     */
    @JvmField val launchStateHolder = EngineLaunchStateHolder().apply {
        // launchGame puts the status back to this value at the start of every launch.
        status = LaunchStatus.AWAITING_LAUNCH_REQUEST
    }

    /**
     * Registered for their intent actions near the end of onCreate and unregistered in onDestroy.
     */
    val stopReceiver = ActivityBroadcastReceiver(this, 0)
    val uploadLogPackReceiver = ActivityBroadcastReceiver(this, 1)
    /**
     * Gets a reference to getRunningGameInfo rather than a snapshot, so each call sees the
     * GameInfo built from the current load result.
     */
    @JvmField val beforeExitGuideManager = BeforeExitGuideManager(this, ::getRunningGameInfo, ActivityLazyFactory(this, 2), pageListenerManager)
    private val enterOptionManager = EnterOptionManager(this, null)
    val instanceId: String = UUID.randomUUID().toString()

    /**
     * Runs at construction, so every listener is registered before onCreate forwards the first
     * lifecycle event; the battle and statistics listeners share the same getRunningGameInfo
     * reference.
     */
    init {
        val onlineBattleManager = OnlineBattleManager(::getRunningGameInfo)
        pageListenerManager.registerListener(beforeExitGuideManager)
        pageListenerManager.registerListener(DevelopUIAutoBind(this))
        pageListenerManager.registerListener(enterOptionManager)
        pageListenerManager.registerListener(onlineBattleManager)
        pageListenerManager.registerListener(SCEPageLifecycleListener(this))
        pageListenerManager.registerListener(TapDBPageLifecycleListener(this, ::getRunningGameInfo))
    }

    /**
     * These typed getters cast the lazily built values; the first read of each one constructs its
     * object.
     */
    val layoutHolder: ContentRootView get() = layoutHolderLazy.value as ContentRootView

    val freezeFrameOverlayHelper: GameFreezeFrameOverlayHelper
        get() = freezeFrameOverlayHelperLazy.value as GameFreezeFrameOverlayHelper

    val backGuideHelper: BackGuideHelper get() = backGuideHelperLazy.value as BackGuideHelper

    val menuController: MenuController get() = menuControllerLazy.value as MenuController

    val containerViewHolder: ContainerViewHolder get() = containerViewHolderLazy.value as ContainerViewHolder

    val loadingHolder: LoadingViewHolder get() = loadingHolderLazy.value as LoadingViewHolder

    val spClient: SceServiceClient get() = spClientLazy.value as SceServiceClient

    /**
     * 处理 DradaBex 引擎失败；[shouldHandle] 返回 false 时视为重复或过期的失败并忽略。
     */
    fun handleEngineFailure(source: String, failReason: String, errorDetail: String, shouldHandle: () -> Boolean) {
        // The caller decides whether this failure belongs to the current launch; when it returns
        // false the failure is only logged and no state changes.
        if (!shouldHandle()) {
            AppLog.logger.w(TAG, "drop repeated or late DradaBex failure from $source")
            return
        }
        // Reports a failed bootstrap, clears the success flag and notifies listeners with code -5
        // before the error is shown.
        DradaBexHostNetwork.onBootstrapOutcome(false)
        launchSucceeded = false
        pageListenerManager.onStartGameFailed(-5, failReason)
        val message = getString(R.string.ig_error_game_engine_failed, errorDetail)
        // Passes the current launchToken, so showError treats this failure as current and shows
        // the toast.
        showError(launchToken, message)
    }

    /**
     * 首次进入可上报阶段时通知启动成功，返回是否本次完成了通知。
     */
    fun notifyStartGameSuccess(): Boolean {
        val state = launchStateHolder
        val status = state.status
        // Because && binds tighter than ||, this reads as "status is none of the three reportable
        // states, or success was already notified"; with status SUCCESS and the flag false the
        // first call notifies and returns true, and a second call returns false until launchGame
        // clears the flag.
        if (status != LaunchStatus.AWAITING_ENGINE_LAUNCHED && status != LaunchStatus.PENDING_BOOTSTRAP &&
            status != LaunchStatus.SUCCESS || state.startSuccessNotified
        ) {
            return false
        }
        state.startSuccessNotified = true
        pageListenerManager.onStartGameSuccess()
        PerformanceStatisticsImpl.instance.reportGameLaunch(this, LaunchOption.FRAME_INIT_END, System.currentTimeMillis())
        return true
    }

    /**
     * Runs only when the intent asks for it. Renaming the cache directory detaches it at once, so
     * the next load does not see the old files, while the slow recursive delete happens in the
     * background.
     */
    fun cleanResourceCache() {
        if (intent.getBooleanExtra("clean_resource_cache", false)) {
            val filesDir = filesDir
            val result = runCatching {
                val cacheDir = filesDir.resolve("update")
                val parentDir = cacheDir.parentFile
                    ?: throw IllegalStateException("DradaBex resource cache has no parent: ${cacheDir.absolutePath}")
                // 先收集之前残留的待清理目录，再把当前缓存目录改名脱离，随后在后台删除
                val staleDirs = (parentDir.listFiles()?.filter { it.name.startsWith(".update-cleanup-") }
                    ?: emptyList()).toMutableList()
                if (cacheDir.exists()) {
                    val detachedDir = parentDir.resolve(".update-cleanup-" + UUID.randomUUID())
                    // If the rename fails, the whole block fails, so nothing is deleted and the
                    // error is logged below.
                    if (!cacheDir.renameTo(detachedDir)) {
                        throw IllegalStateException("Unable to detach DradaBex resource cache: ${cacheDir.absolutePath}")
                    }
                    staleDirs.add(detachedDir)
                }
                staleDirs
            }
            result.exceptionOrNull()?.let {
                AppLog.logger.e(TAG, "detach DradaBex resource cache failed: update", it)
            }
            val staleDirs = result.getOrNull()
            if (!staleDirs.isNullOrEmpty()) {
                // Deletion runs on Dispatchers.IO inside mainScope, so it stops if the activity is
                // destroyed first, and leftovers are picked up the next time the cache is cleaned.
                mainScope.launch(Dispatchers.IO, block = SuspendTask(staleDirs, null, 5) as suspend CoroutineScope.() -> Unit)
                return
            }
        }
    }

    /**
     * Builds a new GameInfo on each call from the current load result and intent. The kind is
     * "game_tool" or "sce", the scene defaults to "unknown", and the develop flag is set by the
     * debug extra or by a load result whose envType is "develop".
     */
    fun buildGameInfo(): GameInfo {
        val isGameTool = intent.getBooleanExtra("is_game_tool", false)
        val result = gameLoadResult
        val isDevelop = gameDebug || result?.envType == "develop"
        val info = GameInfo(
            result?.tapTapGameId,
            appId,
            if (isGameTool) "game_tool" else "sce",
            true,
            result?.loadedGameIcon ?: "",
            result?.loadedGameName ?: "",
            sessionId,
            intent.getStringExtra("startScene") ?: "unknown",
            result?.versionName,
            result?.versionId ?: 0,
            0,
            isDevelop,
            intent.getBooleanExtra("is_auto_test", false),
            false,
            result?.launchParams ?: "",
            null,
            null,
            false,
            false,
            false,
            enterOptionManager.getGameNavDataStr(),
            result?.collectionAppId,
        )
        info.isLevel = intent.getBooleanExtra("isWorkshopLevel", false)
        // Set only when the load result also implements ISourceCollectionInfo; otherwise it stays
        // null.
        info.collectionAppName = (gameLoadResult as? ISourceCollectionInfo)?.collectionAppName
        return info
    }

    /**
     * Can run more than once: onCreate calls it, and so does resetOverlay after clearing the
     * layers. Each call re-attaches the loading view, re-wires the menu and retry listeners, and
     * rebuilds the back button only if none is attached.
     */
    fun renderOverlay() {
        overlayShown = true
        val holder = loadingHolder
        val cachedView = holder.loadingView
        val nightMode = if (TapEnvUtil.INSTANCE.isNightMode()) Configuration.UI_MODE_NIGHT_YES else Configuration.UI_MODE_NIGHT_NO
        // A cached loading view keeps the theme of the context it was inflated in. If its
        // night-mode bit differs from the current setting, it is dropped so getLoadingView
        // builds one that matches.
        if (cachedView != null &&
            (cachedView.view.context.resources.configuration.uiMode and Configuration.UI_MODE_NIGHT_MASK) != nightMode
        ) {
            holder.loadingView = null
        }
        val loadingView = holder.getLoadingView()
        holder.rootView.loadingContainer.addView(loadingView.view)
        loadingView.view.visibility = View.VISIBLE
        val menu = menuController
        val root = menu.rootView
        // Both menu listeners wrap the same controller; the second argument tells the two actions
        // apart.
        root.menuLayout.setOnMenuListener(MenuActionListener(menu, 0))
        root.menuLayout.setOnCloseListener(MenuActionListener(menu, 1))
        layoutHolder.errorView.setRetryListener(ActivityRetryAction(this, 6))
        // 从其他任务跳转进入时，在左上角显示返回原任务的按钮
        if (originTaskId != -1) {
            val guide = backGuideHelper
            val taskId = originTaskId
            // A non-null guideView means the button is already attached; detachBackGuide clears it
            // so that a later call can build it again.
            if (guide.guideView == null) {
                // With no container the button is skipped.
                val container: ViewGroup? = guide.containerProvider.invoke() as FrameLayout?
                if (container != null) {
                    // A 36dp square with a corner radius of half its size draws as a circle; at
                    // density 2 that is 72px wide with a 36px radius.
                    val size = BackGuideHelper.dpToPx(this, 36)
                    val backView = TextView(this)
                    backView.text = "\u2190"
                    backView.textSize = 18.0f
                    backView.setTextColor(Color.WHITE)
                    backView.gravity = Gravity.CENTER
                    val background = GradientDrawable()
                    background.shape = GradientDrawable.RECTANGLE
                    background.cornerRadius = size / 2.0f
                    background.setColor(0x66000000)
                    background.setStroke(BackGuideHelper.dpToPx(this, 1), 0x33FFFFFF)
                    backView.background = background
                    backView.setOnClickListener(ClickActionListener(guide, this, taskId))
                    val params = FrameLayout.LayoutParams(size, size)
                    params.gravity = Gravity.TOP or Gravity.START
                    params.leftMargin = BackGuideHelper.dpToPx(this, 12)
                    // The system status_bar_height dimen is used when it exists, with 32dp as the
                    // fallback; at density 3 with a 72px status bar the top margin is 24 + 72 =
                    // 96px, which places the button just below the status bar.
                    val identifier = resources.getIdentifier("status_bar_height", "dimen", "android")
                    val statusBarHeight = if (identifier > 0) {
                        resources.getDimensionPixelSize(identifier)
                    } else {
                        BackGuideHelper.dpToPx(this, 32)
                    }
                    params.topMargin = BackGuideHelper.dpToPx(this, 8) + statusBarHeight
                    container.addView(backView, params)
                    // Raises the button above any siblings that are already in the container.
                    backView.bringToFront()
                    guide.guideView = backView
                }
            }
        }
    }

    /**
     * Starts one load attempt under a new token. It resets the launch state, timing and error
     * view, shows the loading screen with the intent's name, icon and type, then either builds the
     * result straight from the intent or asks the loader provider. Callers that reload (refresh
     * and onNewIntent) destroy the previous loadSession before calling this, because this method
     * replaces it.
     */
    fun launchGame(isRestart: Boolean) {
        val token = ++launchToken
        layoutHolder.errorView.view.visibility = View.GONE
        launchStateHolder.status = LaunchStatus.AWAITING_LAUNCH_REQUEST
        launchStateHolder.startSuccessNotified = false
        launchSucceeded = false
        val now = System.currentTimeMillis()
        // The tracker is stored in a shared map keyed by this activity's hashCode, and onDestroy
        // removes it; a new Job and cleared start times and durations mean the timings cover only
        // this launch.
        val trace = PerformanceStatisticsImpl.timeProviders.getOrPut(hashCode()) { DeltaTracker() } as DeltaTracker
        val job = Job()
        trace.lastSample = now
        trace.job = job
        trace.accumulator.startTimes.clear()
        trace.accumulator.durations.clear()
        pageListenerManager.onLoadStart()
        val name = intent.getStringExtra("gameName")
        val icon = intent.getStringExtra("gameIcon")
        val type = if (intent.getBooleanExtra("is_game_tool", false)) "game_tool" else intent.getStringExtra("gameType")
        loadingHolder.showLoading(name, icon, type)
        val mManager = SCELoadManager(this)
        loadSession = mManager
        val isDebug = gameDebug
        val loadingView = loadingHolder.getLoadingView()
        val listener = GameLoadCallback(this, token, 1)
        var launchIntent = intent
        val launchParams = launchIntent.getStringExtra("sce_launch_params")
        // 已携带启动参数时直接构造加载结果，不再请求加载器
        if (!isRestart && !isDebug && launchParams != null && !launchParams.isBlank()) {
            mManager.fromCache = true
            listener.invoke(
                TapGameLoadResult(
                    launchParams,
                    launchIntent.getStringExtra("tap_app_id"),
                    launchIntent.getStringExtra("gameName"),
                    launchIntent.getStringExtra("gameIcon"),
                    launchIntent.getIntExtra("versionId", 0),
                    launchIntent.getStringExtra("versionName"),
                    launchIntent.getStringExtra("envType") ?: "release",
                    launchIntent.getStringExtra("collection_app_id"),
                    launchIntent.getStringExtra("collection_app_name"),
                ),
            )
            return
        }
        // When the manager has no loader provider, nothing is requested and the loading view stays
        // up.
        val provider = mManager.cache as ILoaderProvider?
        if (provider != null) {
            val callback = LoaderCallback(19, mManager, listener)
            if (isRestart) {
                // On restart a copy of the intent carries the force flag, so the activity's own
                // intent is left without it.
                launchIntent = Intent(launchIntent)
                launchIntent.putExtra("force_request_runtime_start", true)
            }
            provider.loadGameInfo(callback, loadingView, launchIntent)
        }
    }

    /**
     * Tears the overlay down to an empty state before renderOverlay builds it again: the freeze
     * frame, back button, all three layers and any open menu dialog are cleared first.
     */
    fun resetOverlay() {
        freezeFrameOverlayHelper.clear()
        detachBackGuide()
        val root = layoutHolder
        root.topLayer.removeAllViews()
        root.middleLayer.removeAllViews()
        root.bottomLayer.removeAllViews()
        val menu = menuController
        menu.dialog?.dismiss()
        menu.dialog = null
        renderOverlay()
    }

    /**
     * Clears the field before removing the view, so renderOverlay rebuilds the button; with no
     * button attached this does nothing.
     */
    private fun detachBackGuide() {
        val guide = backGuideHelper
        val guideView = guide.guideView
        if (guideView != null) {
            guide.guideView = null
            (guideView.parent as? ViewGroup)?.removeView(guideView)
        }
    }

    fun showError(
        mToken: Long,
        message: String?,
    ) {
        AppLog.logger.e(TAG, "showError:$message")
        // The error task is always launched with the given token, while the toast below is limited
        // to the current launch and a non-null message.
        mainScope.launch(block = ShowLoadErrorTask(mToken, this, null) as suspend CoroutineScope.() -> Unit)
        if (mToken == launchToken && message != null) {
            BaseUIUtils.showToast(this, message)
        }
    }

    override fun addMenuButtonRectListener(listener: MenuButtonRectListener) {
        val menuView = layoutHolder.menuLayout
        // When the menu layout is absent the listener is not attached.
        menuView?.setMenuChangeListener(MenuChangeListenerAdapter(listener, 28))
    }

    override fun setMenuButtonRectChangeListener(listener: MenuButtonRectListener?) {
        // Passing null removes the current listener instead of wrapping one.
        layoutHolder.menuLayout?.setMenuChangeListener(listener?.let { MenuChangeListenerAdapter(it, 28) })
    }

    /**
     * Returns the version-code extra, or 0 when it is absent, so the result is never null even
     * though the type allows it.
     */
    override fun getMenuStyle(): Int? = getActivity().intent.getIntExtra("tapAppVersionCode", 0)

    override fun getEnterOptionManager(): EnterOptionManager = enterOptionManager

    override fun getLaunchSession(): AuthPageStyle = menuController.appTagHolder

    override val collectionAppName: String? get() = (gameLoadResult as? ISourceCollectionInfo)?.collectionAppName

    override fun getMenuButtonBoundingClientRect(): JsonObject {
        val menuView = layoutHolder.menuLayout
        // Falls back to an empty JsonObject when the menu layout does not exist yet.
        return menuView?.menuButtonBoundingClientRect ?: JsonObject()
    }

    override fun getMenuButtonBoundingRect(): Rect {
        val menuView = layoutHolder.menuLayout
        // Falls back to an empty Rect, all zeros, when the menu layout does not exist yet.
        return menuView?.menuButtonBoundingRect ?: Rect()
    }

    /**
     * Both getters build a fresh GameInfo, so they reflect the latest load result at the time of
     * the call.
     */
    override fun getRunningGameInfo(): IRunningGameInfo = buildGameInfo()

    override fun getAppInfo(): IRunningGameInfo = buildGameInfo()

    override fun getExtras2(): Map<String, Any?> = emptyMap()

    /**
     * Adds the tip view to the top layer when shown and removes it otherwise.
     */
    override fun handleDeveloperTipView(view: View, show: Boolean) {
        val layer = dispatchEvent(LayerType.TOP_LAYER)
        if (layer != null) {
            if (show) {
                layer.addLayerView(view)
                return
            }
            layer.removeView(view)
        }
    }

    /**
     * Order matters: the overlay is rebuilt and the old session destroyed before launchGame
     * replaces loadSession, and isRestart makes the launch skip the cached-params path and go
     * through the loader with the force flag.
     */
    override fun refresh() {
        isRestarted = true
        resetOverlay()
        loadSession?.destroy()
        launchGame(isRestart = true)
        pageListenerManager.onRestartGame()
    }

    /**
     * Ordinal 0 and 1 map to two lazily created layer views held by the container holder; any
     * other ordinal throws NoWhenBranchMatchedException.
     */
    override fun dispatchEvent(type: LayerType): LayerView? {
        val holder = containerViewHolder
        return when (type.ordinal) {
            0 -> (holder.lazyFirst as Lazy<*>).value as LayerView
            1 -> (holder.lazySecond as Lazy<*>).value as LayerView
            else -> throw NoWhenBranchMatchedException()
        }
    }

    override fun getNavigation(): GameInfoParcelable = GameInfoWrapper(buildGameInfo())

    /**
     * Returns the shared DefaultPageHostDelegate object, not a per-activity instance.
     */
    override fun getToolbar(): FileHelper = DefaultPageHostDelegate

    /**
     * Despite the name, this brings to front every app task whose base activity has the same
     * runtime class as this instance, and does nothing once the activity is finishing or
     * destroyed.
     */
    override fun dismissMenu() {
        val activity = getActivity()
        if (!activity.isFinishing && !activity.isDestroyed) {
            val activityManager = activity.getSystemService(Context.ACTIVITY_SERVICE) as ActivityManager
            for (task in activityManager.appTasks) {
                val className = task.taskInfo.baseIntent.component?.className
                if (!className.isNullOrEmpty() && javaClass.name == className) {
                    task.moveToFront()
                }
            }
        }
    }

    /**
     * As the task root, leaving would end the task, so the exit guide decides; in any other
     * position the default back handling runs.
     */
    override fun onBackPressed() {
        if (isTaskRoot) {
            beforeExitGuideManager.checkToExitGame()
            return
        }
        super.onBackPressed()
    }

    override fun onConfigurationChanged(
        newConfig: Configuration,
    ) {
        super.onConfigurationChanged(newConfig)
        // An app language such as "zh_CN" becomes Locale("zh", "CN"), and "en" becomes
        // Locale("en", ""); an empty language keeps the system locale.
        val language = TapEnvUtil.INSTANCE.getLanguage()
        if (language.isNotEmpty()) {
            newConfig.setLocale(Locale(language.substringBefore("_"), language.substringAfter("_", "")))
        }
        resources.updateConfiguration(newConfig, resources.displayMetrics)
    }

    /**
     * Setup order matters here: the engine delegate and this activity's bridge listener are
     * installed before super.onCreate runs, and the overlay, network and first launch follow after
     * it.
     */
    override fun onCreate(bundle: Bundle?) {
        gameDebug = intent.getBooleanExtra("is_game_debug", false)
        if (bundle != null) {
            fromRecent = bundle.getBoolean(PerformanceStatisticsImpl.activityRestoreKey)
        }
        val currentAppId = intent.getStringExtra("appId") ?: ""
        // An empty appId still calls super.onCreate, which Android requires. The service client is
        // started only when a launchToken extra is present, and the flag is set so onDestroy
        // releases it.
        if (currentAppId.isEmpty()) {
            AppLog.logger.w(TAG, "onCreate: empty appId, abort and remove stale task")
            super.onCreate(bundle)
            if (intent.getStringExtra("launchToken") != null) {
                spClient.onCreateClient(intent)
                spClientStarted = true
            }
            finishAndRemoveTask()
            return
        }
        PerformanceStatisticsImpl.instance.reportGameLaunch(this, LaunchOption.START, System.currentTimeMillis())
        KVUtils.INSTANCE.getBoolean(appId, true)
        KVUtils.INSTANCE.setBoolean(appId, false)
        cleanResourceCache()
        // The shared lock and engine flags are created once by the first activity and reused by
        // later ones; the delegate is then assigned under that lock.
        if (EmbedDradaBexGameLauncher.bootstrapLock == null) {
            EmbedDradaBexGameLauncher.bootstrapLock = Any()
            EmbedDradaBexGameLauncher.engineState = java.util.concurrent.atomic.AtomicInteger(0)
            EmbedDradaBexGameLauncher.exitRequested = java.util.concurrent.atomic.AtomicBoolean(false)
        }
        Log.v(SCEGameLauncher.LOG_TAG, "readyToSetup")
        synchronized(EmbedDradaBexGameLauncher.bootstrapLock) {
            EmbedDradaBexGameLauncher.bootstrapDelegate = DradaBexDelegateDispatcher.INSTANCE
        }
        EmbedDradaBexGameLauncher.engineState.set(1)
        EmbedDradaBexGameLauncher.exitRequested.set(false)
        val firedEvents = DradaBexDelegateDispatcher.readyEvents
        firedEvents.clear()
        // The delegate list is shared, so it is cleared so that only this instance's listener
        // stays registered; onDestroy removes that listener again.
        val listeners = DradaBexDelegateDispatcher.delegates
        listeners.clear()
        val listener = DradaBexBridgeListener(this)
        localListener = listener
        listeners.add(listener)
        // 补发注册之前已经发生的引擎事件
        if (firedEvents.contains(BridgeEvent.READY)) {
            listener.onStart()
        }
        if (firedEvents.contains(BridgeEvent.LAUNCHED)) {
            listener.onStop()
        }
        if (firedEvents.contains(BridgeEvent.RELOAD)) {
            listener.onResume()
        }
        if (firedEvents.contains(BridgeEvent.LAUNCH_FAILED)) {
            val owner = listener.activity
            owner.runOnUiThread(SafeUiRunnable(owner, "engineLaunchFailed", ActivityLazyFactory(owner, 9)))
        }
        if (firedEvents.contains(BridgeEvent.DESTROYED)) {
            listener.onPause()
        }
        // Registers this activity as the current page; onDestroy clears it after super.onDestroy.
        TapOpenSDKEnvironment.INSTANCE.setCurrentPage(this)
        loadingHolder.getLoadingView().setLoadingState(LoadingUIBean.Requesting)
        super.onCreate(bundle)
        // On Android 13 and above a back callback is registered with the dispatcher and kept so
        // onDestroy can unregister it.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            val callback = BackCallbackAdapter(this, 1)
            backCallback = callback
            onBackInvokedDispatcher.registerOnBackInvokedCallback(OnBackInvokedDispatcher.PRIORITY_DEFAULT, callback)
        }
        AccountUtil.INSTANCE.initUserId(userId)
        AuthorizeUtil.INSTANCE.init(authData)
        pageListenerManager.onCreate(intent.extras)
        // Set only after the listener manager has received onCreate, so the later lifecycle calls
        // are forwarded only after it.
        pageManagerStarted = true
        val contentContainer = SDLActivity.getContentView() as ViewGroup
        // Appended as the last child of the SDL content view, so the overlay draws above the views
        // added before it.
        contentContainer.addView(layoutHolder)
        renderOverlay()
        DradaBexHostNetwork.configureCasRoot(File(applicationContext.cacheDir, "dradabex-cas"))
        // A failed install is only logged, and the launch goes on.
        if (!DradaBexHostNetwork.install()) {
            AppLog.logger.e(TAG, "DradaBex host network provider was not installed")
        }
        launchGame(isRestart = false)
        val authorization = ObtainAuthorization
        val oAuthKey = authorization.oAuthKey
        // Wraps the current key once; the type check keeps a later activity from wrapping the
        // wrapper again.
        if (oAuthKey != null && oAuthKey !is AuthorizationRetryBridge) {
            authorization.oAuthKey = AuthorizationRetryBridge(oAuthKey)
        }
        registerReceiverCompat(stopReceiver, IntentFilter("com.taptap.STOP_SCE_ACTIVITY"))
        stopReceiverRegistered = true
        registerReceiverCompat(uploadLogPackReceiver, IntentFilter("com.taptap.UPLOAD_LOG_PACK"))
        uploadLogPackReceiverRegistered = true
        intent.getBooleanExtra("is_adult", true)
        spClient.onCreateClient(intent)
        spClientStarted = true
    }

    /**
     * Teardown roughly reverses onCreate. The bridge listener and the per-instance timing entries
     * go first, then the overlay, back callback and network, and after super.onDestroy the
     * listeners, load session, receivers and service client, each only if its flag says it was
     * started.
     */
    override fun onDestroy() {
        val logger = AppLog.logger
        destroyed = true
        isPageResumed = false
        launchSucceeded = false
        localListener?.let { DradaBexDelegateDispatcher.delegates.remove(it) }
        localListener = null
        PerformanceStatisticsImpl.timeProviders.remove(hashCode())
        PerformanceStatisticsImpl.optionTimes.remove(hashCode())
        PerformanceStatisticsImpl.networkStartTimes.remove(hashCode())
        if (overlayShown) {
            val menu = menuController
            menu.dialog?.dismiss()
            menu.dialog = null
        }
        freezeFrameOverlayHelper.clear()
        detachBackGuide()
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            val callback = backCallback
            if (callback != null) {
                // Unregistering is wrapped in runCatching, so a failure here does not stop the
                // remaining teardown.
                runCatching { onBackInvokedDispatcher.unregisterOnBackInvokedCallback(callback) }
            }
            backCallback = null
        }
        DradaBexHostNetwork.close()
        super.onDestroy()
        TapOpenSDKEnvironment.INSTANCE.clearCurrentPage(this)
        if (pageManagerStarted) {
            pageListenerManager.onDestroy()
            pageManagerStarted = false
        }
        loadSession?.destroy()
        if (stopReceiverRegistered) {
            // An unregister failure is logged and the flag is still cleared.
            runCatching { unregisterReceiver(stopReceiver) }.exceptionOrNull()?.let {
                logger.w(TAG, "unregister stopReceiver failed: ${it.message}")
            }
            stopReceiverRegistered = false
        }
        if (uploadLogPackReceiverRegistered) {
            runCatching { unregisterReceiver(uploadLogPackReceiver) }.exceptionOrNull()?.let {
                logger.w(TAG, "unregister uploadLogPackReceiver failed: ${it.message}")
            }
            uploadLogPackReceiverRegistered = false
        }
        if (spClientStarted) {
            val client = spClient
            logger.i("SCESPClient", "onDestroy")
            // Mark the client released and drop queued main-thread work before releasing the
            // remote side. If no service is bound yet, the connection handler unregisters once it
            // connects. A failed unregister gives the slot back, and teardown then goes on to
            // unbind and quit the kill thread.
            client.released = true
            client.mainHandler.removeCallbacksAndMessages(null)
            val service = client.service
            if (service != null) {
                runCatching {
                    service.unregisterCallback(client.callbackStub, client.getProcessName(), client.appId)
                }.exceptionOrNull()?.let {
                    logger.e("SCESPClient", "unregisterCallback failed: ${it.message}")
                    client.releaseSlot()
                }
            }
            client.unlinkDeath()
            client.service = null
            synchronized(client.pendingLock) { client.cancelPendingKill() }
            client.unbindMainService()
            client.killHandler.removeCallbacksAndMessages(null)
            client.killThread.quitSafely()
            spClientStarted = false
        }
        mainScope.cancel()
    }

    /**
     * Handles a relaunch into this activity. Returns from sharing or from the main process are
     * ignored; in debug mode the same appId reloads with a normalized session; the same target
     * only refreshes the session or scene; any other target restarts the whole launch.
     */
    override fun onNewIntent(intent: Intent) {
        val logger = AppLog.logger
        val oldIntent: Intent? = getIntent()
        super.onNewIntent(intent)
        if (intent.getBooleanExtra("is_from_share_return", false) ||
            intent.getBooleanExtra("is_back_from_main_process", false)
        ) {
            return
        }
        gameDebug = intent.getBooleanExtra("is_game_debug", false)
        val newAppId = intent.getStringExtra("appId") ?: ""
        val isGameTool = intent.getBooleanExtra("is_game_tool", false)
        if (newAppId.isEmpty()) {
            logger.w(TAG, "onNewIntent: empty appId, ignore. isGameTool=$isGameTool")
            return
        }
        if (gameDebug && newAppId == appId) {
            logger.i(TAG, "onNewIntent: same appId in debug mode")
            val newSessionId = SessionIdUtils.normalize(intent.getStringExtra("session_id"))
            intent.putExtra("session_id", newSessionId)
            setIntent(intent)
            sessionId = newSessionId
            pageListenerManager.onNewIntent(intent.extras)
            loadSession?.destroy()
            cleanResourceCache()
            launchGame(isRestart = false)
            return
        }
        // Same target example: session "s2" arrives while "s1" is current, so the session changes,
        // the timing sample restarts and listeners get the new extras without a reload; an
        // unchanged or blank scene param is not refreshed.
        if (oldIntent != null && isSameLaunchTarget(oldIntent, intent)) {
            val newSessionId = intent.getStringExtra("session_id")?.takeUnless { it.isBlank() }
            val sessionChanged = newSessionId != null && newSessionId != sessionId
            val newSceneParam = intent.getStringExtra("sceneParam")
            val oldSceneParam = oldIntent.getStringExtra("sceneParam")
            val sceneParamChanged = newSceneParam != null && !newSceneParam.isBlank() && newSceneParam != oldSceneParam
            if (!sessionChanged && !sceneParamChanged) {
                logger.i(TAG, "onNewIntent: same launch target, ignore. appId=$newAppId, isGameTool=$isGameTool")
            } else {
                if (newSessionId != null) {
                    sessionId = newSessionId
                } else if (!sessionId.isBlank()) {
                    intent.putExtra("session_id", sessionId)
                }
                setIntent(intent)
                if (sessionChanged) {
                    logger.i(TAG, "onNewIntent: same launch target, refresh sessionId. appId=$newAppId")
                    val now = System.currentTimeMillis()
                    val trace = PerformanceStatisticsImpl.timeProviders.getOrPut(hashCode()) { DeltaTracker() } as DeltaTracker
                    trace.lastSample = now
                    pageListenerManager.onNewIntent(intent.extras)
                }
                if (sceneParamChanged) {
                    logger.i(TAG, "onNewIntent: same launch target, refresh sceneParam. appId=$newAppId")
                    enterOptionManager.refreshSceneParam(newSceneParam)
                }
            }
            // Runs both when the intent is ignored and when it is applied.
            if (spClientStarted) {
                spClient.notifyAppIdIfChanged()
            }
            return
        }
        val oldAppId = appId
        val newVersionId = intent.getIntExtra("versionId", 0)
        val newEnv = intent.getStringExtra("envType")
        logger.i(
            TAG,
            "onNewIntent: launch target changed, restart. isGameTool=$isGameTool, appId=$oldAppId\u2192$newAppId" +
                ", newVersionId=$newVersionId, newEnv=$newEnv",
        )
        // The normalized session id is written into the intent before listeners receive its
        // extras, so they see the same value that is assigned to sessionId.
        val newSessionId = SessionIdUtils.normalize(intent.getStringExtra("session_id"))
        intent.putExtra("session_id", newSessionId)
        pageListenerManager.onNewIntent(intent.extras)
        setIntent(intent)
        appId = newAppId
        sessionId = newSessionId
        fromRecent = false
        isRestarted = false
        KVUtils.INSTANCE.getBoolean(appId, true)
        KVUtils.INSTANCE.setBoolean(appId, false)
        // A restart needs the service client: without it the activity finishes, and if the client
        // rejects the new appId the method returns without reloading.
        if (!spClientStarted) {
            logger.w(TAG, "onNewIntent: sub process client not started, abort restart. appId=$newAppId")
            finish()
            return
        }
        if (!spClient.notifyAppIdChanged(newAppId, true)) {
            logger.w(TAG, "onNewIntent: notifyAppIdChanged rejected, abort restart. appId=$newAppId")
            return
        }
        // The header is blanked because the old game's name and icon no longer apply; launchGame
        // then shows the new intent's values.
        loadingHolder.showLoading("", "", null)
        TapOpenSDKEnvironment.INSTANCE.setCurrentPage(this)
        loadingHolder.getLoadingView().setLoadingState(LoadingUIBean.Requesting)
        resetOverlay()
        loadSession?.destroy()
        cleanResourceCache()
        launchGame(isRestart = false)
    }

    /**
     * 判断新旧 intent 是否指向同一个启动目标。
     */
    private fun isSameLaunchTarget(oldIntent: Intent, newIntent: Intent): Boolean {
        if (newIntent.getBooleanExtra("is_game_tool", false)) {
            val launchParams = newIntent.getStringExtra("sce_launch_params")
            if (launchParams.isNullOrEmpty()) {
                AppLog.logger.w(TAG, "isSameLaunchTarget: empty game_tool launchParams, restart for safety")
                return false
            }
        }
        val newAutoTest = newIntent.getBooleanExtra("is_auto_test", false)
        return (oldIntent.getStringExtra("appId") ?: "") == (newIntent.getStringExtra("appId") ?: "") &&
            oldIntent.getBooleanExtra("is_game_tool", false) == newIntent.getBooleanExtra("is_game_tool", false) &&
            (oldIntent.getStringExtra("gameType") ?: "") == (newIntent.getStringExtra("gameType") ?: "") &&
            (oldIntent.getStringExtra("sce_launch_params") ?: "") ==
            (newIntent.getStringExtra("sce_launch_params") ?: "") &&
            oldIntent.getIntExtra("versionId", 0) == newIntent.getIntExtra("versionId", 0) &&
            (oldIntent.getStringExtra("envType") ?: "") == (newIntent.getStringExtra("envType") ?: "") &&
            oldIntent.getBooleanExtra("sce_test_mode", false) == newIntent.getBooleanExtra("sce_test_mode", false) &&
            oldIntent.getBooleanExtra("clean_resource_cache", false) ==
            newIntent.getBooleanExtra("clean_resource_cache", false) &&
            oldIntent.getBooleanExtra("is_auto_test", false) == newAutoTest &&
            (
                !newAutoTest ||
                    oldIntent.getIntExtra("auto_test_time", 0) == newIntent.getIntExtra("auto_test_time", 0) &&
                    (oldIntent.getStringExtra("session_id") ?: "") == (newIntent.getStringExtra("session_id") ?: "")
                )
    }

    override fun onPause() {
        isPageResumed = false
        launchSucceeded = false
        // The freeze frame is captured before super.onPause, and onResume clears it again.
        freezeFrameOverlayHelper.captureAndShow()
        super.onPause()
        if (pageManagerStarted) {
            pageListenerManager.onPause()
        }
    }

    override fun onResume() {
        super.onResume()
        isPageResumed = true
        // Recomputed on every resume, so success is reported only while the launch is in the
        // SUCCESS state and the activity is alive.
        launchSucceeded = launchStateHolder.status == LaunchStatus.SUCCESS && !destroyed
        freezeFrameOverlayHelper.clear()
        if (pageManagerStarted) {
            pageListenerManager.onResume()
        }
        if (spClientStarted) {
            spClient.notifyAppIdIfChanged()
        }
    }

    override fun onSaveInstanceState(
        outState: Bundle,
    ) {
        // This marker is what onCreate reads into fromRecent when the activity is recreated from
        // saved state.
        outState.putBoolean(PerformanceStatisticsImpl.activityRestoreKey, true)
        super.onSaveInstanceState(outState)
    }

    override fun onStart() {
        super.onStart()
        if (pageManagerStarted) {
            pageListenerManager.onStart()
        }
    }

    override fun onStop() {
        super.onStop()
        if (pageManagerStarted) {
            pageListenerManager.onStop()
        }
    }

    /**
     * Forwards the trim level so the freeze-frame helper can react to memory pressure.
     */
    override fun onTrimMemory(level: Int) {
        super.onTrimMemory(level)
        freezeFrameOverlayHelper.onTrimMemory(level)
    }

    /**
     * From Android P on, a description with a null or blank label is dropped and only logged;
     * below P every description is passed through.
     */
    override fun setTaskDescription(taskDescription: ActivityManager.TaskDescription) {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.P) {
            super.setTaskDescription(taskDescription)
            return
        }
        val label = taskDescription.label
        if (!label.isNullOrBlank()) {
            super.setTaskDescription(taskDescription)
            return
        }
        AppLog.logger.i(TAG, "drop setTaskDescription with blank label")
    }

    /**
     * The host interfaces get this activity itself as both the activity and the context.
     */
    override fun getActivity(): Activity = this

    override fun getContext(): Context = this

    /**
     * Scene reports are accepted and ignored.
     */
    override fun onReportScene(scene: Int) {}

    companion object {
        private const val TAG = "SCEDradaBexActivity"

        /** The engine's launch events and the load results, each with its detail, under the activity's tag. */
        fun log(event: String, detail: String?) {
            // log("launched", null) writes "launched", and log("failed", "timeout") writes
            // "failed, timeout".
            AppLog.logger.i(TAG, if (detail == null) event else "$event, $detail")
        }

        // 容器 Activity 的类名
        private val activityClassNames = setOf(SCEDradaBexActivity::class.java.name, SCEDradaBexActivity1::class.java.name)
    }
}
