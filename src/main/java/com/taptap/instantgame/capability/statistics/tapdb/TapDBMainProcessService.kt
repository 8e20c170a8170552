package com.taptap.instantgame.capability.statistics.tapdb

import android.app.Service
import android.content.Intent
import android.database.sqlite.SQLiteDatabaseCorruptException
import android.os.IBinder
import android.os.SystemClock
import android.provider.Settings
import android.util.Base64
import android.util.Log
import androidx.room.Room
import androidx.room.migration.Migration
import androidx.sqlite.db.SupportSQLiteDatabase
import com.google.gson.JsonObject
import com.google.gson.JsonParser
import com.taptap.instantgame.capability.dependency.tapdb.ITapDBCallback
import com.taptap.instantgame.capability.dependency.tapdb.TapDBUserIdProviderRegistry
import com.taptap.instantgame.capability.statistics.tapdb.db.TapDBDatabase
import com.taptap.instantgame.capability.statistics.tapdb.db.TapDBDurationCheckpointEntity
import com.taptap.instantgame.capability.statistics.tapdb.db.TapDBQueueRepository
import com.taptap.instantgame.capability.statistics.tapdb.db.TapDBRuntimeEntity
import com.taptap.instantgame.net.ClientHolder
import com.taptap.instantgame.net.call.TapHttpCall
import com.taptap.instantgame.net.handler.TapHttpParser
import com.taptap.instantgame.net.handler.TapHttpRetry
import java.security.SecureRandom
import java.util.UUID
import java.util.concurrent.CancellationException
import java.util.concurrent.ConcurrentHashMap
import kotlinx.coroutines.CompletableDeferred
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.delay
import kotlinx.coroutines.isActive
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

/**
 * Delay before the first queued foreground tick in onCreate and between later ticks: 3,000 ms.
 */
private const val FLUSH_INTERVAL_MILLIS = 3_000L
/**
 * Delay before the first queued send trigger in onCreate and between later triggers: 15,000 ms.
 */
private const val RUNTIME_CHECK_INTERVAL_MILLIS = 15_000L

/**
 * TapDB main-process service.
 */
class TapDBMainProcessService : Service() {
    /**
     * Assigned by createStorage and assigned again after corruption recovery, so threads on the IO
     * dispatcher must read it fresh rather than keep an earlier instance.
     */
    @Volatile
    internal lateinit var database: TapDBDatabase
    /**
     * Cached answer to "is any runtime in the foreground", recomputed only by
     * updateForegroundState; the sender's gate lambda and triggerForegroundSend read it, so every
     * change to a runtime's foreground flag must be followed by that recomputation.
     */
    @Volatile
    private var hasForegroundRuntime = false
    /**
     * Live runtimes keyed by runtime id; a ConcurrentHashMap lets the tick and checkpoint loops
     * iterate while entries are added or removed without a ConcurrentModificationException.
     */
    internal val runtimes: MutableMap<String, RuntimeState> = ConcurrentHashMap()
    /**
     * Built together with sender in createStorage and rebuilt when a corrupt database is deleted,
     * so it always wraps the current database instance.
     */
    private lateinit var repository: TapDBQueueRepository
    /**
     * Its send gate is the lambda passed in createStorage, so it sends only while storage is
     * available and a runtime is in the foreground.
     */
    private lateinit var sender: TapDBBatchSender
    /**
     * Set to true only after the database opened and both payload migrations finished; it stays
     * false when setup failed, which keeps the sender gate closed.
     */
    @Volatile
    private var storageAvailable = false
    /**
     * Supervisor job so a failing child coroutine (a retry timer, an identity request or a
     * periodic loop) does not cancel its siblings; onDestroy cancels it to stop them all.
     */
    private val serviceJob = SupervisorJob()
    /**
     * Every background coroutine of the service runs here on the IO dispatcher, since the
     * repository and shared preferences are blocking.
     */
    private val scope = CoroutineScope(serviceJob + Dispatchers.IO)
    /**
     * Serializes operations with separate event and critical lanes; onCreate drains it once
     * storage setup has finished, and onDestroy closes it so later enqueues report CLOSED.
     */
    private val operationQueue = TapDBOperationQueue()
    /**
     * Tracks a death registration per runtime with a generation token, so a stale death
     * notification from an older binder can be told apart from the current owner's.
     */
    private val owners = TapDBOwnerRegistry()
    /**
     * Runtime ids whose client asked for the foreground; foreground adds the id only when the
     * runtime is live, and background or stopRuntime remove it.
     */
    internal val requestedForegroundRuntimes: MutableSet<String> = ConcurrentHashMap.newKeySet()
    /**
     * Holds a runtime id while a foreground retry is pending; add returning false is what keeps
     * scheduleForegroundRetry from starting a second timer.
     */
    internal val pendingForegroundRetries: MutableSet<String> = ConcurrentHashMap.newKeySet()
    /**
     * Same guard for background retries; foreground and a successful stop remove the id so a
     * pending retry does not run against a changed state.
     */
    internal val pendingBackgroundRetries: MutableSet<String> = ConcurrentHashMap.newKeySet()
    /**
     * Pending stop retries; schedule refuses duplicates, and cancel is called when the runtime is
     * reinitialized or the stop succeeds.
     */
    internal val pendingStopRetries = TapDBLifecycleRetryRegistry()
    /**
     * Completed by the setup coroutine in onCreate, normally or exceptionally; every queued
     * operation awaits it, so after a failed setup each operation throws here and its callback
     * receives 1004.
     */
    private val storageReady = CompletableDeferred<Unit>()
    /**
     * Lazy because applicationContext is not available until the service is attached, which
     * happens after construction.
     */
    private val diagnostics by lazy {
        TapDBRndDiagnosticLogger.from(applicationContext)
    }
    /**
     * Used when synchronizeUser failed while leaving the foreground: ends foreground timing so the
     * elapsed time is added to the session, clears the foreground flag and persists the runtime
     * row so that time survives a process death before the retry runs; a write failure is only
     * logged.
     */
    private suspend fun checkpointAfterFailedForegroundExit(
        runtimeId: String,
        state: RuntimeState
    ) {
        state.session.endForeground(SystemClock.elapsedRealtime())
        state.foreground = false
        updateForegroundState()
        // Cancellation is rethrown so a cancelled scope is not logged as a persistence failure.
        runCatching {
            repository.persistRuntime(
                state.toEntity(runtimeId = runtimeId, persistedAt = System.currentTimeMillis())
            )
        }.onFailure { failure ->
            if (failure is CancellationException) throw failure
            Log.e(TAG, "TapDB failed foreground-exit checkpoint persistence failed", failure)
        }
    }

    /**
     * Moves a runtime to the background; an unknown runtime id only clears the request and retry
     * markers. The identity is not refreshed here, and if synchronization fails the time is
     * checkpointed and a background retry scheduled, otherwise settleRuntime writes a play_game
     * event for the whole seconds and keeps the runtime row.
     */
    internal suspend fun background(runtimeId: String) {
        requestedForegroundRuntimes.remove(runtimeId)
        pendingForegroundRetries.remove(runtimeId)
        val state = runtimes[runtimeId] ?: return
        // The flag is cleared before synchronizing so the sender gate closes even when the rest of
        // this method fails.
        state.foreground = false
        updateForegroundState()
        if (!synchronizeUser(runtimeId, state, null, refreshIdentity = false)) {
            checkpointAfterFailedForegroundExit(runtimeId, state)
            scheduleBackgroundRetry(runtimeId)
            return
        }
        // settleRuntime is called without deleteRuntime, so the row stays and only the sub-second
        // remainder is carried in it.
        if (!settleRuntime(runtimeId, state)) {
            scheduleBackgroundRetry(runtimeId)
        }
        // Recomputed again because settleRuntime also clears the foreground flag.
        updateForegroundState()
    }

