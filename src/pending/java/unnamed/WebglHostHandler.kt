package unnamed

import android.content.Context
import android.util.Log
import com.taptap.game.launcher.GameEngineLauncherSDK
import com.taptap.lite.MainActivity
import java.util.ArrayList
import java.util.HashMap
import kotlinx.coroutines.CoroutineScope

/**
 * Two kinds share this class: kind 0 sends through the "H5" channel and kind 1 through
 * "INSTANT_WEBGL". Each kind gives the untyped fields a different meaning, and the casts below
 * rely on that.
 */
class WebglHostHandler : RecordSource {
    val kind: Int
    val stateStore: ContinuationOwner
    val scopeStore: Any?
    val engineProvider: Any?
    val handleRegistry: Any?

    constructor(
        context: Context,
        scope: CoroutineScope,
        getStorageCallback: ResultSupplier,
        owner: ContinuationOwner
    ) {
        // For kind 0, scopeStore holds the Context, engineProvider the CoroutineScope launch scope and
        // handleRegistry the ResultSupplier.
        this.kind = 0
        this.stateStore = owner
        this.scopeStore = context
        this.engineProvider = scope
        this.handleRegistry = getStorageCallback
    }

    constructor(
        context: Context,
        host: MainActivity,
        config: ContinuationOwner
    ) {
        // For kind 1, engineProvider is a lazy WebglEngine created on the first engineHandle()
        // call, and handleRegistry is the WebglHandleStore.
        this.kind = 1
        this.stateStore = config
        this.scopeStore = RuntimeLauncher(
            host,
            HostAction(this, 20),
            ResponseCallback(this, 26)
        )
        this.engineProvider = lazy(
            LazyThreadSafetyMode.NONE,
            TaskBlock(1, context, this)
        )
        this.handleRegistry = WebglHandleStore(27)
    }

    private fun onRequestSkipped(prefetchResult: HandleRequest) {
    }

    private fun onReleaseSkipped(prefetchResult: HandleRequest) {
    }

    override fun fetchValue(
        buttonHandle: LaunchKey,
        bundleResult: GameLaunchCoroutine
    ): Any? {
        return when (this.kind) {
            // Kind 0 always forwards the resume event. Kind 1 returns false without sending unless
            // the engine host is "webglhost". Each event gets a fresh id.
            0 -> GameHostBridge.sendEvent(
                LaunchEvent("resume", buttonHandle, UniqueIds.newId("toString(...)")),
                "H5",
                bundleResult
            )
            else -> if (engineHandle().hostName() != "webglhost") false else GameHostBridge.sendEvent(
                LaunchEvent("resume", buttonHandle, UniqueIds.newId("toString(...)")),
                "INSTANT_WEBGL",
                bundleResult
            )
        }
    }

    override fun openCursor(prefetchResult: HandleRequest, decision: StopReason): JobHandle? {
        when (this.kind) {
            0 -> {
                val request = prefetchResult
                val openId: String = request.openId
                // The openId is dropped from the state store before the gameId check, so it is
                // cleared even when the request is then rejected.
                if (openId.length > 0) {
                    this.stateStore.removeOpenId(openId)
                }
                val gameId = request.gameId.trim().toString()
                // A gameId that is empty after trimming has nothing to stop.
                if (gameId.length == 0) {
                    return null
                }

                val launchScope = this.engineProvider as CoroutineScope
                val launch = LauncherCacheCoroutine(2, null, 1)
                val startCall = NshActionRunner(gameId, 1)
                val stopCall = ActionClickListener(this, gameId, openId, 1)

                // When the host closed or cf.w rejects the scope, the stop runs inline and no job
                // is returned. startCall runs if tryStop succeeds, otherwise stopCall.
                if (decision == StopReason.HOST_CLOSED || !cf.w(launchScope)) {
                    if (GameHostBridge.tryStop("H5", gameId, openId)) {
                        startCall.invoke()
                    } else {
                        stopCall.invoke()
                    }
                    return null
                }

                // Otherwise a coroutine in launchScope sends a "stop" event for (gameId, openId)
                // and the job is returned.
                return tq0.O(
                    launchScope, null, LaunchTaskCoroutine(
                        launch,
                        LaunchEvent("stop", LaunchKey(gameId, openId, "", 0), UniqueIds.newId("toString(...)")),
                        stopCall,
                        startCall,
                        null,
                        1
                    ), 1
                )
            }
            else -> {
                val request = prefetchResult
                val vm = this.handleRegistry as WebglHandleStore
                val openId: String = request.openId
                if (openId.length > 0) {
                    this.stateStore.removeOpenId(openId)
                }
                vm.cleanUp()

                // The binding is marked stopped and removed before handle.stop(), so it is stopped
                // only once even if stopHandle or stopAll reach it too. Any exception counts as
                // not stopped.
                val stopped = runCatching {
                    val writtenGameId: String? = request.gameId
                    val bindings = vm.bindings as HashMap<String?, TapBinding>
                    val binding = if (writtenGameId == null) null else bindings[writtenGameId]
                    var found = false
                    if (binding != null && !binding.stopped) {
                        binding.stopped = true
                        bindings.remove(writtenGameId)
                        binding.handle.stop()
                        found = true
                    }
                    found
                }.getOrDefault(false)
                // A missing or already stopped binding is only logged, and the result is still
                // null.
                if (!stopped) {
                    Log.w("NshGame", "webgl_handle_missing")
                }

                return null
            }
        }
    }

