package com.taptap.instantgame.capability.statistics.tapdb

import android.app.Service
import android.os.SystemClock
import android.util.Log
import androidx.room.Room
import com.taptap.instantgame.capability.dependency.tapdb.ITapDBCallback
import com.taptap.instantgame.capability.dependency.tapdb.TapDBUserIdProviderRegistry
import com.taptap.instantgame.capability.statistics.tapdb.db.TapDBDatabase
import com.taptap.instantgame.capability.statistics.tapdb.db.TapDBQueueRepository
import java.util.concurrent.CancellationException
import java.util.concurrent.ConcurrentHashMap
import kotlinx.coroutines.CompletableDeferred

// This is part 2 of 9 of TapDBMainProcessService. It covers checkpointing of foreground
// runtimes, storage setup, operation enqueueing, foreground handling and owner death; the other
// parts hold the rest of the class. Members used here that are declared elsewhere:
//   private val MIGRATION_1_2
//   private suspend fun checkpointAfterFailedForegroundExit(key: String, state: RuntimeState): Any?
//   internal fun normalizedContainerUserId(key: String): String
//   internal fun requestIdentity(key: String, state: RuntimeState, callback: ITapDBCallback? = null)
//   internal fun result(callback: ITapDBCallback?, code: Int, message: String)
//   private fun scheduleForegroundRetry(key: String)
//   internal suspend fun stopRuntime(key: String, callback: ITapDBCallback? = null): Any?
//   private suspend fun synchronizeUser(key: String, state: RuntimeState, callback: ITapDBCallback?, forceSync: Boolean = false, refresh: Boolean = false): Boolean
//   private fun updateForegroundState()
//   class RuntimeState
internal class TapDBMainProcessService : Service() {
    @Volatile
    private var hasForegroundRuntime = false
    @Volatile
    private var storageAvailable = false
    private lateinit var repository: TapDBQueueRepository
    @Volatile
    internal lateinit var database: TapDBDatabase
    private lateinit var sender: TapDBBatchSender
    internal val runtimes: MutableMap<String, RuntimeState> = ConcurrentHashMap()
    private val owners = TapDBOwnerRegistry()
    internal val requestedForegroundRuntimes: MutableSet<String> = ConcurrentHashMap.newKeySet()
    internal val pendingForegroundRetries: MutableSet<String> = ConcurrentHashMap.newKeySet()
    internal val pendingBackgroundRetries: MutableSet<String> = ConcurrentHashMap.newKeySet()
    private val storageReady = CompletableDeferred<Unit>()
    private val operationQueue = TapDBOperationQueue(
        onFailure = { error, queueDescription ->
            Log.e("TapDBMainService", "TapDB service operation failed: $queueDescription", error)
        },
        onCapacityExceeded = {
            Log.w("TapDBMainService", "TapDB service event queue is full")
        }
    )
    private val diagnostics: TapDBRndDiagnosticLogger by lazy {
        TapDBRndDiagnosticLogger(applicationContext)
    }
    private val scope = ProcessLifetime.async("TapDBMainService")

    private fun createStorage() {
        database = Room.databaseBuilder(
            applicationContext,
            TapDBDatabase::class.java,
            "tapdb-miniapp.db"
        )
            .addMigrations(MIGRATION_1_2)
            .build()
        repository = TapDBQueueRepository(database)
        // The send condition is a lambda, so the sender reads storage availability and foreground
        // state each time it checks, not once at creation.
        sender = TapDBBatchSender(repository, scope, { storageAvailable && hasForegroundRuntime }, diagnostics = diagnostics)
    }

