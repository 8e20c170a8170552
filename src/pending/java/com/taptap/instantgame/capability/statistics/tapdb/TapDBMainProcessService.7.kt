package com.taptap.instantgame.capability.statistics.tapdb

import android.app.Service
import android.os.SystemClock
import android.util.Log
import com.taptap.instantgame.capability.dependency.tapdb.ITapDBCallback
import com.taptap.instantgame.capability.statistics.tapdb.db.TapDBQueueRepository
import java.util.UUID
import java.util.concurrent.CancellationException

class TapDBMainProcessService : Service() {

    private lateinit var repository: TapDBQueueRepository
    private val runtimes = linkedMapOf<String, RuntimeState>()
    private val requestedForegroundRuntimes = mutableSetOf<String>()
    private val pendingForegroundRetries = mutableSetOf<String>()
    private val pendingBackgroundRetries = mutableSetOf<String>()
    private val pendingStopRetries = TapDBLifecycleRetryRegistry()

    private suspend fun settleRuntime(
        runtimeId: String,
        state: RuntimeState,
        deleteRuntime: Boolean = false,
    ): Boolean {
        // Ending the foreground first lets the duration include the span that is still open.
        state.session.endForeground(SystemClock.elapsedRealtime())
        state.foreground = false
        val seconds = state.session.availableDurationSeconds()

        if (seconds > 0) {
            val now = System.currentTimeMillis()
            val event = TapDBEventFactory.playGame(
                session = state.session,
                deviceId = state.deviceId,
                installUuid = state.installUuid,
                playSeconds = seconds,
                timestampMillis = now,
                uuid = UUID.randomUUID().toString(),
            ) ?: return false
            val eventJson = event.toString()
            getDiagnostics().eventAssembled(runtimeId, "play_game", eventJson)
            // The sub-second remainder that was not reported is kept for later settlement.
            val carriedMillis = (state.session.currentDurationMillis() - seconds * 1_000L)
                .coerceAtLeast(0L)
            // The remainder is checkpointed only when a user is known, under the next event index.
            val checkpoint = if (carriedMillis > 0 && state.session.currentUserId() != null) {
                state.toCheckpointEntity(
                    runtimeId = runtimeId,
                    accumulatedMillis = carriedMillis,
                    eventIndex = state.session.currentEventIndex() + 1L,
                    updatedAtMillis = now,
                )
            } else {
                null
            }
            try {
                if (deleteRuntime) {
                    repository.enqueueAndDeleteRuntime(
                        region = state.session.descriptor.region,
                        json = eventJson,
                        runtimeId = runtimeId,
                        appId = state.session.descriptor.miniAppId,
                        timestampMillis = now,
                        checkpoint = checkpoint,
                    )
                } else {
                    repository.enqueueWithRuntime(
                        region = state.session.descriptor.region,
                        json = eventJson,
                        entity = state.toEntity(runtimeId, now, carriedMillis),
                    )
                }
            } catch (exception: CancellationException) {
                // Cancellation is rethrown so the coroutine stops instead of counting as a
                // persistence failure.
                throw exception
            } catch (throwable: Throwable) {
                // The event index is rolled back and the seconds are left unconsumed, so a later
                // settlement reports them again.
                state.session.rollbackLastEventIndex()
                Log.e("TapDBMainService", "TapDB duration settlement failed", throwable)
                return false
            }
            getDiagnostics().eventEnqueued(runtimeId, "play_game", eventJson)
            // Seconds are consumed only after the event is stored.
            state.session.consumeDurationSeconds(seconds)
            return true
        }

        // With no whole second to report, a removed runtime keeps only its sub-second remainder as
        // a checkpoint.
        if (deleteRuntime) {
            val carriedMillis = state.session.currentDurationMillis()
            val checkpoint = if (carriedMillis > 0 && state.session.currentUserId() != null) {
                state.toCheckpointEntity(
                    runtimeId = runtimeId,
                    accumulatedMillis = carriedMillis,
                    eventIndex = state.session.currentEventIndex() + 1L,
                    updatedAtMillis = System.currentTimeMillis(),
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

        // Nothing to report and the runtime stays, so only its state is saved.
        return try {
            repository.persistRuntime(state.toEntity(runtimeId, System.currentTimeMillis()))
            true
        } catch (exception: CancellationException) {
            throw exception
        } catch (_: Throwable) {
            false
        }
    }

    private suspend fun stopRuntime(runtimeId: String, callback: ITapDBCallback? = null) {
        // Clearing these first keeps a pending foreground retry from reviving a runtime that is
        // being stopped.
        requestedForegroundRuntimes.remove(runtimeId)
        pendingForegroundRetries.remove(runtimeId)
        var state = runtimes[runtimeId]
        if (state == null) {
            val persisted = repository.runtime(runtimeId)
            // A runtime absent from both memory and storage counts as already stopped.
            if (persisted == null) {
                result(callback, 0, "stop:ok")
                return
            }
            val restored = persisted.toRuntimeState()
            if (restored == null) {
                Log.e(
                    "TapDBMainService",
                    "Dropping TapDB runtime with invalid region runtimeId=$runtimeId",
                )
                // A stored runtime that cannot be restored is deleted rather than settled.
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
            restored.containerUserId = currentContainerUserId(restored.session.currentUserId())
            runtimes[runtimeId] = restored
            state = restored
        }
        // The container user is captured only on the first stop attempt, so retries keep the same
        // owner.
        if (!state.stopping) {
            state.containerUserId = currentContainerUserId(state.containerUserId)
            state.stopping = true
        }
        state.foreground = false
        updateForegroundState()
        val synchronized = synchronizeUser(
            runtimeId = runtimeId,
            state = state,
            callback = callback,
            keepOwner = false,
            notifyCallback = false,
        )
        // Settling waits for the user to be synchronized; on failure the duration is checkpointed
        // and the stop is retried.
        if (!synchronized) {
            checkpointAfterFailedForegroundExit(runtimeId, state)
            scheduleStopRetry(runtimeId)
            return
        }
        val settled = settleRuntime(runtimeId, state, deleteRuntime = true)
        if (!settled) {
            updateForegroundState()
            result(callback, 1004, "stop:fail persistence")
            scheduleStopRetry(runtimeId)
            return
        }
        // After a successful settlement every retry and owner record for this runtime is cleared.
        runtimes.remove(runtimeId)
        pendingBackgroundRetries.remove(runtimeId)
        pendingStopRetries.cancel(runtimeId)
        unregisterOwner(runtimeId)
        updateForegroundState()
        promoteDurationCheckpoints()
        result(callback, 0, "stop:ok")
    }
}
