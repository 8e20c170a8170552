package unnamed

import android.content.Context
import android.content.Intent
import com.taptap.game.launcher.process.MainProcessService
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.delay
import kotlinx.coroutines.suspendCancellableCoroutine
import kotlinx.coroutines.sync.withLock
import kotlinx.coroutines.withTimeoutOrNull
import kotlin.coroutines.resume

/**
 * Any error on either path is logged and returned as a failure, never thrown.
 */
internal suspend fun loadAllMiniAppRowsStrict(
    scope: CoroutineScope
): Result<List<*>> {
    val hostContext = GameLauncherDB.context
        ?: return Result.failure(IllegalStateException("GameLauncherDB not initialized"))

    if (!GameLauncherDB.isMainProcess(hostContext)) {
        // Not on main process — use AIDL service
        val result = runCatching {
            // The cached service is looked up or connected under the lock; a timeout caches null
            val svc = GameLauncherDB.mutex.withLock {
                // Because null is stored on timeout, the next call tries to connect again instead
                // of failing at once.
                GameLauncherDB.databaseService
                    ?: withTimeoutOrNull(5000L) { connectDatabaseService() }
                        .also { GameLauncherDB.databaseService = it }
            } ?: throw IllegalStateException("TapMiniAppDatabaseService unavailable")
            // A null reply becomes a failure, so a success always carries a list.
            svc.loadAllMiniAppRows()
                ?: throw IllegalStateException("TapMiniAppDatabaseService returned null")
        }
        result.exceptionOrNull()?.let {
            CommonUtils.logError("loadAllMiniAppRowsStrict ipc error: ", it.message, AppLog.logger, "GameLauncherDB")
        }
        return result
    }

    // On main process — use local database helper
    val result = runCatching {
        val dao = TapMiniAppDatabaseHolder.getDatabase(hostContext).miniAppDao()
        // A result that is not a List throws here and becomes a failure.
        vb2.F(dao.db, true, false, MiniAppDaoQuery(dao, 1)) as List<*>
    }
    result.exceptionOrNull()?.let {
        CommonUtils.logError("loadAllMiniAppRowsStrict local error: ", it.message, AppLog.logger, "GameLauncherDB")
    }
    return result
}

internal suspend fun launchH5(target: LaunchTarget) = MiniAppLauncher.launch(target, "H5")

// Binds MainProcessService; resumes with null when the binding could not be made
internal suspend fun bindMainProcess(
    scope: CoroutineScope
): Any? = suspendCancellableCoroutine<Any?> { cont ->
    val intent = Intent(MainProcessClient.context, MainProcessService::class.java)

    val conn = ContinuationServiceConnection(cont, 1)

    // A throwing bindService counts as not bound, so the caller gets null instead of an exception.
    val bound = try {
        MainProcessClient.context.bindService(intent, conn, Context.BIND_AUTO_CREATE)
    } catch (e: Throwable) {
        false
    }
    // Resuming is skipped when cancellation has already ended the continuation.
    if (!bound && cont.isActive) {
        cont.resume(null)
    }
    cont.invokeOnCancellation(ServiceUnbindHandler(bound, scope, conn))
}

// 清理过期缓存
internal suspend fun cleanExpiredCache() {
    delay(4000L)
    val now = System.currentTimeMillis()
    runCatching {
        // This return leaves cleanExpiredCache, since runCatching is inline.
        if (HostKeyValueStoreHolder.getStore() == null) return
        val keys = HostKeyValueStoreHolder.getStore()?.allKeys()
        if (keys != null) {
            for (key in keys) {
                // Timestamp keys are removed together with their owning key below.
                if (key.endsWith("_timestamp")) continue
                // A key with no stored timestamp reads 0 and is always removed.
                val ts = HostKeyValueStoreHolder.getStore()!!.getLong("${key}_timestamp", 0L)
                if (now > ts) {
                    HostKeyValueStoreHolder.getStore()!!.removeValueForKey(key)
                    HostKeyValueStoreHolder.getStore()!!.removeValueForKey("${key}_timestamp")
                }
            }
        }
    }.onFailure { AppLogger.default.e("initCache error", it) }
}
