/*
 * Starts, resumes and stops games for a host in one of two modes, fixed by the constructor used in
 * kind. Kind 0 sends "resume" and "stop" events to "H5" through GameHostBridge and starts games
 * with GameEngineLauncherSDK. Kind 1 starts games on a lazily chosen RuntimeSelection and tracks
 * the returned handles in the WebglHandleStore's bindings and pending maps. The untyped fields
 * hold different objects per kind and are cast where used, so methods that cast to kind-1 types
 * fail on a kind-0 instance. Launch outcomes go to stateStore: session removal, failLaunch reasons
 * and onGameStarted.
 */
package unnamed

import android.content.Context
import android.util.Log
import com.taptap.game.launcher.GameEngineLauncherSDK
import com.taptap.lite.MainActivity
import java.util.ArrayList
import java.util.HashMap
import java.util.UUID
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.isActive
import kotlinx.coroutines.launch

class WebglHostHandler : RecordSource {
    /**
     * 0 or 1, set only by the constructors. Each when sends any non-zero value to the kind-1
     * branch.
     */
    @JvmField
    val kind: Int
    /**
     * Receives onSessionRemoved, failLaunch and onGameStarted, and answers isCurrent for launch
     * ids.
     */
    @JvmField
    val stateStore: HomeLaunchManager
    @JvmField
    val scopeStore: Any?
    @JvmField
    val engineProvider: Any?
    @JvmField
    val handleRegistry: Any?

    constructor(
        context: Context,
        scope: CoroutineScope,
        getStorageCallback: ResultSupplier,
        owner: HomeLaunchManager
    ) {
        // For kind 0, scopeStore holds the Context, engineProvider the CoroutineScope launch scope and
        // handleRegistry the ResultSupplier.
        this.kind = 0
        this.stateStore = owner
        this.scopeStore = context
        this.engineProvider = scope
        this.handleRegistry = getStorageCallback
    }

    /**
     * Kind 1: scopeStore holds a WebglRuntimeLauncher, engineProvider a Lazy<RuntimeSelection> and
     * handleRegistry a WebglHandleStore.
     */
    constructor(
        context: Context,
        host: MainActivity,
        config: HomeLaunchManager
    ) {
        this.kind = 1
        this.stateStore = config
        // The launcher's two callbacks are built with this handler, so the handler is passed on
        // before its constructor finishes.
        this.scopeStore = WebglRuntimeLauncher(
            host,
            HostAction(this, 20),
            DispatchTask6(this, 26)
        )
        // The selection runs on the first engineHandle() call. LazyThreadSafetyMode.NONE takes no
        // lock, so concurrent first calls may each run it.
        this.engineProvider = lazy(
            LazyThreadSafetyMode.NONE,
            RuntimeSelectorTask(1, context, this)
        )
        this.handleRegistry = WebglHandleStore()
    }

    private fun onRequestSkipped(prefetchResult: HandleRequest) {
    }

    private fun onReleaseSkipped(prefetchResult: HandleRequest) {
    }

    override suspend fun fetchValue(
        buttonHandle: LaunchKey
    ): Any? {
        // Each event carries a fresh random UUID. Kind 1 returns false without dispatching unless
        // the selected engine's id is "webglhost".
        return when (this.kind) {
            0 -> GameHostBridge.dispatchWithTimeout(
                LaunchEvent("resume", buttonHandle, UUID.randomUUID().toString()),
                "H5"
            )
            else -> if (engineHandle().id != "webglhost") false else GameHostBridge.dispatchWithTimeout(
                LaunchEvent("resume", buttonHandle, UUID.randomUUID().toString()),
                "INSTANT_WEBGL"
            )
        }
    }

