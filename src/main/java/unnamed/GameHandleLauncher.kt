/*
 * Launches game sessions through a lazily created runtime, then keeps each accepted session in a
 * map keyed by its accepted-session string. loadById checks the request and derives an evidence
 * string, which it turns into a hashed record. It registers the payload in requestStore's table
 * under a random page id and suspends in the runtime's launch call with a RequestTask callback.
 * Two flags set through that callback decide whether the returned session is kept or stopped. The
 * failure path, openCursor and stopAll all stop sessions asynchronously on scope through
 * launchHandle. The handles map is a plain HashMap, read and written by these methods without
 * locking.
 */
package unnamed

import android.os.SystemClock
import android.util.Log

import java.lang.ref.WeakReference
import java.util.HashMap
import java.util.UUID
import java.util.concurrent.CancellationException

import kotlin.coroutines.coroutineContext

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch

import org.json.JSONObject

class GameHandleLauncher(
    val scope: CoroutineScope,
    val eventSink: ResultSupplier,
    @JvmField val reporter: HomeLaunchManager
) : RecordSource {
    /**
     * With LazyThreadSafetyMode.NONE the first access is not synchronized, so both lazy values
     * expect a single accessing thread.
     */
    val lazyEngine = lazy(LazyThreadSafetyMode.NONE) { InstantGameApi() }
    var cacheRef: CameraManagerBase? = null
    val lazyRuntime = lazy(LazyThreadSafetyMode.NONE) {
        Coroutine(GameMiniAppInfoProvider())
    }
    val requestStore = HostBridge2()
    /**
     * Holds at most one session per accepted-session key; a successful launch overwrites the entry
     * for its key.
     */
    @JvmField val handles = HashMap<String, GameLaunchSession>()

    // Job of the coroutine that is currently waiting for a launch to finish
    var job: Job? = null

    /**
     * Returns true only when the runtime launch returns and the callback marked it accepted
     * without error. An invalid token or index, or missing evidence, is reported through
     * failLaunch. A missing startResponse or miniAppInfo returns false without a report.
     */
    override suspend fun loadById(id: Long, request: HandleRequest): Boolean {
        if (request.requestToken.isEmpty() || request.launchIndex < 0) {
            reporter.failLaunch(id, "invalid_request")
            return false
        }
        val response = request.startResponse ?: return false
        val miniApp = request.miniAppInfo ?: return false
        val version = response.version
        // The embedded path takes evidence only from spark data that passes every check. Otherwise
        // gameType picks which launchParams to use, and any other type yields null.
        val evidence = if (request.embeddedDradabex) {
            val spark = response.sparkLaunchData
            if (spark != null) {
                val versionId = version.versionId
                val versionName = version.version.orEmpty()
                val envVersion = response.envVersion
                // An empty identifier is treated the same as a missing one.
                val identifier = spark.identifier?.ifEmpty { null }
                val launchParams = spark.launchParams
                // Only dradabex scenes with a supported test type and a real version are launched
                if (identifier != null && launchParams != null && spark.sceEngineType == "dradabex" &&
                    spark.testType in 0..1 && versionId >= 1
                ) {
                    val collectionApp = spark.collectionApp
                    // Missing fields are written as JSONObject.NULL, so every key is present in
                    // the serialized string.
                    val evidence = JSONObject()
                        .put("identifier", identifier)
                        .put("launchParams", launchParams)
                        .put("testType", spark.testType)
                        .put("sceEngineType", spark.sceEngineType ?: JSONObject.NULL)
                        .put(
                            "collectionApp",
                            JSONObject()
                                .put("name", collectionApp.name ?: JSONObject.NULL)
                                .put("iconUrl", collectionApp.iconUrl ?: JSONObject.NULL)
                                .put("appId", collectionApp.appId ?: JSONObject.NULL)
                        )
                        .toString()
                    AppUtils.createHashedRecord(versionId, evidence, versionName, envVersion)
                } else {
                    null
                }
            } else {
                null
            }
        } else {
            // Example: with gameType "sce" and empty launchParams, ifEmpty turns the value into
            // null, and the launch fails as resource_unavailable.
            val evidence = when (request.gameType) {
                "game_tool" -> response.gameToolLaunchData?.launchParams
                "sce" -> response.sparkLaunchData?.launchParams
                else -> null
            }?.ifEmpty { null }
            if (evidence != null) {
                AppUtils.createHashedRecord(version.versionId, evidence, version.version.orEmpty(), response.envVersion)
            } else {
                null
            }
        }
        // Every unmet condition in both branches ends here as null, so this is the one place that
        // reports missing evidence.
        if (evidence == null) {
            reporter.failLaunch(id, "resource_unavailable")
            return false
        }
        val key = LaunchKey(request.appId, request.acceptedSession, request.requestToken, request.launchIndex)
        val canvas = SdkIdentity()
        val item = LaunchPayload().apply {
            card = miniApp
            context = response
            target = canvas
            status = evidence
        }
        val page = UUID.randomUUID().toString()
        // The write to the shared table is made under that table's own monitor.
        synchronized(requestStore.table) {
            requestStore.table[page] = ScopedOwner(requestStore.currentValue(), key, item)
        }
        val artifact = SdkManagedTicket(page, canvas)
        // The runtime is created before its capabilities are built
        lazyRuntime.value
        val capabilities = CapabilitySet(
            RenderCaps(),
            InputCaps(),
            AudioCaps(),
            NetworkCaps(),
            StorageCaps()
        )
        // The deadline is an absolute time in the elapsedRealtime clock, 120 000 ms after now.
        // That clock is monotonic and keeps counting during device sleep.
        val deadline = SystemClock.elapsedRealtime() + 120_000L
        val accepted = BooleanHolder()
        val errored = BooleanHolder()
        // From here on the name reporter means this RequestTask, not the constructor's
        // HomeLaunchManager.
        val reporter = RequestTask(key, accepted, this, id, errored, request)

        // While launch is suspended, job exposes the caller's Job.
        val previous = coroutineContext[Job]
        job = previous
        val current = try {
            lazyRuntime.value.launch(
                LaunchRequest(
                    packageName = request.appId,
                    handleKey = request.acceptedSession,
                    launchPath = request.requestToken,
                    versionCode = request.launchIndex,
                    artifact = artifact,
                    capabilities = capabilities,
                    timeoutAt = deadline,
                    launchOptions = request.options,
                ),
                reporter,
            )
        } catch (error: CancellationException) {
            // A cancelled launch counts as a failed one
            return false
        } finally {
            // The identity check means job is cleared only if no overlapping call has replaced it
            // meanwhile.
            if (job === previous) job = null
        }
        // The session is stored only when the callback accepted it without error; otherwise it
        // and any older session under the same handleKey are dropped and stopped too.
        if (errored.value || !accepted.value) {
            val old = handles.remove(request.acceptedSession)
            // The !== check keeps the same session from being stopped twice.
            if (old != null && old !== current) launchHandle(old)
            launchHandle(current)
            return false
        }
        handles[request.acceptedSession] = current
        return true
    }

    /**
     * stop runs on scope, and runCatching swallows anything it throws. The returned Job lets
     * callers wait for the stop to complete.
     */
    fun launchHandle(handle: GameLaunchSession): Job =
        scope.launch { runCatching { handle.stop() } }

    /**
     * The engine is created before a "resume" event with a fresh UUID is dispatched for the key.
     */
    override suspend fun fetchValue(key: LaunchKey): Any? {
        lazyEngine.value
        return GameHostBridge.dispatchWithTimeout(LaunchEvent("resume", key, UUID.randomUUID().toString()), null)
    }

    /**
     * A session counts as ready if this launcher holds it or the bridge finds a process for the
     * app and session.
     */
    override fun isReady(request: HandleRequest): Boolean =
        request.acceptedSession in handles || GameHostBridge.findProcessName(
            request.appId,
            request.acceptedSession
        ) != null

    override fun release(request: HandleRequest) = Unit

    /**
     * The reporter is notified for any non-empty key, even when no session is held. The method
     * returns null when nothing was stored under the key.
     */
    override fun openCursor(request: HandleRequest, reason: ExitReason): Job? {
        val handleKey = request.acceptedSession
        if (handleKey.isNotEmpty()) {
            reporter.onSessionRemoved(handleKey)
        }
        val handle = handles.remove(handleKey) ?: return null
        return launchHandle(handle)
    }

    fun releaseEngine() {
        // The engine is only touched if it already exists, so releasing never creates one.
        if (lazyEngine.isInitialized()) runCatching { lazyEngine.value }
        cacheRef?.let { (it.reference as WeakReference<*>).clear() }
        cacheRef = null
    }

    fun stopAll(reason: String) {
        if (handles.isEmpty()) return
        // The sessions are copied before the map is cleared, so the stops run over a fixed list.
        val current = handles.values.toList()
        handles.clear()
        Log.i("NshGame", "dradabex_handles_stop:count=${current.size},reason=$reason")
        current.map { launchHandle(it) }
    }
}