    /**
     * Promotes a group of duration checkpoints into one play_game event: promoteCheckpoints
     * removes the source rows, stores the optional remainder and enqueues the payload built by the
     * lambda for the event index it assigns. Returns false when the lambda yields no payload or
     * the repository throws, and true after triggering the sender.
     */
    private suspend fun applyCheckpointPromotion(
        promotion: TapDBCheckpointPromotion
    ): Boolean {
        // The anchor checkpoint supplies the identity, event index floor and timestamp for the
        // promoted event.
        val anchor = promotion.anchor
        val payload = runCatching {
            repository.promoteCheckpoints(
                sourceCheckpointIds = promotion.sourceCheckpointIds,
                miniAppId = anchor.miniAppId,
                runtimeId = anchor.runtimeId,
                region = promotion.region,
                minEventIndex = anchor.eventIndex,
                createdAt = anchor.updatedAt,
                replacement = promotion.remainder
            ) { eventIndex ->
                // Builds the promoted play_game payload for the assigned event index.
                val session = toRuntimeSession(
                    anchor.copy(
                        eventIndex = eventIndex
                    )
                )
                // The device id is scoped with the anchor's mini-app id as key unless it is
                // already scoped; each promotion gets a fresh logId, and diagnostics record the
                // payload only when the factory produced one.
                TapDBEventFactory.playGame(
                    runtime = session,
                    deviceId = scopedPersistedDeviceId(anchor.miniAppId, anchor.deviceId),
                    installUuid = anchor.installUuid,
                    durationSeconds = promotion.durationSeconds,
                    timestampMs = anchor.updatedAt,
                    logId = UUID.randomUUID().toString()
                )?.toString()?.also { payload ->
                    diagnostics.eventAssembled(
                        runtimeId = anchor.runtimeId,
                        source = "checkpoint/play_game",
                        payload = payload
                    )
                }
            }
        }.getOrElse { failure ->
            if (failure is CancellationException) throw failure
            // Any non-cancellation failure is logged and mapped to null, which the elvis below
            // turns into a false result.
            Log.e(TAG, "TapDB duration checkpoint promotion failed", failure)
            null
        } ?: return false
        diagnostics.eventEnqueued(
            runtimeId = anchor.runtimeId,
            source = "checkpoint/play_game",
            payload = payload
        )
        // The sender runs only after the event and checkpoint changes are stored.
        sender.trigger()
        return true
    }

    /**
     * Applies the sub-second part of a plan; each promotion result is ignored, and each compaction
     * replaces several checkpoint rows with one merged row. A failing compaction is logged and
     * skipped so the remaining ones still run.
     */
    private suspend fun applySubsecondPlan(
        plan: TapDBCheckpointPromotionPlan
    ) {
        plan.subsecondPromotions.forEach { promotion ->
            applyCheckpointPromotion(promotion)
        }
        plan.subsecondCompactions.forEach { compaction ->
            runCatching {
                repository.compactCheckpoints(
                    ids = compaction.deleteCheckpointIds,
                    replacement = compaction.merged
                )
            }.onFailure { failure ->
                if (failure is CancellationException) throw failure
                Log.e(TAG, "TapDB duration checkpoint compaction failed", failure)
            }
        }
    }

    /**
     * Builds the Room database with MIGRATION_1_2 and the repository and sender on top of it;
     * building does not open a connection, which happens in openStorageWithCorruptionRecovery.
     * Calling it again replaces all three objects.
     */
    private fun createStorage() {
        database = Room.databaseBuilder(
            applicationContext,
            TapDBDatabase::class.java,
            "tapdb-miniapp.db"
        )
            .addMigrations(MIGRATION_1_2)
            .build()
        repository = TapDBQueueRepository(database)
        // The gate lambda is evaluated by the sender each time, so it follows later changes of
        // storageAvailable and hasForegroundRuntime.
        sender = TapDBBatchSender(repository, scope, { storageAvailable && hasForegroundRuntime }, diagnostics = diagnostics)
    }

