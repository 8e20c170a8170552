/*
 * Runs one of several unrelated launcher coroutine bodies: building a channel-backed flow
 * producer, deleting mini-app rows locally or through a service, copying picked files on the IO
 * dispatcher, publishing changed table names, writing server-version, full-package and preload
 * records inside DbTransactions.runSuspending, and stopping an engine session. The four
 * constructor fields are the only state. Each case casts savedValue, firstArg and secondArg to the
 * types it expects, so a caseId paired with the wrong arguments fails with a ClassCastException.
 * Database cases either log and swallow failures or return them inside a Result.
 */
package unnamed

import android.content.Context
import android.net.Uri
import android.util.Log
import com.taptap.game.launcher.bean.RuntimeFilingCache
import com.taptap.game.launcher.database.FullPackageDBInfo
import com.taptap.game.launcher.database.ServerVersionDBInfo
import com.taptap.game.launcher.database.TapMiniAppDbInfo
import com.taptap.game.launcher.engine.instant.offline.database.ResourceDatabase_Impl
import com.taptap.instantgame.net.log.TapLogger
import com.taptap.instantgame.sdk.launcher.database.TapMiniAppDatabase_Impl
import java.io.File
import java.util.ArrayList
import java.util.UUID
import java.util.concurrent.CancellationException
import java.util.concurrent.locks.ReentrantLock
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.CoroutineStart
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.NonCancellable
import kotlinx.coroutines.sync.withLock
import kotlinx.coroutines.withContext
import kotlinx.coroutines.withTimeoutOrNull

/**
 * Suspend bodies of several launcher coroutines, selected by [caseId].
 * [savedValue] holds the receiver scope (or the context for case 6).
 */