    override fun openCursor(prefetchResult: HandleRequest, decision: ExitReason): Job? {
        when (this.kind) {
            0 -> {
                val request = prefetchResult
                val openId: String = request.acceptedSession
                // The session is removed from stateStore before the game id is checked, so this
                // also happens when null is returned below.
                if (openId.length > 0) {
                    this.stateStore.onSessionRemoved(openId)
                }
                // A blank app id such as "  " trims to empty, so null is returned and no stop is
                // sent.
                val gameId = request.appId.trim().toString()
                if (gameId.length == 0) {
                    return null
                }

                val launchScope = this.engineProvider as CoroutineScope
                // startCall runs when the stop succeeds, stopCall when it fails, in both paths
                // below.
                val startCall = NshActionRunner(gameId, 1)
                val stopCall = ActionClickListener(this, gameId, openId, 1)

                // When the host closed or the scope is no longer active, the stop runs inline and
                // no job is returned. startCall runs if stopGame succeeds, otherwise stopCall.
                if (decision == ExitReason.HOST_CLOSED || !launchScope.isActive) {
                    if (GameHostBridge.stopGame("H5", gameId, openId)) {
                        startCall.invoke()
                    } else {
                        stopCall.invoke()
                    }
                    return null
                }

                // The stop is sent asynchronously on the launch scope. The Job is returned so the
                // caller can wait for or cancel it.
                return launchScope.launch {
                    val stopEvent = LaunchEvent("stop", LaunchKey(gameId, openId, "", 0), UUID.randomUUID().toString())
                    if (GameHostBridge.dispatchWithTimeout(stopEvent, "H5")) {
                        startCall.invoke()
                    } else {
                        stopCall.invoke()
                    }
                }
            }
            else -> {
                val request = prefetchResult
                val vm = this.handleRegistry as WebglHandleStore
                val openId: String = request.acceptedSession
                if (openId.length > 0) {
                    this.stateStore.onSessionRemoved(openId)
                }
                // Store cleanup runs before the binding lookup.
                vm.cleanUp()

                // Exceptions from the casts or from stop() give false, so they are only logged
                // below.
                val stopped = runCatching {
                    val writtenGameId: String? = request.appId
                    val bindings = vm.bindings as HashMap<String?, TapBinding>
                    // A binding is taken only if it is present and not yet stopped. It is marked
                    // stopped and removed inside the lock, so stopAll or stopHandle skip it.
                    // stop() itself runs outside the lock.
                    val binding = synchronized(vm) {
                        val current = if (writtenGameId == null) null else bindings[writtenGameId]
                        if (current != null && !current.stopped) {
                            current.stopped = true
                            bindings.remove(writtenGameId)
                            current
                        } else {
                            null
                        }
                    }
                    var found = false
                    if (binding != null) {
                        binding.handle.stop()
                        found = true
                    }
                    found
                }.getOrDefault(false)
                // Logged both when no live binding exists for the app id and when stopping threw.
                // Kind 1 always returns null.
                if (!stopped) {
                    Log.w("NshGame", "webgl_handle_missing")
                }

                return null
            }
        }
    }

    override fun isReady(prefetchResult: HandleRequest): Boolean {
        // Same check for both kinds: ready while GameHostBridge finds a process for this app id
        // and session.
        return GameHostBridge.findProcessName(prefetchResult.appId, prefetchResult.acceptedSession) != null
    }

    override fun release(prefetchResult: HandleRequest) {
    }

