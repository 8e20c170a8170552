package com.taptap.instantgame.capability.statistics.tapdb

import android.app.Service
import android.content.Intent
import android.os.IBinder
import android.os.SystemClock
import android.util.Log
import com.taptap.instantgame.capability.dependency.tapdb.ITapDBCallback
import com.taptap.instantgame.capability.statistics.tapdb.db.TapDBDurationCheckpointEntity
import com.taptap.instantgame.capability.statistics.tapdb.db.TapDBQueueRepository
import com.taptap.instantgame.capability.statistics.tapdb.db.TapDBRuntimeEntity
import java.util.UUID
import java.util.concurrent.CancellationException
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

class TapDBMainProcessService : Service() {
    @Volatile
    private var hasForegroundRuntime = false

    private lateinit var repository: TapDBQueueRepository

    private lateinit var sender: TapDBBatchSender

    internal val runtimes: MutableMap<String, RuntimeState> = mutableMapOf()

    private val owners = TapDBOwnerRegistry()

    private val binder = object : ITapDBMainProcessService.Stub() {
        override fun registerOwner(senderId: String, binder: IBinder) {
            owners.register(senderId, binder)
        }

        override fun unregisterOwner(senderId: String) {
            this@TapDBMainProcessService.unregisterOwner(senderId)
        }

        override fun openRuntime(
            senderId: String,
            descriptor: TapDBRuntimeDescriptor,
            request: TapDBIdentityRequest,
            callback: ITapDBCallback,
        ) {
            scope.launch {
                val now = SystemClock.elapsedRealtime()
                val conflicting = runtimes[senderId]
                // A different descriptor under the same senderId ends the old session first: its
                // duration is either sent now, deferred to a checkpoint, or dropped, before it is
                // abandoned.
                if (conflicting != null && !conflicting.session.matches(descriptor)) {
                    when (conflicting.session.close(now)) {
                        TapDBSessionCloseState.IMMEDIATE_DURATION ->
                            synchronizeUser(senderId, conflicting, null)
                        TapDBSessionCloseState.RETRY_LATER ->
                            scheduleDeferredCheckpoint(
                                senderId,
                                conflicting.session.descriptor.persistenceId,
                                now,
                            )
                        TapDBSessionCloseState.DISCARDED -> Unit
                    }
                    conflicting.session.abandon()
                    runtimes.remove(senderId)
                    // Recomputed because the removed runtime may have been the only foreground
                    // one.
                    updateForegroundState()
                }
                // After the conflicting runtime is removed above, this is non-null only when the
                // existing session matches the descriptor, so its queued device-login flag carries
                // over to the replacement.
                val replacingSession = runtimes[senderId]?.session
                val installUuid =
                    TapDBInstallUuidStore.read(this@TapDBMainProcessService, descriptor.miniAppId)
                val runtimeId = TapDBRuntimeDescriptor.runtimeId(
                    descriptor.region, descriptor.sessionUuid,
                )
                val queuedDeviceLogin = withContext(Dispatchers.IO) {
                    repository.beginRuntime(
                        descriptor.persistenceId,
                        descriptor.miniAppId,
                        descriptor.region.wireValue,
                        descriptor.engineType,
                        descriptor.sdkVersion,
                        descriptor.hostVersion,
                        descriptor.settlementUserId,
                        descriptor.taptapId,
                        runtimeId,
                        installUuid,
                        now,
                    ) ?: replacingSession?.isDeviceLoginQueued() ?: false
                }
                val session = TapDBRuntimeSession(
                    descriptor = descriptor,
                    initialEventIndex = 1,
                    initialAccumulatedMillis = 0,
                    deviceLoginQueued = queuedDeviceLogin,
                )
                try {
                    // Prime the in-memory settlement anchor from the durable
                    // checkpoint before any foreground resume.
                    session.restoreAccumulatedMillis(
                        repository.deferredDurationAccumulatedMillis(descriptor.persistenceId),
                    )
                } catch (cancellation: CancellationException) {
                    throw cancellation
                } catch (error: Throwable) {
                    session.abandon()
                    Log.e(
                        "TapDBMainService",
                        "TapDB runtime startup restore failed",
                        error,
                    )
                    result(callback, 1004, "TapDB persistence failed")
                    return@launch
                }
                requestIdentity(
                    senderId,
                    RuntimeState(
                        session = session,
                        deviceId = null,
                        installUuid = installUuid,
                        foreground = false,
                        containerUserId = descriptor.settlementUserId,
                        containerTapTapId = descriptor.taptapId,
                    ),
                    callback,
                )
            }
        }

        override fun updateForeground(senderId: String, foreground: Boolean) {
            scope.launch {
                val state = runtimes[senderId] ?: return@launch
                val timestamp = SystemClock.elapsedRealtime()
                state.foreground = foreground
                state.session.setForeground(foreground, timestamp)
                // Without an identity no transition can be planned, so only the foreground flag is
                // refreshed.
                if (!state.session.hasIdentity) {
                    updateForegroundState()
                    return@launch
                }
                val synchronized = synchronizeUser(senderId, state, null)
                // The checkpoint advances only after the transition was persisted, so a failed
                // write is retried from the old anchor.
                if (synchronized) {
                    state.session.checkpoint(timestamp)
                }
                updateForegroundState()
            }
        }

        override fun resyncCurrentUser() {
            scope.launch {
                // Do not perform user-transition aggregation here: bind-pool
                // callbacks must only wake the sender.
                triggerForegroundSend()
            }
        }

        override fun close(senderId: String, durationCloseReason: String) {
            scope.launch {
                // Removing first keeps tickForegroundRuntimes from syncing this runtime while it
                // is being closed.
                val state = runtimes.remove(senderId) ?: return@launch
                updateForegroundState()
                getDiagnostics().runtimeClose(
                    senderId,
                    durationCloseReason,
                    state.session.descriptor.persistenceId,
                    state.session.getSessionUuid(),
                    state.session.getOpenedAtEpochMillis(),
                )
                // The last sync leaves out the current login, and the flush sends queued events
                // before the session close works out the final duration.
                synchronizeUser(senderId, state, null, refreshIdentity = true, includeCurrentLogin = false)
                checkNotNull(sender) { "sender is not injected" }.flush()
                when (state.session.close(SystemClock.elapsedRealtime())) {
                    TapDBSessionCloseState.IMMEDIATE_DURATION ->
                        synchronizeUser(senderId, state, null)
                    TapDBSessionCloseState.RETRY_LATER ->
                        scheduleDeferredCheckpoint(
                            senderId,
                            state.session.descriptor.persistenceId,
                        )
                    TapDBSessionCloseState.DISCARDED -> Unit
                }
            }
        }

        override fun saveClientId(miniAppId: String, clientId: String, senderId: String) {
            scope.launch {
                val persistedId = scopedPersistedDeviceId(miniAppId, clientId)
                repository.saveDeviceId(miniAppId, persistedId)
                for (state in runtimes.values) {
                    // Only runtimes that still lack a device id take the saved one; ids already
                    // set are kept.
                    if (state.deviceId.isNullOrBlank()) {
                        state.deviceId = persistedId
                        // Device login is queued only when the scoped id differs from miniAppId.
                        if (persistedId != miniAppId) {
                            state.session.enableDeviceLogin()
                            repository.saveDeviceLoginQueuedForScoped(miniAppId)
                        }
                    }
                }
            }
        }

        override fun sendCallbackWithoutSenderId(
            miniAppId: String,
            region: String,
            region2: String,
            taptapId: String,
            engineType: String,
            qualityEvent: String,
        ) {
            // Quality events without a runtime senderId are intentionally dropped.
        }
    }

