/*
 * Loads mini-app rows either over IPC or from the local database, binds the main-process service,
 * and clears expired key-value cache entries. loadAllMiniAppRowsStrict checks which process it
 * runs in and picks the path from that. The IPC path shares a cached service handle in
 * MiniAppRepository, which is read and written only under its mutex. LauncherCacheCoroutine is the
 * suspend block run from Java, and its kind 3 runs cleanExpiredCache, which waits four seconds
 * before scanning the store.
 */
package unnamed

import android.content.Context
import android.content.Intent
import com.taptap.game.launcher.process.MainProcessService
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.delay
import kotlinx.coroutines.suspendCancellableCoroutine
import kotlinx.coroutines.sync.withLock
import kotlinx.coroutines.withTimeoutOrNull
import kotlin.coroutines.Continuation
import kotlin.coroutines.resume

internal suspend fun loadAllMiniAppRowsStrict(
    scope: CoroutineScope
): Result<List<*>> {
    val hostContext = MiniAppRepository.appContext
        ?: return Result.failure(IllegalStateException("GameLauncherDB not initialized"))

    // Errors on either path are logged and still returned as a failed Result, so callers get the
    // exception rather than an empty list.
    if (!MiniAppRepository.isMainProcess(hostContext)) {
        // Not on main process — use AIDL service
        val result = runCatching {
            // The cached service is looked up or connected under the lock; a timeout caches null
            val svc = MiniAppRepository.mutex.withLock {
                // A stored null counts as no service, so after a timed-out connect the next call
                // tries again, each attempt waiting at most 5000 ms.
                MiniAppRepository.currentJob
                    ?: withTimeoutOrNull(5000L) { connectDatabaseService() }
                        .also { MiniAppRepository.currentJob = it }
            } ?: throw IllegalStateException("TapMiniAppDatabaseService unavailable")
            svc.allMiniApps
                ?: throw IllegalStateException("TapMiniAppDatabaseService returned null")
        }
        result.exceptionOrNull()?.let {
            CommonUtils.logError("loadAllMiniAppRowsStrict ipc error: ", it.message, AppLog.logger, "GameLauncherDB")
        }
        return result
    }

    // On main process — use local database helper
    val result = runCatching {
        val dao = TapMiniAppDatabaseHolder.getDatabase(hostContext).miniAppDao
        dao.allMiniAppsWithFullPackages() as List<*>
    }
    result.exceptionOrNull()?.let {
        CommonUtils.logError("loadAllMiniAppRowsStrict local error: ", it.message, AppLog.logger, "GameLauncherDB")
    }
    return result
}

internal suspend fun launchH5(target: LaunchEvent) = GameHostBridge.dispatchWithTimeout(target, "H5")

// Binds MainProcessService; resumes with null when the binding could not be made
internal suspend fun bindMainProcess(
    scope: CoroutineScope
): Any? = suspendCancellableCoroutine<Any?> { cont ->
    val intent = Intent(MainProcessHolder.appContext, MainProcessService::class.java)

    val conn = SceServiceConnection(cont, 1)

    // A bind that throws is treated the same as one that returns false.
    val bound = try {
        MainProcessHolder.appContext.bindService(intent, conn, Context.BIND_AUTO_CREATE)
    } catch (e: Throwable) {
        false
    }
    // When binding fails the continuation is resumed with null at once; the isActive check keeps
    // it from resuming one that was already cancelled.
    if (!bound && cont.isActive) {
        cont.resume(null)
    }
    cont.invokeOnCancellation(ServiceUnbindAction(bound, scope, conn))
}

// 清理过期缓存
internal suspend fun cleanExpiredCache() {
    // Expiry is kept as a companion entry "<key>_timestamp" holding a time in milliseconds, and an
    // entry whose companion is missing reads 0 and is removed. For example, with now = 1000, a key
    // whose companion holds 900 is removed along with its companion, while one holding 1500 stays.
    delay(4000L)
    val now = System.currentTimeMillis()
    runCatching {
        // This return leaves the whole function, since runCatching is inline.
        if (InstantGamePerformanceStatistics.getKeyValueStore() == null) return
        val keys = InstantGamePerformanceStatistics.getKeyValueStore()?.allKeys()
        if (keys != null) {
            for (key in keys) {
                if (key.endsWith("_timestamp")) continue
                val ts = InstantGamePerformanceStatistics.getKeyValueStore()!!.getLong("${key}_timestamp", 0L)
                if (now > ts) {
                    InstantGamePerformanceStatistics.getKeyValueStore()!!.removeValueForKey(key)
                    InstantGamePerformanceStatistics.getKeyValueStore()!!.removeValueForKey("${key}_timestamp")
                }
            }
        }
    }.onFailure { AppLog.Default.e(null, "initCache error", it) }
}

/**
 * This file's bodies as the coroutine block Java launches (InstantGamePerformanceStatistics starts
 * kind 3, the expired-cache cleanup, once per process).
 */
internal class LauncherCacheCoroutine(arity: Int, completion: Continuation<*>?, private val kind: Int) :
    suspend (CoroutineScope) -> Unit {

    /**
     * Only kind 3 is handled; any other value throws when the block runs.
     */
    override suspend fun invoke(scope: CoroutineScope) {
        when (kind) {
            3 -> cleanExpiredCache()
            else -> throw IllegalArgumentException("LauncherCacheCoroutine kind $kind")
        }
    }
}