    /**
     * Folds elapsed foreground time into each foreground runtime whose user synchronization
     * succeeds and persists its row; one wall-clock and one elapsed-time reading are shared by the
     * whole pass. A failed write is logged for that runtime and the loop continues with the next.
     */
    internal suspend fun checkpointForegroundRuntimes() {
        val wallClock = System.currentTimeMillis()
        val elapsedRealtime = SystemClock.elapsedRealtime()
        runtimes.forEach { (key, state) ->
            if (!state.foreground) return@forEach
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

    /**
     * Only normalizes the given id; an invalid id becomes null and is logged as a warning.
     */
    private fun currentContainerUserId(key: String?): String? = normalizedContainerUserId(key)

    /**
     * TapTap id from the registered provider, normalized by the validator; null when none is
     * available or it fails validation.
     */
    internal fun currentTapTapId(): String? =
        TapDBEventValidator.normalizedTapTapId(TapDBUserIdProviderRegistry.INSTANCE.resolve(null))

    /**
     * Critical-lane variant; lifecycle, retries and periodic work use it.
     */
    internal fun enqueueOperation(
        callback: ITapDBCallback? = null,
        operation: suspend () -> Unit
    ) {
        enqueueInternal(callback, event = false, operation)
    }

    /**
     * Event-lane variant for analytics calls, kept apart from the critical lane in the operation
     * queue.
     */
    internal fun enqueueEventOperation(
        callback: ITapDBCallback? = null,
        operation: suspend () -> Unit
    ) {
        enqueueInternal(callback, event = true, operation)
    }

    /**
     * Wraps the operation so it first waits for storage setup; a failed setup or any
     * non-cancellation error in the operation is logged and reported as 1004. When the queue
     * refuses the operation it never runs and the callback gets 1001 at once.
     */
    private fun enqueueInternal(
        callback: ITapDBCallback?,
        event: Boolean,
        operation: suspend () -> Unit
    ) {
        val guardedOperation: suspend () -> Unit = {
            try {
                storageReady.await()
                operation()
            } catch (exception: CancellationException) {
                throw exception
            } catch (exception: Throwable) {
                Log.e("TapDBMainService", "TapDB service operation failed", exception)
                result(callback, 1004, "TapDB persistence failed")
            }
        }
        // The queue result is decided now, while the wrapped operation runs later in the drain
        // loop.
        val result = if (event) operationQueue.enqueueEvent(guardedOperation)
        else operationQueue.enqueueCritical(guardedOperation)
        // Only FULL and CLOSED are reported here; any other result means the operation was
        // accepted and will answer its callback itself.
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

    /**
     * Brings a runtime into the foreground; an unknown id drops the request. Timing starts before
     * synchronization so the time counts from this call, a runtime without a container user id
     * triggers an identity request, and a failed synchronization ends timing again, checkpoints
     * and schedules a foreground retry.
     */
    internal suspend fun foreground(key: String) {
        val state = runtimes[key]
        if (state == null) {
            requestedForegroundRuntimes.remove(key)
            return
        }
        requestedForegroundRuntimes.add(key)
        // Foreground cancels both pending retries in effect, since a retry checks these sets
        // before doing its work.
        pendingForegroundRetries.remove(key)
        pendingBackgroundRetries.remove(key)
        // 前台进入即启动 session。
        state.session.beginForeground(SystemClock.elapsedRealtime())
        state.foreground = true
        updateForegroundState()
        // Runs before synchronizeUser, which may also issue a request when the TapTap id changed;
        // the identity gate refuses a second concurrent request.
        if (state.containerUserId == null) requestIdentity(key, state)
        val stateReady = synchronizeUser(key, state, null)
        if (!stateReady) {
            checkpointAfterFailedForegroundExit(key, state)
            scheduleForegroundRetry(key)
            return
        }
        try {
            // A failed row write is only logged; the session already holds the foreground start
            // time.
            repository.persistRuntime(state.toEntity(key, System.currentTimeMillis()))
        } catch (exception: CancellationException) {
            throw exception
        } catch (exception: Throwable) {
            Log.e("TapDBMainService", "TapDB foreground persistence failed", exception)
        }
        sender.trigger()
    }

    /**
     * Stops the runtime only when the registry accepts this death token, so a notification for an
     * owner that was replaced or unregistered is ignored.
     */
    internal suspend fun handleOwnerDeath(
        key: String,
        token: Long
    ) {
        if (owners.consumeDeath(key, token)) {
            stopRuntime(key)
        }
    }

    /**
     * Sets up a runtime for a client: validates the inputs, then either reuses a live runtime,
     * restores one persisted by an earlier process (recovering its interrupted duration), or
     * creates a new one with a device_login event and the initial user transition. Every path ends
     * with exactly one callback result.
     */
    internal suspend fun initializeRuntime(
        runtimeId: String,
        sdkSessionId: String,
        regionValue: String,
        channel: String,
        gameVersion: String,
        gameName: String,
        extra: String?,
        binder: IBinder?,
        callback: ITapDBCallback?
    ) {
        if (runtimeId.isBlank() || sdkSessionId.isBlank()) {
            result(callback, 1001, "TapDB context is invalid")
            return
        }
        // The region must map to a known TapDBRegion, otherwise the runtime cannot be routed.
        val region = TapDBRegion.fromWireValue(regionValue)
        if (region == null) {
            result(callback, 1001, "TapDB region is unavailable")
            return
        }
        // A blank channel is stored as "unknown".
        val tapdbChannel = channel.ifBlank { "unknown" }
        // A null descriptor means the runtime id cannot be parsed with these inputs, so
        // initialization answers 1001.
        val descriptor = TapDBRuntimeDescriptor.fromRuntimeId(
            runtimeId,
            sdkSessionId,
            region,
            tapdbChannel,
            gameVersion,
            gameName,
            taptapId = currentTapTapId()
        )
        if (descriptor == null) {
            result(callback, 1001, "TapDB launch session is invalid")
            return
        }

        // A live runtime being reinitialized cancels its pending stop retry and clears stopping,
        // so the retry does not tear it down; the new binder replaces the owner registration.
        runtimes[runtimeId]?.let { runtime ->
            pendingStopRetries.cancel(runtimeId)
            runtime.stopping = false
            registerOwner(runtimeId, binder)
            result(callback, 0, "initialize:ok")
            return
        }

        // A row stored by an earlier process under this id is restored instead of creating a new
        // session.
        repository.runtime(runtimeId)?.let { entity ->
            val restored = toRuntimeState(entity)
            if (restored == null) {
                Log.e(TAG, "Dropping TapDB runtime with invalid region runtimeId=$runtimeId")
                repository.deleteRuntime(runtimeId)
            } else {
                val recoveryTime = System.currentTimeMillis()
                // The planner turns the duration interrupted by the previous process into an
                // optional event and remainder checkpoint using a fresh logId; a planning failure
                // answers 1004 without storing anything.
                val recovery = try {
                    TapDBInterruptedRuntimeRecoveryPlanner.INSTANCE.plan(
                        restored.session,
                        restored.deviceId,
                        restored.installUuid,
                        recoveryTime,
                        UUID.randomUUID().toString()
                    )
                } catch (throwable: Throwable) {
                    Log.e(TAG, "TapDB interrupted duration recovery failed", throwable)
                    result(callback, 1004, "TapDB persistence failed")
                    return
                }
                try {
                    // The event (if any), the refreshed runtime row and the remainder checkpoint
                    // are written in one call; on failure rollback undoes the planner's changes to
                    // the session so memory matches the database.
                    repository.enqueueWithRuntimeAndCheckpoint(
                        restored.session.descriptor.region,
                        recovery.event?.toString()?.let { listOf(it) }.orEmpty(),
                        restored.toEntity(runtimeId, recoveryTime),
                        recovery.remainder?.let { toEntity(it, runtimeId, restored) }
                    )
                } catch (throwable: CancellationException) {
                    throw throwable
                } catch (throwable: Throwable) {
                    TapDBInterruptedRuntimeRecoveryPlanner.INSTANCE.rollback(restored.session, recovery)
                    Log.e(TAG, "TapDB interrupted duration persistence failed", throwable)
                    result(
                        callback,
                        1004,
                        "TapDB persistence failed"
                    )
                    return
                }
                // The container user is cleared so it is resolved again for the current account
                // instead of reusing the one stored with the row.
                restored.containerUserId = null
                restored.session.updateUserId(null)
                runtimes[runtimeId] = restored
                // On failure synchronizeUser has already answered the callback with 1004.
                if (!synchronizeUser(runtimeId, restored, callback)) {
                    return
                }
                registerOwner(runtimeId, binder)
                requestIdentity(runtimeId, restored)
                result(callback, 0, "initialize:ok")
                return
            }
        }

        // Device id and install UUID are read from or created in shared preferences; any failure
        // there answers 1004.
        val identifiers = runCatching {
            persistentDeviceId(sdkSessionId) to persistentInstallUuid()
        }.getOrElse { throwable ->
            Log.e(TAG, "TapDB identifier persistence failed", throwable)
            result(callback, 1004, "TapDB persistence failed")
            return
        }
        // A new session starts at event index 0 with no duration and no device login queued yet.
        val state = RuntimeState(
            session = TapDBRuntimeSession(descriptor, 0L, 0L, false),
            deviceId = identifiers.first,
            installUuid = identifiers.second,
            containerUserId = null
        )
        // A false result ends initialization with 1001 before any event is built.
        if (!state.session.takeDeviceLoginRequired()) {
            result(callback, 1001, "TapDB initialization failed")
            return
        }
        val timestamp = System.currentTimeMillis()
        // The device_login event is built first so it precedes the user transition events in the
        // queued list.
        val loginItem = TapDBEventFactory.track(
            state.session,
            state.deviceId,
            state.installUuid,
            "device_login",
            properties = null,
            timestampMs = timestamp,
            logId = UUID.randomUUID().toString()
        ) ?: run {
            result(callback, 1001, "TapDB initialization failed")
            return
        }
        // Planned with no container user yet, using the elapsed-time clock for the foreground
        // reading and the wall clock for event timestamps.
        val userTransition = try {
            TapDBUserTransitionPlanner.plan(
                runtime = state.session,
                deviceId = state.deviceId,
                installUuid = state.installUuid,
                rawUserId = state.containerUserId,
                foregroundTimeMillis = SystemClock.elapsedRealtime(),
                timeMillis = timestamp,
                logId = { UUID.randomUUID().toString() }
            )
        } catch (throwable: Throwable) {
            Log.e(TAG, "TapDB user initialization failed", throwable)
            result(callback, 1004, "TapDB persistence failed")
            return
        }
        val inserted = try {
            // Inserts the runtime row and the payloads together; the returned flag is false when a
            // row already exists for this id.
            repository.initializeRuntime(
                state.toEntity(runtimeId, timestamp),
                buildList {
                    val itemRaw = loginItem.toString()
                    diagnostics.eventAssembled(
                        runtimeId = runtimeId,
                        source = "initialize/device_login",
                        payload = itemRaw
                    )
                    add(itemRaw)
                    userTransition?.events.orEmpty().forEach { event ->
                        val raw = event.toString()
                        diagnostics.eventAssembled(
                            runtimeId = runtimeId,
                            source = "initialize/user_transition",
                            payload = raw
                        )
                        add(raw)
                    }
                }
            )
        } catch (throwable: CancellationException) {
            throw throwable
        } catch (throwable: Throwable) {
            Log.e(TAG, "TapDB initialization persistence failed", throwable)
            result(callback, 1004, "TapDB persistence failed")
            return
        }
        // Only a successful insert publishes the state in runtimes, so a failed write leaves no
        // half-initialized runtime in memory.
        if (inserted) {
            runtimes[runtimeId] = state
            requestIdentity(runtimeId, state)
            registerOwner(runtimeId, binder)
            result(callback, 0, "initialize:ok")
            return
        }

        // The insert did not take; adopt the runtime already stored under this id.
        val concurrentEntity = repository.runtime(runtimeId)
        // A stored row with an unknown region is deleted; a missing or undecodable row answers
        // 1004.
        val concurrent = concurrentEntity?.let { toRuntimeState(it) }
        if (concurrent == null) {
            if (concurrentEntity != null) {
                Log.e(TAG, "Dropping TapDB runtime with invalid region runtimeId=$runtimeId")
                repository.deleteRuntime(runtimeId)
            }
            result(callback, 1004, "TapDB persistence failed")
            return
        }
        // As in the restore path, the container user is resolved afresh before synchronization.
        concurrent.containerUserId = null
        runtimes[runtimeId] = concurrent
        if (!synchronizeUser(runtimeId, concurrent, callback)) {
            return
        }
        requestIdentity(runtimeId, concurrent)
        registerOwner(runtimeId, binder)
        result(callback, 0, "initialize:ok")
    }

    // Walks the cause chain looking for a corrupt-database failure.
    private fun isDatabaseCorruption(throwable: Throwable): Boolean =
        generateSequence(throwable) { it.cause }.any { it is SQLiteDatabaseCorruptException }

    /**
     * Records a custom event: the runtime must be live (1001), the user must synchronize, the
     * properties must parse as a JSON object, and the factory must accept the arguments (1003)
     * before persistEvent stores it.
     */
    internal suspend fun logEvent(
        contextId: String,
        eventName: String?,
        propertiesJson: String?,
        callback: ITapDBCallback?,
    ) {
        val runtime =
            runtimes[contextId] ?: return result(
                callback,
                1001,
                "TapDB context is not initialized",
            )
        if (!synchronizeUser(contextId, runtime, callback)) {
            return
        }
        // Null for both absent and invalid JSON; for invalid JSON the 1003 answer was already
        // sent, so the else branch returns without a second callback. Example: "[1]" parses as an
        // array, fails require and returns; "" gives null and the event is tracked without
        // properties.
        val properties = parseProperties(propertiesJson, callback)
        val event =
            if (properties != null || propertiesJson.isNullOrBlank()) {
                TapDBEventFactory.track(
                    runtime = runtime.session,
                    deviceId = runtime.deviceId,
                    installUuid = runtime.installUuid,
                    name = eventName.orEmpty(),
                    properties = properties,
                    timestampMs = System.currentTimeMillis(),
                    logId = UUID.randomUUID().toString(),
                )
            } else {
                return
            }
        // A null event from the factory means the name or properties were rejected.
        if (event == null) {
            return result(
                callback,
                1003,
                "logEvent:fail invalid arguments",
            )
        }
        persistEvent(
            contextId = contextId,
            runtime = runtime,
            event = event,
            callback = callback,
            successTag = "logEvent",
        )
    }

    /**
     * Records a purchase event with the same flow as logEvent: live runtime, user synchronization,
     * property parsing, factory validation (1003) and then persistEvent.
     */
    internal suspend fun logPurchasedEvent(
        contextId: String,
        productId: String?,
        unitPrice: String?,
        amount: Double,
        iso: String?,
        method: String?,
        propertiesJson: String?,
        callback: ITapDBCallback?,
    ) {
        val runtime =
            runtimes[contextId] ?: return result(
                callback,
                1001,
                "TapDB context is not initialized",
            )
        if (!synchronizeUser(contextId, runtime, callback)) {
            return
        }
        val properties = parseProperties(propertiesJson, callback)
        val event =
            if (properties != null || propertiesJson.isNullOrBlank()) {
                TapDBEventFactory.purchased(
                    runtime = runtime.session,
                    deviceId = runtime.deviceId,
                    installUuid = runtime.installUuid,
                    orderId = productId.orEmpty(),
                    product = unitPrice.orEmpty(),
                    amount = amount,
                    currencyType = iso.orEmpty(),
                    payment = method.orEmpty(),
                    properties = properties,
                    timestampMs = System.currentTimeMillis(),
                    logId = UUID.randomUUID().toString(),
                )
            } else {
                return
            }
        if (event == null) {
            return result(
                callback,
                1003,
                "logPurchasedEvent:fail invalid arguments",
            )
        }
        persistEvent(
            contextId = contextId,
            runtime = runtime,
            event = event,
            callback = callback,
            successTag = "logPurchasedEvent",
        )
    }

    /**
     * One-time removal of install_uuid from queued payloads, skipped once the marker is at least
     * 1. The marker is written with commit, and check throws if it was not stored, which fails
     * storage setup so the migration runs again on the next start.
     */
    private suspend fun migrateInstallUuidEventField() {
        val preferences = getSharedPreferences(PreferencesName, MODE_PRIVATE)
        if (preferences.getInt(InstallUuidEventMigrationKey, 0) >= 1) {
            return
        }
        // Returns the number of rows whose payload the sanitizer changed.
        val strippedRows =
            repository.sanitizePendingPayloads { row ->
                TapDBLegacyPayloadSanitizer.INSTANCE.removeInstallUuid(row.payload)
            }
        check(
            preferences
                .edit()
                .putInt(InstallUuidEventMigrationKey, 1)
                .commit(),
        ) {
            "Failed to persist TapDB install UUID event migration marker"
        }
        if (strippedRows > 0) {
            Log.i(
                MainServiceLogTag,
                "Removed install_uuid from queued TapDB events rows=$strippedRows",
            )
        }
    }

    /**
     * One-time rewrite of legacy queued payloads to the current format, skipped once the marker
     * reaches 2; user ids inside the payloads are passed through normalizedContainerUserId.
     * onCreate runs it before the install_uuid migration.
     */
    private suspend fun migrateLegacyStorage() {
        val preferences = getSharedPreferences(PreferencesName, MODE_PRIVATE)
        if (preferences.getInt(LegacyPayloadMigrationKey, 0) >= 2) {
            return
        }
        val updatedRows =
            repository.migrateLegacyPayloads { row ->
                TapDBLegacyPayloadSanitizer.INSTANCE.sanitize(
                    row.payload,
                ) { userId ->
                    normalizedContainerUserId(userId as String?)
                }
            }
        // As above, a marker that could not be stored aborts storage setup instead of letting the
        // rewrite run unrecorded.
        check(
            preferences
                .edit()
                .putInt(LegacyPayloadMigrationKey, 2)
                .commit(),
        ) {
            "Failed to persist TapDB payload migration marker"
        }
        if (updatedRows > 0) {
            Log.i(
                MainServiceLogTag,
                "Migrated legacy TapDB queue rows=$updatedRows",
            )
        }
    }

    /**
     * Returns whatever the validator yields; a warning is logged only when a non-null input is
     * rejected, so a null input is passed through silently.
     */
    internal fun normalizedContainerUserId(value: String?): String? {
        val normalized = TapDBEventValidator.normalizedUserId(value)
        if (value != null && normalized == null) {
            Log.w(MainServiceLogTag, "Ignoring invalid TapDB container user identifier")
        }
        return normalized
    }

    /**
     * Opening the writable database forces Room to open the file and run migrations. If a
     * corrupt-database exception appears anywhere in the cause chain, the file is deleted and
     * storage rebuilt, dropping all queued events; any other failure, or a failure of the second
     * open, propagates and fails setup.
     */
    private fun openStorageWithCorruptionRecovery() {
        try {
            database.openHelper.writableDatabase
        } catch (throwable: Throwable) {
            if (!isDatabaseCorruption(throwable)) {
                throw throwable
            }
            Log.e(
                MainServiceLogTag,
                "TapDB database is corrupt; clearing analytics queue",
                throwable,
            )
            // Close errors are ignored so the deletion still goes ahead.
            runCatching { database.close() }
            // DatabaseName must stay equal to the name given to Room in createStorage, or this
            // deletes the wrong file.
            applicationContext.deleteDatabase(DatabaseName)
            // Replaces database, repository and sender, so the objects built in onCreate are
            // discarded here.
            createStorage()
            database.openHelper.writableDatabase
        }
    }

    /**
     * Parses an optional properties string; blank gives null with no callback, while anything that
     * is not a JSON object answers 1003 and also gives null.
     */
    private fun parseProperties(
        propertiesJson: String?,
        callback: ITapDBCallback?,
    ): JsonObject? {
        if (propertiesJson.isNullOrBlank()) return null
        return runCatching {
            val parsed = JsonParser.parseString(propertiesJson)
            require(parsed is JsonObject)
            parsed.asJsonObject
        }.getOrElse {
            result(
                callback,
                1003,
                "TapDB properties must be an object",
            )
            null
        }
    }

    /**
     * Stores the event payload together with the current runtime row so the event index and queue
     * stay consistent. On failure the index the factory used is rolled back and the callback gets
     * "<tag>:fail persistence"; on success it gets "<tag>:ok" and the sender is triggered.
     * Example: successTag "logEvent" yields "logEvent:ok".
     */
    private suspend fun persistEvent(
        contextId: String,
        runtime: RuntimeState,
        event: JsonObject,
        callback: ITapDBCallback?,
        successTag: String,
    ) {
        val nowMillis = System.currentTimeMillis()
        val payload = event.toString()
        diagnostics.eventAssembled(contextId, successTag, payload)
        val persisted =
            try {
                repository.enqueueWithRuntime(
                    runtime.session.descriptor.region,
                    payload,
                    runtime.toEntity(contextId, nowMillis),
                )
                true
            } catch (cancellation: CancellationException) {
                // Cancellation is propagated rather than reported as a persistence failure.
                throw cancellation
            } catch (cause: Throwable) {
                runtime.session.rollbackLastEventIndex()
                Log.e(MainServiceLogTag, "TapDB event persistence failed", cause)
                result(callback, 1004, "$successTag:fail persistence")
                false
            }
        if (!persisted) return
        diagnostics.eventEnqueued(contextId, successTag, payload)

        result(callback, 0, "$successTag:ok")
        sender.trigger()
    }

    /**
     * The raw device identity is ANDROID_ID unless it is blank or equal to one listed value,
     * otherwise a random UUID; it is stored once under "device_id" and the returned id is scoped
     * with the salt for the given key. Synchronized so two callers cannot create different
     * identities.
     */
    @Synchronized
    private fun persistentDeviceId(region: String): String {
        val identity = persistentId("device_id") {
            Settings.Secure.getString(contentResolver, Settings.Secure.ANDROID_ID)
                ?.takeIf { it.isNotBlank() && it != "9774d56d682e549c" }
                ?: UUID.randomUUID().toString()
        }
        return TapDBDeviceId.INSTANCE.scope(region, identity, persistentDeviceSalt(region))
    }

    /**
     * Salt per key, stored Base64 under "device_salt_" plus the key; a stored value is reused only
     * when it decodes to at least 32 bytes. Otherwise 32 new random bytes are stored with commit,
     * and check throws if the write did not persist.
     */
    internal fun persistentDeviceSalt(region: String): ByteArray = synchronized(this) {
        val name = "device_salt_$region"
        val preferences = getSharedPreferences("tapdb-miniapp-identifiers", MODE_PRIVATE)
        preferences.getString(name, null)?.let { encoded ->
            runCatching { Base64.decode(encoded, Base64.DEFAULT) }
                .getOrNull()
                ?.takeIf { it.size >= 32 }
                ?.let { return it }
        }
        val salt = ByteArray(32).also(SecureRandom()::nextBytes)
        val encoded = Base64.encodeToString(salt, Base64.NO_WRAP)
        check(
            getSharedPreferences("tapdb-miniapp-identifiers", MODE_PRIVATE)
                .edit()
                .putString(name, encoded)
                .commit()
        ) { "Failed to persist TapDB device salt" }
        salt
    }

    /**
     * Delegates to getOrCreate with the stored value, the generator and a writer that commits
     * synchronously; it holds no lock of its own, so callers synchronize.
     */
    private fun persistentId(name: String, value: () -> String): String {
        val preferences = getSharedPreferences("tapdb-miniapp-identifiers", MODE_PRIVATE)
        return TapDBIdentifierPersistence.INSTANCE.getOrCreate(
            preferences.getString(name, null),
            value,
            { created: Any? -> preferences.edit().putString(name, created as String?).commit() },
        )
    }

    /**
     * Locks on the service like the device id and salt, so the install UUID is created once.
     */
    private fun persistentInstallUuid(): String = synchronized(this) {
        persistentId("install_uuid", { UUID.randomUUID().toString() })
    }

    /**
     * Plans over all stored checkpoints and the live runtime ids, deletes invalid checkpoints,
     * promotes whole-second groups and applies the sub-second plan. When an applied promotion left
     * a remainder row, it plans once more so that new remainder can be compacted or promoted too.
     */
    private suspend fun promoteDurationCheckpoints() {
        var promoted = false
        var plan = TapDBDurationCheckpointPromoter.plan(
            repository.allDurationCheckpoints(),
            runtimes.keys,
        )
        if (plan.invalidCheckpointIds.isNotEmpty()) {
            runCatching { repository.deleteDurationCheckpoints(plan.invalidCheckpointIds) }
                .onFailure { error ->
                    if (error is CancellationException) throw error
                    Log.e(
                        "TapDBMainService",
                        "TapDB invalid duration checkpoint cleanup failed",
                        error,
                    )
                }
        }

        for (promotion in plan.wholeSecondPromotions) {
            val applied = applyCheckpointPromotion(promotion)
            // Only an applied promotion that produced a remainder asks for the second planning
            // pass.
            promoted = promoted || (applied && promotion.remainder != null)
        }
        applySubsecondPlan(plan)
        if (!promoted) return

        plan = TapDBDurationCheckpointPromoter.plan(
            repository.allDurationCheckpoints(),
            runtimes.keys,
        )
        applySubsecondPlan(plan)
    }

    /**
     * Settles rows left by runtimes that are not live: rows with unknown regions are deleted,
     * whole seconds become a play_game event and a positive sub-second remainder becomes a
     * checkpoint. Example: if availableDurationSeconds gives 12 for 12,750 ms, the event carries
     * 12 s and a 750 ms checkpoint gets the next event index.
     */
    internal suspend fun recoverInterruptedRuntimes() {
        for (entity in repository.allRuntimes()) {
            if (entity.runtimeId in runtimes) continue
            val state = toRuntimeState(entity)
            if (state == null) {
                Log.e(
                    "TapDBMainService",
                    "Dropping TapDB runtime with invalid region runtimeId=${entity.runtimeId}",
                )
                repository.deleteRuntime(entity.runtimeId)
                continue
            }
            val startedSeconds = state.session.availableDurationSeconds()
            val endedAt = System.currentTimeMillis()
            // Zero seconds builds no event, leaving only the checkpoint or deletion path.
            val event = if (startedSeconds > 0L) {
                TapDBEventFactory.playGame(
                    state.session,
                    state.deviceId,
                    state.installUuid,
                    startedSeconds,
                    endedAt,
                    UUID.randomUUID().toString(),
                )
            } else {
                null
            }
            val eventBody = event?.toString()
            eventBody?.let {
                diagnostics.eventAssembled(entity.runtimeId, "recovery/play_game", it)
            }
            val remainingMillis = state.session.currentDurationMillis() -
                startedSeconds * 1_000L
            val checkpoint =
                if (remainingMillis > 0L && state.session.currentUserId() != null) {
                    state.toCheckpointEntity(
                        runtimeId = entity.runtimeId,
                        durationMillis = remainingMillis,
                        eventIndex = state.session.currentEventIndex() + 1,
                        updatedAt = endedAt,
                    )
                } else {
                    null
                }
            runCatching {
                if (eventBody != null) {
                    // The event, deletion of the runtime row and the optional checkpoint are
                    // written in one call.
                    repository.enqueueAndDeleteRuntime(
                        state.session.descriptor.region,
                        eventBody,
                        entity.runtimeId,
                        entity.miniAppId,
                        endedAt,
                        checkpoint,
                    )
                    diagnostics.eventEnqueued(
                        entity.runtimeId,
                        "recovery/play_game",
                        eventBody,
                    )
                    sender.trigger()
                } else {
                    if (checkpoint != null) {
                        repository.saveCheckpointAndDeleteRuntime(checkpoint)
                    } else {
                        repository.deleteRuntime(entity.runtimeId)
                    }
                }
            }.onFailure { error ->
                if (error is CancellationException) throw error
                // The event index is rolled back only when an event was built, because only the
                // factory advanced it.
                if (eventBody != null) {
                    state.session.rollbackLastEventIndex()
                }
                Log.e(
                    "TapDBMainService",
                    "TapDB interrupted duration recovery failed",
                    error,
                )
            }
        }
        // Runs after the loop so checkpoints written above are included in the plan.
        promoteDurationCheckpoints()
    }

    /**
     * A null binder means no death tracking for this runtime. The death callback does not stop the
     * runtime directly; it enqueues an operation carrying the registration generation.
     */
    private fun registerOwner(runtimeId: String, binder: IBinder?) {
        if (binder == null) return
        owners.register(runtimeId, binder) { generation ->
            // The owner's death is handled as a queued operation for this registration's
            // generation (RegisterOwnerDeath.kt).
            enqueueOperation(
                operation = {
                    handleRegisteredOwnerDeath(runtimeId, generation)
                },
            )
        }
    }

    /**
     * Starts an asynchronous identity lookup unless the request gate refuses, then increments the
     * generation and captures the TapTap id, mini-app id and region at call time. The GLOBAL
     * region uses its own path; a network failure yields a null response that is still forwarded
     * to the queued operation.
     */
    internal fun requestIdentity(
        runtimeId: String,
        state: RuntimeState,
        callback: ITapDBCallback? = null,
    ) {
        if (!state.identityRequestGate.begin(callback)) return
        state.identityGeneration += 1
        val identityGeneration = state.identityGeneration
        val requestedTapTapId = currentTapTapId()
        val miniAppId = state.session.descriptor.miniAppId
        val region = state.session.descriptor.region
        scope.launch {
            val response = try {
                val param = ClientHolder.INSTANCE.getApi(miniAppId, null)
                    .get(if (region == TapDBRegion.GLOBAL) "/mi/identity/v1/info" else "/identity/v1/info")
                TapHttpCall(
                    param,
                    TapHttpParser.SdkDefaultParser(RequestIdentityJsonParser),
                    TapHttpRetry.SdkDefault(param.backoffHandler),
                ).enqueue()
            } catch (e: CancellationException) {
                throw e
            } catch (e: Throwable) {
                null
            }
            // A cancelled scope, as after onDestroy, drops the response instead of queueing it.
            if (!isActive) return@launch
            // The response is applied on the operation queue (RequestIdentityFlow.kt), which
            // also drops it when a newer request or a replaced runtime made it stale.
            enqueueOperation {
                requestIdentityFlow(runtimeId, state, identityGeneration, response, requestedTapTapId)
            }
        }
    }

    /**
     * Any exception thrown by the client callback is discarded so a failing callback cannot abort
     * the operation that reports to it.
     */
    internal fun result(callback: ITapDBCallback?, code: Int, message: String) {
        runCatching { callback?.onResult(code, message) }
    }

    /**
     * At most one foreground retry per runtime: the set add fails when one is pending. After
     * RETRY_DELAY_MS the retry body is queued on the critical lane.
     */
    private fun scheduleForegroundRetry(runtimeId: String) {
        if (!pendingForegroundRetries.add(runtimeId)) return
        scope.launch {
            delay(RETRY_DELAY_MS)
            enqueueOperation { scheduleForegroundRetryBody(runtimeId) }
        }
    }

    /**
     * Same single-pending rule for background retries.
     */
    internal fun scheduleBackgroundRetry(runtimeId: String) {
        if (!pendingBackgroundRetries.add(runtimeId)) return
        scope.launch {
            delay(RETRY_DELAY_MS)
            enqueueOperation { scheduleBackgroundRetryBody(runtimeId) }
        }
    }

    /**
     * Identity retries are not deduplicated; the generation passed in lets the queued body
     * recognise a request that a newer one replaced.
     */
    internal fun scheduleIdentityRetry(runtimeId: String, state: RuntimeState, generation: Long) {
        scope.launch {
            delay(RETRY_DELAY_MS)
            enqueueOperation { scheduleIdentityRetryBody(runtimeId, state, generation) }
        }
    }

    /**
     * The stop retry registry decides whether a retry is already pending.
     */
    private fun scheduleStopRetry(runtimeId: String) {
        if (!pendingStopRetries.schedule(runtimeId)) return
        scope.launch {
            delay(RETRY_DELAY_MS)
            enqueueOperation { scheduleStopRetryBody(runtimeId) }
        }
    }

    /**
     * An already scoped id is returned unchanged; otherwise it is scoped with the salt stored for
     * the given key, which callers pass as the mini-app id.
     */
    private fun scopedPersistedDeviceId(runtimeId: String, deviceId: String): String =
        if (TapDBDeviceId.INSTANCE.isScoped(deviceId)) deviceId
        else TapDBDeviceId.INSTANCE.scope(runtimeId, deviceId, persistentDeviceSalt(runtimeId))

    /**
     * Requires a live runtime (1001) and then requests the identity with the callback attached to
     * the request gate.
     */
    internal suspend fun setUser(runtimeId: String, callback: ITapDBCallback?) {
        val state = runtimes[runtimeId] ?: run {
            result(callback, 1001, "TapDB context is not initialized")
            return
        }
        requestIdentity(runtimeId, state, callback)
    }

    /**
     * Ends foreground timing and reports whole seconds as a play_game event, keeping the
     * sub-second part as a checkpoint when deleting the row, or as the row's stored duration
     * otherwise. Example: 65,400 ms gives 65 s and 400 ms carried. Returns false on any failure so
     * callers can retry.
     */
    internal suspend fun settleRuntime(
        runtimeId: String,
        state: RuntimeState,
        deleteRuntime: Boolean = false,
    ): Boolean {
        state.session.endForeground(SystemClock.elapsedRealtime())
        state.foreground = false
        val seconds = state.session.availableDurationSeconds()

        if (seconds > 0) {
            val now = System.currentTimeMillis()
            val event = TapDBEventFactory.playGame(
                runtime = state.session,
                deviceId = state.deviceId,
                installUuid = state.installUuid,
                durationSeconds = seconds,
                timestampMs = now,
                logId = UUID.randomUUID().toString(),
            ) ?: return false
            val eventJson = event.toString()
            diagnostics.eventAssembled(runtimeId, "play_game", eventJson)
            // The sub-second remainder that was not reported is kept for later settlement.
            val carriedMillis = (state.session.currentDurationMillis() - seconds * 1_000L)
                .coerceAtLeast(0L)
            // A checkpoint needs a user id; without one the remainder is dropped when the row is
            // deleted.
            val checkpoint = if (carriedMillis > 0 && state.session.currentUserId() != null) {
                state.toCheckpointEntity(
                    runtimeId = runtimeId,
                    durationMillis = carriedMillis,
                    eventIndex = state.session.currentEventIndex() + 1L,
                    updatedAt = now,
                )
            } else {
                null
            }
            try {
                if (deleteRuntime) {
                    repository.enqueueAndDeleteRuntime(
                        region = state.session.descriptor.region,
                        payload = eventJson,
                        runtimeId = runtimeId,
                        miniAppId = state.session.descriptor.miniAppId,
                        createdAt = now,
                        checkpoint = checkpoint,
                    )
                } else {
                    // The override stores only the carried milliseconds, since the reported
                    // seconds are consumed once this write succeeds.
                    repository.enqueueWithRuntime(
                        region = state.session.descriptor.region,
                        payload = eventJson,
                        runtime = state.toEntity(runtimeId, now, carriedMillis),
                    )
                }
            } catch (exception: CancellationException) {
                throw exception
            } catch (throwable: Throwable) {
                // Undoes the event index the factory took so a retry reuses it.
                state.session.rollbackLastEventIndex()
                Log.e("TapDBMainService", "TapDB duration settlement failed", throwable)
                return false
            }
            diagnostics.eventEnqueued(runtimeId, "play_game", eventJson)
            // Seconds are consumed only after the write succeeded, so a failed attempt keeps the
            // full duration for the retry.
            state.session.consumeDurationSeconds(seconds)
            return true
        }

        // With no whole seconds, stopping saves the full remainder as a checkpoint or just deletes
        // the row.
        if (deleteRuntime) {
            val carriedMillis = state.session.currentDurationMillis()
            val checkpoint = if (carriedMillis > 0 && state.session.currentUserId() != null) {
                state.toCheckpointEntity(
                    runtimeId = runtimeId,
                    durationMillis = carriedMillis,
                    eventIndex = state.session.currentEventIndex() + 1L,
                    updatedAt = System.currentTimeMillis(),
                )
            } else {
                null
            }
            val deleted = try {
                if (checkpoint != null) {
                    repository.saveCheckpointAndDeleteRuntime(checkpoint)
                } else {
                    repository.deleteRuntime(runtimeId)
                }
                true
            } catch (exception: CancellationException) {
                throw exception
            } catch (_: Throwable) {
                false
            }
            return deleted
        }

        // With no whole seconds and no deletion, only the runtime row is refreshed.
        return try {
            repository.persistRuntime(state.toEntity(runtimeId, System.currentTimeMillis()))
            true
        } catch (exception: CancellationException) {
            throw exception
        } catch (_: Throwable) {
            false
        }
    }

    /**
     * Stops a runtime: a missing runtime is loaded from its persisted row, or answered "stop:ok"
     * when none exists. It then synchronizes without the current login, settles with row deletion
     * and, on success, drops all in-memory state and promotes checkpoints. Each failure
     * checkpoints or reports and schedules a stop retry.
     */
    internal suspend fun stopRuntime(runtimeId: String, callback: ITapDBCallback? = null) {
        requestedForegroundRuntimes.remove(runtimeId)
        pendingForegroundRetries.remove(runtimeId)
        var state = runtimes[runtimeId]
        if (state == null) {
            val persisted = repository.runtime(runtimeId)
            if (persisted == null) {
                result(callback, 0, "stop:ok")
                return
            }
            val restored = toRuntimeState(persisted)
            if (restored == null) {
                Log.e(
                    "TapDBMainService",
                    "Dropping TapDB runtime with invalid region runtimeId=$runtimeId",
                )
                // The outcome of deleting an undecodable row decides between "stop:ok" and 1004.
                val deleteThrowable = try {
                    repository.deleteRuntime(runtimeId)
                    null
                } catch (exception: CancellationException) {
                    throw exception
                } catch (throwable: Throwable) {
                    throwable
                }
                if (deleteThrowable != null) {
                    Log.e("TapDBMainService", "TapDB invalid runtime deletion failed", deleteThrowable)
                    result(callback, 1004, "stop:fail persistence")
                } else {
                    result(callback, 0, "stop:ok")
                }
                return
            }
            // The restored runtime takes the user id stored in its session, normalized.
            restored.containerUserId = currentContainerUserId(restored.session.currentUserId())
            runtimes[runtimeId] = restored
            state = restored
        }
        // Only the first stop call normalizes the user and sets stopping; initializeRuntime clears
        // it if the runtime is reused before the stop completes.
        if (!state.stopping) {
            state.containerUserId = currentContainerUserId(state.containerUserId)
            state.stopping = true
        }
        state.foreground = false
        updateForegroundState()
        // includeCurrentLogin is false, so the transition planner is asked not to include the
        // current login for a runtime that is ending.
        val synchronized = synchronizeUser(
            senderId = runtimeId,
            state = state,
            callback = null,
            includeCurrentLogin = false,
        )
        if (!synchronized) {
            checkpointAfterFailedForegroundExit(runtimeId, state)
            scheduleStopRetry(runtimeId)
            return
        }
        // Deleting the row here means a successful settle leaves no runtime row for
        // recoverInterruptedRuntimes.
        val settled = settleRuntime(runtimeId, state, deleteRuntime = true)
        if (!settled) {
            updateForegroundState()
            result(callback, 1004, "stop:fail persistence")
            scheduleStopRetry(runtimeId)
            return
        }
        // In-memory state and retry markers are removed only after the row deletion succeeded.
        runtimes.remove(runtimeId)
        pendingBackgroundRetries.remove(runtimeId)
        pendingStopRetries.cancel(runtimeId)
        unregisterOwner(runtimeId)
        updateForegroundState()
        // The runtime id is no longer in runtimes, so the planner now treats its checkpoints as
        // belonging to no live runtime.
        promoteDurationCheckpoints()
        result(callback, 0, "stop:ok")
    }

    /**
     * Plans and persists a user transition for the runtime. Returns false when
     * planning or persistence failed, true otherwise.
     */
    internal suspend fun synchronizeUser(
        senderId: String,
        state: RuntimeState,
        callback: ITapDBCallback?,
        refreshIdentity: Boolean = true,
        includeCurrentLogin: Boolean = true,
    ): Boolean {
        // When the TapTap account changed, the container user is forgotten and a new identity
        // requested; otherwise the existing user id is only normalized again.
        if (refreshIdentity) {
            val tapTapId = currentTapTapId()
            if (tapTapId != state.containerTapTapId) {
                state.containerUserId = null
                state.containerTapTapId = tapTapId
                requestIdentity(senderId, state)
            } else {
                state.containerUserId = currentContainerUserId(state.containerUserId)
            }
        }
        val nowMillis = System.currentTimeMillis()
        // The planner returns null when no transition is needed, which the elvis below turns into
        // success without any write.
        val transition = runCatching {
            TapDBUserTransitionPlanner.plan(
                state.session,
                state.deviceId,
                state.installUuid,
                state.containerUserId,
                SystemClock.elapsedRealtime(),
                nowMillis,
                { UUID.randomUUID().toString() },
                includeCurrentLogin,
                state.containerTapTapId,
            )
        }.getOrElse { error ->
            Log.e("TapDBMainService", "TapDB user transition failed", error)
            result(callback, 1004, "TapDB persistence failed")
            return false
        } ?: return true
        // Each event is serialized once so the same strings are logged, stored and reported as
        // enqueued.
        val payloads = transition.events.map { it.toString() }
        payloads.forEachIndexed { index, payload ->
            diagnostics.eventAssembled(senderId, "user_transition[$index]", payload)
        }
        val persisted = try {
            // Transition events, the runtime row and the optional remainder checkpoint are written
            // in one call.
            repository.enqueueWithRuntimeAndCheckpoint(
                state.session.descriptor.region,
                payloads,
                state.toEntity(senderId, nowMillis),
                transition.remainder?.let { toEntity(it, senderId, state) },
            )
            Result.success(Unit)
        } catch (cancellation: CancellationException) {
            throw cancellation
        } catch (error: Throwable) {
            Result.failure(error)
        }
        persisted.onSuccess {
            for (payload in payloads) {
                diagnostics.eventEnqueued(senderId, "user_transition", payload)
            }
            sender.trigger()
        }
        persisted.onFailure { error ->
            TapDBUserTransitionPlanner.rollback(state.session, transition)
            Log.e("TapDBMainService", "TapDB user transition persistence failed", error)
            result(callback, 1004, "TapDB persistence failed")
        }
        return persisted.isSuccess
    }

    /**
     * Like checkpointForegroundRuntimes but without persistence: each foreground runtime whose
     * user synchronizes folds elapsed time into its session, all using one elapsed-time reading.
     */
    internal suspend fun tickForegroundRuntimes() {
        val now = SystemClock.elapsedRealtime()
        for ((senderId, state) in runtimes) {
            if (state.foreground && synchronizeUser(senderId, state, null)) {
                state.session.checkpoint(now)
            }
        }
    }

    /**
     * Builds a checkpoint row from a planned remainder, taking identity and version fields from
     * the runtime's descriptor and state.
     */
    private fun toEntity(
        plan: TapDBDurationCheckpointPlan,
        senderId: String,
        state: RuntimeState,
    ): TapDBDurationCheckpointEntity {
        val descriptor = state.session.descriptor
        return TapDBDurationCheckpointEntity(
            plan.checkpointId,
            senderId,
            descriptor.miniAppId,
            descriptor.region.wireValue,
            descriptor.engineType,
            descriptor.sessionUuid,
            descriptor.sdkVersion,
            descriptor.hostVersion,
            state.deviceId,
            state.installUuid,
            plan.eventIndex,
            plan.durationMillis,
            plan.userId,
            plan.updatedAt,
            plan.taptapId,
        )
    }

    /**
     * Rebuilds a session from a checkpoint row; an unknown region falls back to CN. The stored
     * event index is the next one to use, so the session starts one lower, clamped at 0: 5 gives 4
     * and 0 gives 0.
     */
    private fun toRuntimeSession(entity: TapDBDurationCheckpointEntity): TapDBRuntimeSession =
        TapDBRuntimeSession(
            TapDBRuntimeDescriptor(
                entity.miniAppId,
                TapDBRegion.fromWireValue(entity.region) ?: TapDBRegion.CN,
                entity.engineType,
                entity.sessionUuid,
                entity.sdkVersion,
                entity.hostVersion,
                entity.userId,
                entity.taptapId,
            ),
            (entity.eventIndex - 1L).coerceAtLeast(0L),
            entity.durationMillis,
            true,
        )

    /**
     * Returns null for an unknown region or a descriptor that cannot be built from the row; legacy
     * unscoped device ids are scoped by mini-app id, and a restored runtime always starts in the
     * background.
     */
    private fun toRuntimeState(entity: TapDBRuntimeEntity): RuntimeState? {
        val region = TapDBRegion.fromWireValue(entity.region) ?: return null
        val descriptor = TapDBRuntimeDescriptor.fromRuntimeId(
            entity.runtimeId,
            entity.miniAppId,
            region,
            entity.engineType,
            entity.sdkVersion,
            entity.hostVersion,
            entity.settlementUserId,
            entity.taptapId,
        ) ?: return null
        return RuntimeState(
            TapDBRuntimeSession(
                descriptor,
                entity.eventIndex,
                entity.durationMillis,
                entity.deviceLoginQueued,
            ),
            scopedPersistedDeviceId(entity.miniAppId, entity.deviceId),
            entity.installUuid,
            foreground = false,
        )
    }

    /**
     * Triggers the sender only while some runtime is in the foreground, matching the sender's own
     * gate.
     */
    internal fun triggerForegroundSend() {
        if (hasForegroundRuntime) {
            sender.trigger()
        }
    }

    private fun unregisterOwner(senderId: String) {
        owners.unregister(senderId)
    }

    /**
     * Must be called after every change of a runtime's foreground flag or removal from runtimes.
     */
    private fun updateForegroundState() {
        hasForegroundRuntime = runtimes.values.any { it.foreground }
    }

    /**
     * The binder wraps this service so client calls reach its methods.
     */
    override fun onBind(intent: Intent?): IBinder = TapDBMainProcessServiceBinder(this)

    /**
     * Builds storage synchronously, then starts the setup coroutine and four timers. Recovery of
     * interrupted runtimes is queued once after 5 s, foreground ticks every 3 s, checkpoints every
     * 30 s and send triggers every 15 s; all go through the queue, so they never run concurrently
     * with client operations.
     */
    override fun onCreate() {
        super.onCreate()
        createStorage()
        // Storage setup runs first; queued operations are drained once it has finished or failed.
        scope.launch {
            try {
                // Opening and both migrations must succeed before storage counts as available; any
                // failure fails storageReady.
                openStorageWithCorruptionRecovery()
                migrateLegacyStorage()
                migrateInstallUuidEventField()
                storageAvailable = true
                storageReady.complete(Unit)
            } catch (cause: CancellationException) {
                throw cause
            } catch (error: Throwable) {
                storageReady.completeExceptionally(error)
                Log.e("TapDBMainService", "TapDB storage initialization failed", error)
            }
            // Draining starts only after setup finished or failed, and the wrapped operations also
            // await storageReady themselves.
            operationQueue.drain { operation -> operation() }
        }
        scope.launch {
            delay(5_000L)
            enqueueOperation { onCreateRecoverInterrupted() }
        }
        scope.launch {
            delay(FLUSH_INTERVAL_MILLIS)
            while (true) {
                enqueueOperation { onCreateTickForeground() }
                delay(FLUSH_INTERVAL_MILLIS)
            }
        }
        scope.launch {
            delay(30_000L)
            while (true) {
                enqueueOperation { onCreateCheckpoint() }
                delay(30_000L)
            }
        }
        scope.launch {
            delay(RUNTIME_CHECK_INTERVAL_MILLIS)
            while (true) {
                enqueueOperation { onCreateTriggerSend() }
                delay(RUNTIME_CHECK_INTERVAL_MILLIS)
            }
        }
    }

    /**
     * Closing the queue first makes later enqueues report CLOSED; cancelling the job stops all
     * loops, and the database is closed on a separate scope only after every child coroutine has
     * completed.
     */
    override fun onDestroy() {
        operationQueue.close()
        serviceJob.cancel()
        serviceJob.invokeOnCompletion {
            if (this::database.isInitialized) {
                CoroutineScope(SupervisorJob() + Dispatchers.IO).launch {
                    database?.close()
                }
            }
        }
        super.onDestroy()
    }

    /**
     * Mutable per-runtime state kept in runtimes; containerTapTapId starts as the session's TapTap
     * id, identityGeneration counts identity requests, and the gate limits concurrent identity
     * requests and holds their callbacks.
     */
    internal data class RuntimeState(
        val session: TapDBRuntimeSession,
        val deviceId: String,
        val installUuid: String,
        var containerUserId: String? = null,
        var containerTapTapId: String? = session.currentTapTapId(),
        var foreground: Boolean = false,
        var stopping: Boolean = false,
        var identityGeneration: Long = 0L,
        val identityRequestGate: TapDBIdentityRequestGate<ITapDBCallback?> = TapDBIdentityRequestGate(),
    ) {
        /**
         * durationOverride replaces the session's duration, which settleRuntime uses to store only
         * the carried remainder.
         */
        fun toEntity(
            runtimeId: String,
            persistedAt: Long,
            durationOverride: Long? = null,
        ): TapDBRuntimeEntity {
            return TapDBRuntimeEntity(
                runtimeId = runtimeId,
                miniAppId = session.descriptor.miniAppId,
                region = session.descriptor.region.wireValue,
                engineType = session.descriptor.engineType,
                sessionUuid = session.descriptor.sessionUuid,
                sdkVersion = session.descriptor.sdkVersion,
                hostVersion = session.descriptor.hostVersion,
                deviceId = deviceId,
                installUuid = installUuid,
                eventIndex = session.currentEventIndex(),
                durationMillis = durationOverride ?: session.currentDurationMillis(),
                isForeground = foreground,
                deviceLoginQueued = session.isDeviceLoginQueued,
                settlementUserId = session.currentUserId(),
                updatedAt = persistedAt,
                taptapId = session.currentTapTapId(),
            )
        }

        /**
         * Each checkpoint gets a random id; requireNotNull throws when the session has no user id,
         * so callers check currentUserId first.
         */
        fun toCheckpointEntity(
            runtimeId: String,
            durationMillis: Long,
            eventIndex: Long,
            updatedAt: Long,
        ): TapDBDurationCheckpointEntity {
            return TapDBDurationCheckpointEntity(
                checkpointId = UUID.randomUUID().toString(),
                runtimeId = runtimeId,
                miniAppId = session.descriptor.miniAppId,
                region = session.descriptor.region.wireValue,
                engineType = session.descriptor.engineType,
                sessionUuid = session.descriptor.sessionUuid,
                sdkVersion = session.descriptor.sdkVersion,
                hostVersion = session.descriptor.hostVersion,
                deviceId = deviceId,
                installUuid = installUuid,
                eventIndex = eventIndex,
                durationMillis = durationMillis,
                userId = requireNotNull(session.currentUserId()),
                updatedAt = updatedAt,
                taptapId = session.currentTapTapId(),
            )
        }
    }

    private companion object {
        const val TAG = "TapDBMainService"
        const val DATABASE_NAME = "tapdb-miniapp.db"
        const val PREFERENCES_NAME = "tapdb-miniapp-identifiers"
        const val PREF_INSTALL_UUID = "install_uuid"
        const val PREF_DEVICE_ID = "device_id"
        const val PREF_DEVICE_SALT_PREFIX = "device_salt_"
        const val INVALID_ANDROID_ID = "9774d56d682e549c"
        const val PREF_LEGACY_PAYLOAD_MIGRATION = "legacy_payload_migration"
        const val LEGACY_PAYLOAD_MIGRATION_VERSION = 2
        const val PREF_INSTALL_UUID_EVENT_MIGRATION = "install_uuid_event_migration"
        const val INSTALL_UUID_EVENT_MIGRATION_VERSION = 1
        /**
         * Creates the duration checkpoint table for version 1 databases; IF NOT EXISTS keeps it
         * harmless when the table is already there.
         */
        val MIGRATION_1_2 = object : Migration(1, 2) {
            override fun migrate(db: SupportSQLiteDatabase) {
                db.execSQL(
                    """
                    CREATE TABLE IF NOT EXISTS tapdb_duration_checkpoints (
                        checkpointId TEXT NOT NULL PRIMARY KEY,
                        runtimeId TEXT NOT NULL,
                        miniAppId TEXT NOT NULL,
                        region TEXT NOT NULL,
                        engineType TEXT NOT NULL,
                        sessionUuid TEXT NOT NULL,
                        sdkVersion TEXT NOT NULL,
                        hostVersion TEXT NOT NULL,
                        deviceId TEXT NOT NULL,
                        installUuid TEXT NOT NULL,
                        eventIndex INTEGER NOT NULL,
                        durationMillis INTEGER NOT NULL,
                        userId TEXT NOT NULL,
                        updatedAt INTEGER NOT NULL
                    )
                    """.trimIndent()
                )
            }
        }
        /**
         * The tap_db_event table's migration (another schema than TapDBDatabase's, which does not
         * use it). Both columns are nullable TEXT, so existing rows get NULL.
         */
        val EVENT_MIGRATION_1_2 = object : Migration(1, 2) {
            // Adds two nullable TEXT columns, so existing rows get NULL in both.
            override fun migrate(db: SupportSQLiteDatabase) {
                db.execSQL("ALTER TABLE `tap_db_event` ADD COLUMN `user_id` TEXT")
                db.execSQL("ALTER TABLE `tap_db_event` ADD COLUMN `tap_open_id` TEXT")
            }
        }
        /**
         * Named intervals with the same values as the delays in onCreate and the retries: 3 s
         * tick, 15 s send, 30 s checkpoint, 5 s before the first recovery and 3 s lifecycle retry.
         */
        const val TICK_INTERVAL_MILLIS = 3_000L
        const val SEND_INTERVAL_MILLIS = 15_000L
        const val CHECKPOINT_INTERVAL_MILLIS = 30_000L
        const val REATTACH_GRACE_MILLIS = 5_000L
        const val LIFECYCLE_RETRY_INTERVAL_MILLIS = 3_000L
        private const val DatabaseName = "tapdb-miniapp.db"
        private const val PreferencesName = "tapdb-miniapp-identifiers"
        private const val LegacyPayloadMigrationKey = "legacy_payload_migration"
        private const val InstallUuidEventMigrationKey = "install_uuid_event_migration"
        private const val MainServiceLogTag = "TapDBMainService"
        /**
         * Delay before a queued foreground, background, stop or identity retry runs.
         */
        private const val RETRY_DELAY_MS = 3_000L
    }
}