    /**
     * Plans and persists a user transition for the runtime. Returns false when
     * planning or persistence failed, true otherwise.
     */
    private suspend fun synchronizeUser(
        senderId: String,
        state: RuntimeState,
        callback: ITapDBCallback?,
        refreshIdentity: Boolean = true,
        includeCurrentLogin: Boolean = true,
    ): Boolean {
        if (refreshIdentity) {
            val tapTapId = currentTapTapId()
            // A changed TapTap id makes the cached container user id stale, so it is cleared and
            // identity is requested again.
            if (tapTapId != state.containerTapTapId) {
                state.containerUserId = null
                state.containerTapTapId = tapTapId
                requestIdentity(senderId, state)
            } else {
                state.containerUserId = currentContainerUserId(state.containerUserId)
            }
        }
        val nowMillis = System.currentTimeMillis()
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
        val payloads = transition.events.map { it.toString() }
        payloads.forEachIndexed { index, payload ->
            getDiagnostics().eventAssembled(senderId, "user_transition[$index]", payload)
        }
        val persisted = try {
            // Events, runtime row and remainder checkpoint are written in one call, so they are
            // stored together or the call throws.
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
        // Events are marked as enqueued and the sender is woken only after the write succeeded.
        persisted.onSuccess {
            for (payload in payloads) {
                getDiagnostics().eventEnqueued(senderId, "user_transition", payload)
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

    internal suspend fun tickForegroundRuntimes() {
        val now = SystemClock.elapsedRealtime()
        for ((senderId, state) in runtimes) {
            // Background runtimes are skipped, and a runtime is checkpointed only when its sync
            // succeeded.
            if (state.foreground && synchronizeUser(senderId, state, null)) {
                state.session.checkpoint(now)
            }
        }
    }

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
     * An unknown region falls back to CN and device login is always marked queued.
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
     * Returns null when the region is unknown or the runtime id cannot be parsed, and the restored
     * runtime always starts in the background.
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
     * Wakes the sender only while some runtime is in the foreground; otherwise the call does
     * nothing.
     */
    internal fun triggerForegroundSend() {
        if (hasForegroundRuntime) {
            sender.trigger()
        }
    }

    private fun unregisterOwner(senderId: String) {
        owners.unregister(senderId)
    }

    private fun updateForegroundState() {
        hasForegroundRuntime = runtimes.values.any { it.foreground }
    }

    override fun onBind(intent: Intent?): IBinder = binder
}
