package com.taptap.instantgame.capability.statistics.tapdb

import android.app.Service
import android.content.SharedPreferences
import android.os.IBinder
import android.provider.Settings
import android.util.Base64
import android.util.Log
import com.taptap.instantgame.capability.statistics.tapdb.db.TapDBQueueRepository
import java.security.SecureRandom
import java.util.UUID
import java.util.concurrent.CancellationException
import kotlinx.coroutines.CoroutineScope

internal class TapDBMainProcessService : Service() {
    private lateinit var repository: TapDBQueueRepository
    private lateinit var sender: TapDBBatchSender
    private val scope: CoroutineScope
    internal val runtimes: MutableMap<String, RuntimeState>
    private val owners: TapDBOwnerRegistry

    /**
     * Synchronized on the same monitor as the salt and install id, so concurrent callers cannot
     * create two values.
     */
    @Synchronized
    private fun persistentDeviceId(region: String): String {
        // A blank ANDROID_ID, or the one listed value, falls back to a random UUID.
        val identity = persistentId("device_id") {
            Settings.Secure.getString(contentResolver, Settings.Secure.ANDROID_ID)
                ?.takeIf { it.isNotBlank() && it != "9774d56d682e549c" }
                ?: UUID.randomUUID().toString()
        }
        // The same stored identity yields a different id per region, through the per-region salt.
        return TapDBDeviceId.scope(region, identity, persistentDeviceSalt(region))
    }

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
        // commit writes synchronously. A failed write throws, so a salt that was not stored is
        // never returned.
        check(
            getSharedPreferences("tapdb-miniapp-identifiers", MODE_PRIVATE)
                .edit()
                .putString(name, encoded)
                .commit()
        ) { "Failed to persist TapDB device salt" }
        salt
    }

    private fun persistentId(name: String, value: () -> String): String {
        val preferences = getSharedPreferences("tapdb-miniapp-identifiers", MODE_PRIVATE)
        return TapDBIdentifierPersistence.getOrCreate(
            existing = preferences.getString(name, null),
            create = value,
            writer = { created -> preferences.edit().putString(name, created).commit() },
        )
    }

    private fun persistentInstallUuid(): String = synchronized(this) {
        persistentId("install_uuid", { UUID.randomUUID().toString() })
    }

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
            promoted = promoted || (applied && promotion.remainder != null)
        }
        applySubsecondPlan(plan)
        // A second pass runs only when an applied whole-second promotion left a remainder.
        // Checkpoints are re-read so the sub-second plan sees those remainders.
        if (!promoted) return

        plan = TapDBDurationCheckpointPromoter.plan(
            repository.allDurationCheckpoints(),
            runtimes.keys,
        )
        applySubsecondPlan(plan)
    }

    internal suspend fun recoverInterruptedRuntimes() {
        for (entity in repository.allRuntimes()) {
            // Runtimes still held in memory are live and are not recovered.
            if (entity.runtimeId in runtimes) continue
            // A runtime that cannot be rebuilt is deleted and never reported.
            val state = entity.toRuntimeState() ?: run {
                Log.e(
                    "TapDBMainService",
                    "Dropping TapDB runtime with invalid region runtimeId=${entity.runtimeId}",
                )
                repository.deleteRuntime(entity.runtimeId)
                continue
            }
            // Only whole seconds go into the play_game event. If the session holds 12,345 ms and
            // 12 seconds are available, the event carries 12 and 345 ms are left over.
            val startedSeconds = state.session.availableDurationSeconds()
            val endedAt = System.currentTimeMillis()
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
                getDiagnostics().eventAssembled(entity.runtimeId, "recovery/play_game", it)
            }
            // This is the sub-second remainder. It is saved as a checkpoint only when positive and
            // a user id is known; otherwise it is dropped with the runtime.
            val remainingMillis = state.session.currentDurationMillis() -
                startedSeconds * 1_000L
            val checkpoint =
                if (remainingMillis > 0L && state.session.currentUserId() != null) {
                    state.toCheckpointEntity(
                        runtimeId = entity.runtimeId,
                        durationMillis = remainingMillis,
                        startEventIndex = state.session.currentEventIndex() + 1,
                        updatedAt = endedAt,
                    )
                } else {
                    null
                }
            runCatching {
                if (eventBody != null) {
                    // The event, the runtime deletion and any checkpoint go through one repository
                    // call.
                    repository.enqueueAndDeleteRuntime(
                        state.session.descriptor.region,
                        eventBody,
                        entity.runtimeId,
                        entity.miniAppId,
                        endedAt,
                        checkpoint,
                    )
                    getDiagnostics().eventEnqueued(
                        entity.runtimeId,
                        "recovery/play_game",
                        eventBody,
                    )
                    // The sender is triggered only after the enqueue succeeded.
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
                // Only a built event rolls back the session's event index. A failed
                // checkpoint-only write leaves it unchanged.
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
        // Checkpoint promotion runs even when some runtimes failed to recover.
        promoteDurationCheckpoints()
    }

    private fun registerOwner(runtimeId: String, binder: IBinder?) {
        // Without a binder no owner is registered.
        if (binder == null) return
        owners.register(runtimeId, binder) { generation ->
            enqueueOperation(
                operation = {
                    ownerRegistrationOperation(
                        runtimes = runtimes,
                        scope = scope,
                        callCheckpointHook = {
                            checkpointPausePersistenceHook = { _ -> }
                            checkpointPausePersistenceHookCallCount += 1
                        },
                        runtimeId = runtimeId,
                        expectedGeneration = generation,
                        onPaused = { pause, stoppedSuccessfully ->
                            if (pause) {
                                // When pausing failed, the sender is not triggered and the failure
                                // is recorded instead.
                                if (stoppedSuccessfully) {
                                    sender.trigger()
                                } else {
                                    getDiagnostics().senderTriggerFailed(
                                        "TapDBMainService:owner-paused",
                                    )
                                }
                            }
                        },
                        promoteDurationCheckpoints = ::promoteDurationCheckpoints,
                        removeRuntimeIfReleased = ::removeRuntimeIfReleased,
                    )
                },
            )
        }
    }

}