    override fun isReady(prefetchResult: HandleRequest): Boolean {
        return GameHostBridge.findSession(prefetchResult.gameId, prefetchResult.openId) != null
    }

    override fun release(prefetchResult: HandleRequest) {
    }

    override suspend fun loadById(
        launchId: Long,
        request: HandleRequest
    ): Boolean? {
        return when (this.kind) {
            0 -> {
                val context = this.handleRegistry as ResultSupplier
                // Without a host activity the launch is reported as "launch_rejected".
                val hostActivity = context.owner.activity
                if (hostActivity == null) {
                    LaunchFailures.report(this.stateStore, launchId, "launch_rejected")
                    false
                } else {
                    // A missing miniAppInfo or startResponse returns false without reporting a
                    // failure.
                    val screenshotApi = request.miniAppInfo ?: return false
                    val openId = request.startResponse ?: return false
                    val path = request.runtimeType ?: "h5"
                    // With a preload, the ext is flagged as loaded and the start reuses
                    // startResponse. Otherwise the engine is chosen afresh.
                    val prefetchResult = if (request.preload == null) GameEngineLauncherSDK.chooseGameEngineToStart(
                        hostActivity,
                        screenshotApi,
                        ReadyCondition(this, path, null, 1)
                    ) else {
                        screenshotApi.getExt().setRuntimeStartLoaded(true)
                        GameEngineLauncherSDK.chooseGameEngineToStartWithResponse(
                            hostActivity,
                            screenshotApi,
                            openId,
                            ReadyCondition(this, path, null, 0)
                        )
                    }

                    when {
                        // A launch that is no longer current returns false and reports nothing.
                        !this.stateStore.isCurrent(launchId) -> false
                        !prefetchResult -> {
                            LaunchFailures.report(
                                this.stateStore,
                                launchId,
                                request.rejectReason ?: "launch_rejected"
                            )
                            false
                        }
                        else -> {
                            this.stateStore.setStarted(launchId, true)
                            true
                        }
                    }
                }
            }
            else -> {
                val launchOption = request.startResponse ?: return false
                val gameId = request.gameId
                val localPath = request.openId
                val path = request.runtimeType ?: "instant"
                val scopeName = AuthCredential(gameId, localPath, path, 4)
                val next = ActiveLaunchCheck(this, launchId, request)
                // If next reports false before the start, the launch fails with "timeout".
                if (!next.getAsBoolean()) {
                    LaunchFailures.report(this.stateStore, launchId, "timeout")
                    false
                } else {
                    val scopePolicy = KeyValuePair(gameId, localPath)
                    // This one-slot array lets settingsContext see the handle once the start has
                    // returned it.
                    val launchOpen = arrayOfNulls<WxBaseWindow>(1)
                    val settingsContext = RequestTask(
                        this,
                        scopePolicy,
                        launchId,
                        launchOpen,
                        gameId,
                        request
                    )

                    val wb = runCatching {
                        // Preloaded requests and "webglhost" engines start with the response.
                        // Other requests use a plain start.
                        if (request.preload != null || engineHandle().hostName() == "webglhost") {
                            engineHandle().startWithResponse(scopeName, launchOption, next, settingsContext)
                        } else {
                            engineHandle().start(scopeName, settingsContext)
                        }
                    }.onFailure {
                        // Only the exception class name is logged.
                        Log.w("NshGame", "webgl_start_failed:${it::class.java.simpleName}")
                    }.getOrNull()

                    if (wb == null) {
                        // A null handle after a ready, non-failed start is not reported, but the
                        // result is false either way.
                        if (!scopePolicy.ready || scopePolicy.failed) {
                            LaunchFailures.report(this.stateStore, launchId, "runtime_unavailable")
                        }
                        false
                    } else {
                        launchOpen[0] = wb
                        // Only a start that is not ready or has failed is torn down here. A ready
                        // start goes on even if stopped or no longer current.
                        if (scopePolicy.failed || scopePolicy.stopped || !this.stateStore.isCurrent(launchId)) {
                            if (!scopePolicy.ready) {
                                stopHandle(gameId, wb)
                                return false
                            }
                            if (scopePolicy.failed) {
                                stopHandle(gameId, wb)
                                return false
                            }
                        }
                        if (scopePolicy.ready && !scopePolicy.failed) {
                            (this.handleRegistry as WebglHandleStore).attach(gameId, wb)
                            true
                        } else {
                            // Keep the handle as pending, stopping any other one it replaces
                            val store = this.handleRegistry as WebglHandleStore
                            // A null gameId is neither stored nor stopped, yet the result is still
                            // true.
                            if (gameId != null) {
                                val replaced = synchronized(store) {
                                    (store.pending as HashMap<String?, WxBaseWindow>).put(gameId, wb)
                                }
                                if (replaced != null && replaced !== wb) {
                                    replaced.stop()
                                }
                            }
                            true
                        }
                    }
                }
            }
        }
    }