    internal suspend fun checkpointForegroundRuntimes() {
        // Both clocks are read once, so every runtime in one checkpoint pass is stamped with the
        // same wall time and elapsed time.
        val wallClock = System.currentTimeMillis()
        val elapsedRealtime = SystemClock.elapsedRealtime()
        runtimes.forEach { (key, state) ->
            if (!state.foreground) return@forEach
            // A runtime whose user sync fails is skipped, with no checkpoint and no persist; the
            // loop moves on to the next runtime.
            if (!synchronizeUser(key, state, null)) return@forEach
            state.session.checkpoint(elapsedRealtime)
            try {
                repository.persistRuntime(state.toEntity(key, wallClock))
            } catch (exception: CancellationException) {
                throw exception
            } catch (exception: Throwable) {
                Log.e("TapDBMainService", "TapDB duration checkpoint failed", exception)
            }
        }
    }

    private fun currentContainerUserId(key: String): String? = normalizedContainerUserId(key)

    internal fun currentTapTapId(): String? =
        TapDBEventValidator.normalizedTapTapId(TapDBUserIdProviderRegistry.resolve(null))

    internal fun enqueueOperation(
        callback: ITapDBCallback? = null,
        operation: suspend () -> Unit
    ) {
        enqueueInternal(callback, event = false, operation)
    }

    internal fun enqueueEventOperation(
        callback: ITapDBCallback? = null,
        operation: suspend () -> Unit
    ) {
        enqueueInternal(callback, event = true, operation)
    }

    private fun enqueueInternal(
        callback: ITapDBCallback?,
        event: Boolean,
        operation: suspend () -> Unit
    ) {
        val guardedOperation: suspend () -> Unit = {
            try {
                // Queued work waits until storage is ready, so operations may be enqueued before
                // storage setup finishes.
                storageReady.await()
                operation()
            } catch (exception: CancellationException) {
                throw exception
            } catch (exception: Throwable) {
                Log.e("TapDBMainService", "TapDB service operation failed", exception)
                // A failed operation reports 1004 to its callback instead of failing the queue.
                result(callback, 1004, "TapDB persistence failed")
            }
        }
        val result = if (event) operationQueue.enqueueEvent(guardedOperation)
        else operationQueue.enqueueCritical(guardedOperation)
        // FULL and CLOSED both answer 1001; on any other result the callback is left to the
        // operation itself.
        when (result) {
            TapDBEnqueueResult.FULL -> {
                Log.w("TapDBMainService", "TapDB service operation queue is full")
                result(callback, 1001, "TapDB service queue is full")
            }
            TapDBEnqueueResult.CLOSED -> {
                Log.w("TapDBMainService", "TapDB service operation queue is unavailable")
                result(callback, 1001, "TapDB service is unavailable")
            }
            else -> Unit
        }
    }

    internal suspend fun foreground(key: String) {
        val state = runtimes[key]
        // An unknown key has no state to bring forward, so any leftover foreground request for it
        // is dropped.
        if (state == null) {
            requestedForegroundRuntimes.remove(key)
            return
        }
        // A new foreground request replaces any pending foreground or background retry for this
        // key.
        requestedForegroundRuntimes.add(key)
        pendingForegroundRetries.remove(key)
        pendingBackgroundRetries.remove(key)
        // 前台进入即启动 session。
        state.session.beginForeground(SystemClock.elapsedRealtime())
        state.foreground = true
        updateForegroundState()
        // Identity is requested only while the container user id is still unknown.
        if (state.containerUserId == null) requestIdentity(key, state)
        val stateReady = synchronizeUser(key, state, null)
        // If sync fails, the runtime is checkpointed and retried later, and nothing is persisted
        // or sent.
        if (!stateReady) {
            checkpointAfterFailedForegroundExit(key, state)
            scheduleForegroundRetry(key)
            return
        }
        try {
            repository.persistRuntime(state.toEntity(key, System.currentTimeMillis()))
        } catch (exception: CancellationException) {
            throw exception
        } catch (exception: Throwable) {
            Log.e("TapDBMainService", "TapDB foreground persistence failed", exception)
        }
        // The sender is triggered even when the persist above failed.
        sender.trigger()
    }

    internal suspend fun handleOwnerDeath(
        key: String,
        token: Long
    ) {
        // The runtime stops only when the registry accepts this death for this key and token.
        if (owners.consumeDeath(key, token)) {
            stopRuntime(key)
        }
    }

}
