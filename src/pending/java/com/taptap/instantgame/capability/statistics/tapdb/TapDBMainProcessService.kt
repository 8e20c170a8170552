package com.taptap.instantgame.capability.statistics.tapdb

import android.app.Service
import android.os.SystemClock
import android.util.Log
import androidx.room.migration.Migration
import androidx.sqlite.db.SupportSQLiteDatabase
import com.taptap.instantgame.capability.statistics.tapdb.db.TapDBDatabase
import com.taptap.instantgame.capability.statistics.tapdb.db.TapDBQueueRepository
import java.util.UUID
import java.util.concurrent.CancellationException
import kotlinx.coroutines.CompletableDeferred
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob

class TapDBMainProcessService : Service() {
    @Volatile
    internal lateinit var database: TapDBDatabase
    @Volatile
    private var hasForegroundRuntime = false
    internal val runtimes: MutableMap<String, RuntimeState> = linkedMapOf()
    private lateinit var repository: TapDBQueueRepository
    private lateinit var sender: TapDBBatchSender
    @Volatile
    private var storageAvailable = false
    private val serviceJob = SupervisorJob()
    private val scope = CoroutineScope(serviceJob + Dispatchers.IO)
    private val operationQueue = TapDBOperationQueue()
    private val owners = TapDBOwnerRegistry()
    internal val requestedForegroundRuntimes: MutableSet<String> = linkedSetOf()
    internal val pendingForegroundRetries: MutableSet<String> = linkedSetOf()
    internal val pendingBackgroundRetries: MutableSet<String> = linkedSetOf()
    internal val pendingStopRetries = TapDBLifecycleRetryRegistry()
    private val storageReady = CompletableDeferred<Unit>()
    private val diagnostics by lazy {
        TapDBRndDiagnosticLogger.from(applicationContext)
    }

    private suspend fun checkpointAfterFailedForegroundExit(
        runtimeId: String,
        state: RuntimeState
    ) {
        // Ends foreground timing before persisting, so the checkpoint holds the duration up to
        // this moment even though user sync failed.
        state.session.endForeground(SystemClock.elapsedRealtime())
        state.isForeground = false
        updateForegroundState()
        // Persistence failure is only logged so the caller can still schedule its retry;
        // cancellation is rethrown so runCatching never swallows coroutine cancellation.
        runCatching {
            repository.persistRuntime(
                state.toEntity(runtimeId = runtimeId, persistedAt = System.currentTimeMillis())
            )
        }.onFailure { failure ->
            if (failure is CancellationException) throw failure
            Log.e(TAG, "TapDB failed foreground-exit checkpoint persistence failed", failure)
        }
    }

    internal suspend fun background(runtimeId: String) {
        // Dropping the foreground request and its pending retry first keeps a queued foreground
        // retry from undoing this background call.
        requestedForegroundRuntimes.remove(runtimeId)
        pendingForegroundRetries.remove(runtimeId)
        // An unknown runtime has nothing to settle and returns with no retry.
        val state = runtimes[runtimeId] ?: return
        state.isForeground = false
        updateForegroundState()
        // No retry is scheduled here; on failure the state is checkpointed and a background retry
        // is queued instead.
        if (!synchronizeUser(runtimeId, state, null, scheduleRetry = false)) {
            checkpointAfterFailedForegroundExit(runtimeId, state)
            scheduleBackgroundRetry(runtimeId)
            return
        }
        if (!settleRuntime(runtimeId, state)) {
            scheduleBackgroundRetry(runtimeId)
        }
        // Foreground state is recomputed again after settling.
        updateForegroundState()
    }

    private suspend fun applyCheckpointPromotion(
        promotion: TapDBCheckpointPromotion
    ): Boolean {
        val anchor = promotion.anchor
        // Returns false when promotion throws or yields no payload; cancellation is still
        // rethrown.
        val payload = runCatching {
            repository.promoteCheckpoints(
                sourceCheckpointIds = promotion.sourceCheckpointIds,
                miniAppId = anchor.miniAppId,
                runtimeId = anchor.runtimeId,
                region = promotion.region,
                anchorEventIndex = anchor.eventIndex,
                createdAt = anchor.updatedAt,
                remainder = promotion.remainder
            ) { eventIndex ->
                // Builds the promoted play_game payload for the assigned event index.
                val session = toRuntimeSession(
                    anchor.copy(
                        eventIndex = eventIndex
                    )
                )
                // The event index comes from the repository, so the anchor is copied with that
                // index rather than its stored one.
                TapDBEventFactory.playGame(
                    session = session,
                    deviceId = scopedPersistedDeviceId(anchor.miniAppId, anchor.deviceId),
                    installUuid = anchor.installUuid,
                    playGameSeconds = promotion.durationSeconds,
                    createdAtMillis = anchor.updatedAt,
                    UUID.randomUUID().toString()
                )?.toString()?.also { payload ->
                    diagnostics.eventAssembled(
                        runtimeId = anchor.runtimeId,
                        type = "checkpoint/play_game",
                        payload = payload
                    )
                }
            }
        }.getOrElse { failure ->
            if (failure is CancellationException) throw failure
            Log.e(TAG, "TapDB duration checkpoint promotion failed", failure)
            null
        } ?: return false
        diagnostics.eventEnqueued(
            runtimeId = anchor.runtimeId,
            type = "checkpoint/play_game",
            payload = payload
        )
        // The sender is triggered only after the promoted event has been enqueued.
        sender.trigger()
        return true
    }

    private suspend fun applySubsecondPlan(
        plan: TapDBCheckpointPromotionPlan
    ) {
        // Promotions run before compactions, and their results are ignored, so one failed
        // promotion does not stop the rest.
        plan.subsecondPromotions.forEach { promotion ->
            applyCheckpointPromotion(promotion)
        }
        // A failed compaction is logged and the loop continues with the next one.
        plan.subsecondCompactions.forEach { compaction ->
            runCatching {
                repository.compactCheckpoints(
                    sourceCheckpointIds = compaction.deleteCheckpointIds,
                    merged = compaction.merged
                )
            }.onFailure { failure ->
                if (failure is CancellationException) throw failure
                Log.e(TAG, "TapDB duration checkpoint compaction failed", failure)
            }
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
        val MIGRATION_1_2 = object : Migration(1, 2) {
            override fun migrate(db: SupportSQLiteDatabase) {
                // IF NOT EXISTS lets the migration run against a database that already has this
                // table without failing.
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
         * All intervals below are in milliseconds, for example 3_000L is three seconds and 30_000L
         * is thirty seconds.
         */
        const val TICK_INTERVAL_MILLIS = 3_000L
        const val SEND_INTERVAL_MILLIS = 15_000L
        const val CHECKPOINT_INTERVAL_MILLIS = 30_000L
        const val REATTACH_GRACE_MILLIS = 5_000L
        const val LIFECYCLE_RETRY_INTERVAL_MILLIS = 3_000L
    }
}
