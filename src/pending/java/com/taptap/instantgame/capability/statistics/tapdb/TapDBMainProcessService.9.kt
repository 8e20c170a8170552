package com.taptap.instantgame.capability.statistics.tapdb

import android.app.Service
import android.util.Log
import androidx.room.migration.Migration
import androidx.sqlite.db.SupportSQLiteDatabase
import com.taptap.instantgame.capability.dependency.tapdb.ITapDBCallback
import com.taptap.instantgame.capability.statistics.tapdb.db.TapDBDatabase
import com.taptap.instantgame.capability.statistics.tapdb.db.TapDBDurationCheckpointEntity
import com.taptap.instantgame.capability.statistics.tapdb.db.TapDBRuntimeEntity
import java.util.UUID
import java.util.concurrent.CancellationException
import kotlinx.coroutines.CompletableDeferred
import kotlinx.coroutines.CompletableJob
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

private const val FLUSH_INTERVAL_MILLIS = 3_000L
private const val RUNTIME_CHECK_INTERVAL_MILLIS = 15_000L

class TapDBMainProcessService : Service() {

    /**
     * Written from an IO coroutine and read from other threads, so writes must be visible across
     * threads.
     */
    @Volatile
    private var database: TapDBDatabase? = null
    @Volatile
    private var storageAvailable: Boolean = false

    private val serviceJob: CompletableJob = SupervisorJob()
    private val scope: CoroutineScope = CoroutineScope(serviceJob + Dispatchers.IO)
    private val operationQueue: TapDBOperationQueue = TapDBOperationQueue()
    private val storageReady: CompletableDeferred<Unit> = CompletableDeferred()

    override fun onCreate() {
        super.onCreate()
        createStorage()
        // Storage setup runs first; queued operations are drained once it has finished or failed.
        scope.launch {
            try {
                openStorageWithCorruptionRecovery()
                migrateLegacyStorage()
                migrateInstallUuidEventField()
                // Set before storageReady completes, so anything resumed by storageReady sees
                // storage as available.
                storageAvailable = true
                storageReady.complete(Unit)
            } catch (cause: CancellationException) {
                throw cause
            } catch (error: Throwable) {
                storageReady.completeExceptionally(error)
                Log.e("TapDBMainService", "TapDB storage initialization failed", error)
            }
            // The queue is drained whether setup succeeded or failed, so queued operations are not
            // held forever.
            operationQueue.drain { operation -> operation() }
        }
        scope.launch {
            // The TTL inspection is enqueued only once, five seconds after creation.
            delay(5_000L)
            enqueueOperation { inspectRuntimeTTL() }
        }
        scope.launch {
            // Each periodic loop waits one interval before its first run. For example, checkpoints
            // are enqueued at 3 s, 6 s, 9 s after creation.
            delay(FLUSH_INTERVAL_MILLIS)
            while (true) {
                enqueueOperation { checkpointTimedRuntimes() }
                delay(FLUSH_INTERVAL_MILLIS)
            }
        }
        scope.launch {
            delay(30_000L)
            while (true) {
                enqueueOperation { checkNotActiveInstantGameEngine() }
                delay(30_000L)
            }
        }
        scope.launch {
            delay(RUNTIME_CHECK_INTERVAL_MILLIS)
            while (true) {
                enqueueOperation { resetOldClientDataProcess() }
                delay(RUNTIME_CHECK_INTERVAL_MILLIS)
            }
        }
    }

    override fun onDestroy() {
        // The queue is closed before the job is cancelled.
        operationQueue.close()
        serviceJob.cancel()
        // The database closes only after every child coroutine has finished, so no running
        // operation hits a closed database.
        serviceJob.invokeOnCompletion {
            if (database != null) {
                // A new scope is needed because the service scope is already cancelled here.
                CoroutineScope(SupervisorJob() + Dispatchers.IO).launch {
                    database?.close()
                }
            }
        }
        super.onDestroy()
    }

    companion object {
        /**
         * Both columns are nullable TEXT, so existing rows get NULL.
         */
        val MIGRATION_1_2 = object : Migration(1, 2) {
            override fun migrate(db: SupportSQLiteDatabase) {
                db.execSQL("ALTER TABLE `tap_db_event` ADD COLUMN `user_id` TEXT")
                db.execSQL("ALTER TABLE `tap_db_event` ADD COLUMN `tap_open_id` TEXT")
            }
        }
    }

    data class RuntimeState(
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
        fun toEntity(
            runtimeId: String,
            startTime: Long,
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
                foreground = foreground,
                active = true,
                userId = session.currentUserId(),
                startTime = startTime,
                tapOpenId = session.currentTapTapId(),
            )
        }

        fun toCheckpointEntity(
            runtimeId: String,
            startTime: Long,
            checkpointIndex: Long,
            elapsedMillis: Long,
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
                checkpointIndex = checkpointIndex,
                startTime = startTime,
                userId = requireNotNull(session.currentUserId()),
                elapsedMillis = elapsedMillis,
                tapOpenId = session.currentTapTapId(),
            )
        }
    }
}