class LauncherDbSuspendLambda2(
    private val caseId: Int,
    private var savedValue: Any? = null,
    private val firstArg: Any? = null,
    private val secondArg: Any? = null,
) {

    /**
     * Any caseId outside 0..11, negatives included, falls through to runCase12; the result is Unit
     * except for cases 3, 10 and 11, which return a Result.
     */
    suspend fun invokeSuspend(input: Any?): Any? {
        return when (caseId) {
            0 -> runCase0(input)
            1 -> runCase1(input)
            2 -> runCase2(input)
            3 -> runCase3(input)
            4 -> runCase4(input)
            5 -> runCase5(input)
            6 -> runCase6(input)
            7 -> runCase7(input)
            8 -> runCase8(input)
            9 -> runCase9(input)
            10 -> runCase10(input)
            11 -> runCase11(input)
            else -> runCase12(input)
        }
    }

    private suspend fun runCase0(input: Any?): Any? {
        val scope = savedValue as CoroutineScope
        val collector = firstArg as FlowEmitter
        val flow = secondArg as BufferedChannelFlow
        val context = flow.context
        // An optional channel (-3) is produced as a buffered one (-2)
        val capacity = if (flow.capacity == -3) -2 else flow.capacity
        val onBufferOverflow = flow.onBufferOverflow
        val block = ChannelFlowLambda(flow, null, 0)
        val channel = ChannelFactory.create(capacity, onBufferOverflow, 4)
        val producer = ProducerJob(ScopeContexts.newCoroutineContext(scope, context), channel)
        // ATOMIC start means the producer block begins running even if the scope is cancelled
        // before it is dispatched, so the channel is always driven by it.
        producer.start(CoroutineStart.ATOMIC, producer, block)
        FlowEmitAll.emitAll(collector, producer, true)
        return Unit
    }

    /**
     * If get throws, holder keeps its previous value and the exception propagates to the caller.
     */
    private suspend fun runCase1(input: Any?): Any? {
        val holder = firstArg as ValueHolder
        val source = secondArg as SuspendSupplier
        holder.value = source.get()
        return Unit
    }

    private suspend fun runCase2(input: Any?): Any? {
        val miniAppId = secondArg as String
        // These three in-memory clears happen before the database query, so they run even when no
        // row is deleted.
        MiniAppSessionCleaner.clear(miniAppId)
        MiniAppPackageCache.remove(miniAppId)
        MiniAppLaunchRecords.remove(miniAppId)
        val rows = GameLauncherDB.queryByMiniAppId(miniAppId) as List<TapMiniAppDbInfo>
        val kept = ArrayList<TapMiniAppDbInfo>()
        // Only rows whose gameType is neither "sce" nor "game_tool" are deleted; e.g. rows of
        // types sce, h5, h5 leave two kept rows.
        for (info in rows) {
            if (info.gameType != "sce" && info.gameType != "game_tool") {
                kept.add(info)
            }
        }
        // Also hit when the query returns no rows at all, in which case totalRows is logged as 0.
        if (kept.isEmpty()) {
            GameLog.w(
                "GameLaunch",
                "cleanupNonSceDbRowsAndNotify: no H5/Instant rows to remove, miniAppId=" + miniAppId +
                    ", totalRows=" + rows.size
            )
            return Unit
        }
        for (info in kept) {
            GameLauncherDB.deleteMiniAppInfo(info.versionId, info.packageId, info.miniAppId, info.env)
        }
        val types = ArrayList<String?>()
        for (info in kept) {
            types.add(info.gameType)
        }
        // toSet collapses duplicate types, so the example above sends one REMOVED notification for
        // "h5"; a null gameType gets its own notification.
        for (type in types.toSet()) {
            MiniAppChangeNotifier.notify(miniAppId, type, MiniAppChange.REMOVED)
        }
        return Unit
    }

    private suspend fun runCase3(input: Any?): Any? {
        val miniAppId = secondArg as String?
        val name = miniAppId?.takeIf { it.isNotEmpty() } ?: return Result.success(Unit)
        RuntimeFilingCache.INSTANCE.removeAll(name)
        val context = GameLauncherDB.context
            ?: return Result.failure<Unit>(IllegalStateException("GameLauncherDB not initialized"))
        // Inside the database process the DAO is used directly in a transaction; any other process
        // must go through the remote service.
        if (GameLauncherDB.isDatabaseProcess(context)) {
            val local = runCatching {
                val dao = TapMiniAppDatabaseHolder.getInstance(context).miniAppDao()
                DbTransactions.runSuspending(
                    dao.database as TapMiniAppDatabase_Impl, false, true, MiniAppDaoBlock(name, 0)
                )
                Unit
            }
            local.exceptionOrNull()?.let {
                LogHelper.logError("deleteMiniAppInfoByMiniAppIdStrict local error: ", it, GameLog, "GameLauncherDB")
            }
            return local
        }
        val ipc = runCatching {
            // The mutex lets one coroutine at a time create the connection; the cached service is
            // reused, otherwise the wait is capped at 5000 ms and the outcome, null included, is
            // stored, so a null result is retried on the next call.
            val service = GameLauncherDB.serviceMutex.withLock {
                GameLauncherDB.databaseService
                    ?: withTimeoutOrNull(5000L, LauncherSuspendLambda(2, null, 2))
                        .also { GameLauncherDB.databaseService = it }
            }
            // Throwing inside runCatching turns a missing service into a failure Result that is
            // logged below and returned.
            if (service == null) {
                throw IllegalStateException("TapMiniAppDatabaseService unavailable")
            }
            service.deleteByMiniAppId(name)
            Unit
        }
        ipc.exceptionOrNull()?.let {
            LogHelper.logError("deleteMiniAppInfoByMiniAppIdStrict ipc error: ", it, GameLog, "GameLauncherDB")
        }
        return ipc
    }

    private suspend fun runCase4(input: Any?): Any? {
        val target = firstArg as FilePickRequest
        // A random UUID makes the copy target unique within cacheDir across concurrent picks.
        val file = File(target.cacheDir, "picked-" + UUID.randomUUID())
        val uris: Array<Uri>? = try {
            withContext(Dispatchers.IO, PickedFileCopyLambda(file, secondArg as List<*>, target, null))
        } catch (e: CancellationException) {
            FileUtils.deleteRecursively(file)
            throw e
        } catch (e: Exception) {
            FileUtils.deleteRecursively(file)
            null
        }
        // Skipped once the request has already finished; an empty array is delivered as null, the
        // same as a failed copy.
        if (!target.isFinished) {
            target.deliver(if (uris != null && uris.isNotEmpty()) uris else null)
        }
        return Unit
    }

    private suspend fun runCase5(input: Any?): Any? {
        val env = secondArg as TableChangeDispatcher
        val names = firstArg as Array<String>
        // Repeated table names collapse into one entry before emission.
        val set = setOf(*names)
        env.changedTables.emit(set)
        val owner = env.observerRegistry
        val lock: ReentrantLock = owner.lock
        // The finally block releases the lock even if copying the observer map throws.
        lock.lock()
        try {
            owner.observers.values.toList()
        } finally {
            lock.unlock()
        }
        return Unit
    }

    private suspend fun runCase6(input: Any?): Any? {
        val context = savedValue as Context
        val config = firstArg as OfflineGameConfig
        val list = secondArg as ArrayList<*>
        // A null resourceKey is passed on as an empty string; when open returns null nothing is
        // written.
        val key = config.resourceKey ?: ""
        val found = OfflineResourceDatabases.open(context, key)
        if (found != null) {
            DbTransactions.runSuspending(found.database as ResourceDatabase_Impl, false, true, DaoBlock(6, found, list))
        }
        return Unit
    }

    private suspend fun runCase7(input: Any?): Any? {
        val scope = savedValue as CoroutineScope
        val launcher = firstArg as LifecycleSource
        val block = secondArg as suspend CoroutineScope.() -> Any?
        withContext(Dispatchers.Main.immediate, androidx.lifecycle.c(launcher, scope, block, null))
        return Unit
    }

    private suspend fun runCase8(input: Any?): Any? {
        val scope = savedValue as CoroutineScope
        val block = secondArg as suspend CoroutineScope.() -> Any?
        val owner = firstArg as DeferredCompletion
        // Either outcome completes owner exactly once: the block's return value on success, or a
        // FailedCompletion wrapping the thrown error, cancellation included.
        try {
            block.invoke(scope)
        } catch (e: Throwable) {
            owner.makeCompleting(FailedCompletion(e, false))
            return Unit
        }.also { owner.makeCompleting(it) }
        return Unit
    }

    private suspend fun runCase9(input: Any?): Any? {
        val db = firstArg as MiniAppRepository
        val info = secondArg as ServerVersionDBInfo
        // Unlike cases 10 and 11, a failure here is logged and swallowed, so the caller always
        // sees Unit.
        try {
            val dao = db.database.serverVersionDao()
            DbTransactions.runSuspending(dao.database, false, true, DaoBlock(15, dao, info))
        } catch (e: Throwable) {
            TapLogger.loge("RelationQuery", "insertServerVersion failed ", e)
        }
        return Unit
    }

    private suspend fun runCase10(input: Any?): Any? {
        val db = firstArg as MiniAppRepository
        val info = secondArg as FullPackageDBInfo
        val result = runCatching {
            val dao = db.database.fullPackageDao()
            DbTransactions.runSuspending(dao.database as TapMiniAppDatabase_Impl, false, true, DaoBlock(0, dao, info))
            Unit
        }
        result.exceptionOrNull()?.let {
            TapLogger.loge("FullPackageDatabase", "saveFullPackageInfo failed ", it)
        }
        // The Result is returned so the caller can see a failed save as well as the log line.
        return result
    }

    private suspend fun runCase11(input: Any?): Any? {
        val db = firstArg as MiniAppRepository
        val list = secondArg as ArrayList<*>
        val result = runCatching {
            val dao = db.database.preloadLaunchDao()
            DbTransactions.runSuspending(dao.database, false, true, DaoBlock(7, dao, list))
            Unit
        }
        result.exceptionOrNull()?.let {
            TapLogger.loge("RelationQuery", "savePreloadLaunches failed ", it)
        }
        // As in case 10, failures are both logged and returned in the Result.
        return result
    }

    private suspend fun runCase12(input: Any?): Any? {
        val session = secondArg as EngineSession
        val source = firstArg as GameEngineHost
        val state = source.runtimeState
        // The generation is bumped before stopping; if the increment overflows to a negative value
        // it restarts at 0, keeping it non-negative.
        state.generation = if (state.generation + 1 >= 0) state.generation + 1 else 0
        try {
            try {
                session.stop(StopRequest())
            } catch (e: CancellationException) {
                // a cancelled stop is not reported; cleanup still runs below
            } catch (e: Throwable) {
                // Only the exception's simple class name is logged, not its message or stack.
                Log.w("NshGame", "dradabex_stop_failed:" + e.javaClass.simpleName)
            }
        } finally {
            // NonCancellable lets the cleanup finish even when the caller was cancelled during
            // stop.
            withContext(NonCancellable, EngineSuspendLambda(session, source, null, 23))
        }
        return Unit
    }
}