    fun cleanUpHandles() {
        (this.handleRegistry as WebglHandleStore).cleanUp()
    }

    /**
     * scopeStore holds a RuntimeLauncher only for kind 1.
     */
    fun clearLauncher() {
        (this.scopeStore as RuntimeLauncher?)?.callbacks?.clear()
    }

    /**
     * Valid only for kind 1. For kind 0, engineProvider holds a CoroutineScope and this cast fails.
     */
    fun engineHandle(): WebglEngine {
        return (this.engineProvider as Lazy<WebglEngine>).value
    }

    fun stopAll() {
        val result = this.handleRegistry as WebglHandleStore
        val completedTokens: ArrayList<TapBinding>
        val savedTokens: ArrayList<WxBaseWindow>
        // Both maps are copied and cleared under the lock, and stop() then runs outside it.
        // Bindings already marked stopped are skipped. Pending handles are always stopped.
        synchronized(result) {
            completedTokens = ArrayList((result.bindings as HashMap<String?, TapBinding>).values)
            savedTokens = ArrayList((result.pending as HashMap<String?, WxBaseWindow>).values)
            (result.bindings as HashMap<String?, TapBinding>).clear()
            (result.pending as HashMap<String?, WxBaseWindow>).clear()
        }
        completedTokens.forEach {
            if (!it.stopped) {
                it.stopped = true
                it.handle.stop()
            }
        }
        savedTokens.forEach {
            it.stop()
        }
    }

    /**
     * First drops wb from pending if it is still the entry for gameId.
     */
    fun stopHandle(gameId: String?, wb: WxBaseWindow) {
        val vm = this.handleRegistry as WebglHandleStore
        synchronized(vm) {
            if (gameId != null && (vm.pending as HashMap<String?, WxBaseWindow>)[gameId] === wb) {
                (vm.pending as HashMap<String?, WxBaseWindow>).remove(gameId)
            }
        }
        // Bind the handle unless a live binding holds another one; unbound handles are stopped directly
        val bound = synchronized(vm) {
            // A binding that is stopped, or that holds this same handle, is replaced by a fresh
            // TapBinding(wb).
            val binding = if (gameId == null) null else (vm.bindings as HashMap<String?, TapBinding>)[gameId]
            if (gameId == null || (binding != null && binding.handle !== wb && !binding.stopped)) {
                false
            } else {
                if ((vm.pending as HashMap<String?, WxBaseWindow>)[gameId] === wb) {
                    (vm.pending as HashMap<String?, WxBaseWindow>).remove(gameId)
                }
                (vm.bindings as HashMap<String?, TapBinding>)[gameId] = TapBinding(wb)
                true
            }
        }
        val result = if (bound) {
            runCatching {
                // The binding is checked again under the lock, so a concurrent openCursor or
                // stopAll that already stopped it prevents a second stop.
                val stopNow = synchronized(vm) {
                    val bindings = vm.bindings as HashMap<String?, TapBinding>
                    val binding = if (gameId == null) null else bindings[gameId]
                    if (binding == null || binding.handle !== wb || binding.stopped) {
                        false
                    } else {
                        binding.stopped = true
                        bindings.remove(gameId)
                        true
                    }
                }
                if (stopNow) {
                    wb.stop()
                }
                stopNow
            }
        } else {
            runCatching { wb.stop() }
        }
        // A stop failure is only logged, never rethrown.
        if (result.exceptionOrNull() != null) {
            Log.w("NshGame", "webgl_stop_failed")
        }
    }
}