    override suspend fun loadById(
        launchId: Long,
        request: HandleRequest
    ): Boolean? {
        return when (this.kind) {
            0 -> {
                // For kind 0 handleRegistry holds the ResultSupplier, whose owner supplies the
                // host activity.
                val context = this.handleRegistry as ResultSupplier
                val hostActivity = context.owner.activity
                if (hostActivity == null) {
                    this.stateStore.failLaunch(launchId, "launch_rejected")
                    false
                } else {
                    // A missing miniAppInfo or startResponse returns false without calling
                    // failLaunch.
                    val screenshotApi = request.miniAppInfo ?: return false
                    val openId = request.startResponse ?: return false
                    val path = request.gameType ?: "h5"
                    // With no launchSession the plain start is used. Otherwise runtimeStartLoaded
                    // is set and the start response is passed along.
                    val prefetchResult = if (request.launchSession == null) GameEngineLauncherSDK.chooseGameEngineToStart(
                        hostActivity,
                        screenshotApi,
                        SuspendResolver(this, path, null, 1)
                    ) else {
                        screenshotApi.ext.runtimeStartLoaded = true
                        GameEngineLauncherSDK.chooseGameEngineToStartWithResponse(
                            hostActivity,
                            screenshotApi,
                            openId,
                            SuspendResolver(this, path, null, 0)
                        )
                    }

                    when {
                        // Staleness is checked first. If launch 7 was replaced by launch 8, the
                        // result is false with no failLaunch, even after a successful start.
                        !this.stateStore.isCurrent(launchId) -> false
                        !prefetchResult -> {
                            this.stateStore.failLaunch(
                                launchId,
                                request.errorCode ?: "launch_rejected"
                            )
                            false
                        }
                        else -> {
                            this.stateStore.onGameStarted(launchId, true)
                            true
                        }
                    }
                }
            }
            else -> {
                // No startResponse gives false with no failLaunch. A null gameType defaults to
                // "instant".
                val launchOption = request.startResponse ?: return false
                val gameId = request.appId
                val localPath = request.acceptedSession
                val path = request.gameType ?: "instant"
                val scopeName = AuthCredential(gameId, localPath, path, 4)
                val next = ActiveLaunchCheck(this, launchId, request)
                // The launch check runs once before starting. The same object is also passed to
                // startWithResponse.
                if (!next.getAsBoolean()) {
                    this.stateStore.failLaunch(launchId, "timeout")
                    false
                } else {
                    val scopePolicy = KeyValuePair(gameId, localPath)
                    // A one-slot holder given to settingsContext before any handle exists. It is
                    // filled only after start returns.
                    val launchOpen = arrayOfNulls<Stoppable>(1)
                    val settingsContext = RequestTask(
                        this,
                        scopePolicy,
                        launchId,
                        launchOpen,
                        gameId,
                        request
                    )

                    // A throwing start is logged by exception class name only and leaves wb null.
                    val wb = runCatching {
                        if (request.launchSession != null || engineHandle().id == "webglhost") {
                            engineHandle().startWithResponse(scopeName, launchOption, next, settingsContext)
                        } else {
                            engineHandle().start(scopeName, settingsContext)
                        }
                    }.onFailure {
                        Log.w("NshGame", "webgl_start_failed:${it::class.java.simpleName}")
                    }.getOrNull()

                    // failLaunch is reported only when scopePolicy is not ready or has failed. A
                    // ready, unfailed policy with no handle returns false silently.
                    if (wb == null) {
                        if (!scopePolicy.ready || scopePolicy.failed) {
                            this.stateStore.failLaunch(launchId, "runtime_unavailable")
                        }
                        false
                    } else {
                        launchOpen[0] = wb
                        // Returns false only when the policy is not ready or has failed. With
                        // ready=true and failed=false, a stopped policy or stale launch still
                        // reaches the attach below and returns true.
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
                        // The else branch is reached only with ready=false, failed=false,
                        // stopped=false and a current launch id.
                        if (scopePolicy.ready && !scopePolicy.failed) {
                            (this.handleRegistry as WebglHandleStore).attach(gameId, wb)
                            true
                        } else {
                            // Keep the handle as pending, stopping any other one it replaces
                            val store = this.handleRegistry as WebglHandleStore
                            // A null gameId records the handle nowhere, yet true is still
                            // returned.
                            if (gameId != null) {
                                val replaced = synchronized(store) {
                                    (store.pending as HashMap<String?, Stoppable>).put(gameId, wb)
                                }
                                // The replaced handle is stopped outside the lock. Re-putting the
                                // same instance stops nothing.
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

    /**
     * Only valid for kind 1, because it casts handleRegistry to WebglHandleStore.
     */
    fun cleanUpHandles() {
        (this.handleRegistry as WebglHandleStore).cleanUp()
    }

    /**
     * Only valid for kind 1. For kind 0 scopeStore holds a Context, which is not null, so the
     * nullable cast still fails.
     */
    fun clearLauncher() {
        (this.scopeStore as WebglRuntimeLauncher?)?.callbacks?.clear()
    }

    /**
     * Valid only for kind 1. For kind 0, engineProvider holds a CoroutineScope and this cast fails.
     */
    fun engineHandle(): RuntimeSelection {
        return (this.engineProvider as Lazy<RuntimeSelection>).value
    }

    /**
     * Both maps are copied and cleared under one lock, and every stop() runs after the lock is
     * released. Bindings already marked stopped are skipped. Every pending handle is stopped.
     */
    fun stopAll() {
        val result = this.handleRegistry as WebglHandleStore
        val completedTokens: ArrayList<TapBinding>
        val savedTokens: ArrayList<Stoppable>
        synchronized(result) {
            completedTokens = ArrayList((result.bindings as HashMap<String?, TapBinding>).values)
            savedTokens = ArrayList((result.pending as HashMap<String?, Stoppable>).values)
            (result.bindings as HashMap<String?, TapBinding>).clear()
            (result.pending as HashMap<String?, Stoppable>).clear()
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
     * The handle ends up stopped and its map entries removed. A pending entry is removed only
     * while it still holds this exact handle.
     */
    fun stopHandle(gameId: String?, wb: Stoppable) {
        val vm = this.handleRegistry as WebglHandleStore
        synchronized(vm) {
            if (gameId != null && (vm.pending as HashMap<String?, Stoppable>)[gameId] === wb) {
                (vm.pending as HashMap<String?, Stoppable>).remove(gameId)
            }
        }
        // Bind the handle unless a live binding holds another one; unbound handles are stopped directly
        val bound = synchronized(vm) {
            // With gameId "g" and a live binding for a different handle, bound is false and wb is
            // stopped directly, leaving that binding untouched.
            val binding = if (gameId == null) null else (vm.bindings as HashMap<String?, TapBinding>)[gameId]
            if (gameId == null || (binding != null && binding.handle !== wb && !binding.stopped)) {
                false
            } else {
                if ((vm.pending as HashMap<String?, Stoppable>)[gameId] === wb) {
                    (vm.pending as HashMap<String?, Stoppable>).remove(gameId)
                }
                (vm.bindings as HashMap<String?, TapBinding>)[gameId] = TapBinding(wb)
                true
            }
        }
        val result = if (bound) {
            runCatching {
                // Rechecked under a new lock. If stopAll or openCursor took the binding between
                // the two locks, stopNow is false and wb is not stopped again.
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
        // Stop failures are logged, not rethrown.
        if (result.exceptionOrNull() != null) {
            Log.w("NshGame", "webgl_stop_failed")
        }
    }
}
