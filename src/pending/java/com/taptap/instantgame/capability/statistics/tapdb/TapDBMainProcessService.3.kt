package com.taptap.instantgame.capability.statistics.tapdb

import android.app.Service
import android.os.IBinder
import android.os.SystemClock
import android.util.Log
import androidx.core.database.getStringOrNull
import com.taptap.instantgame.capability.dependency.tapdb.ITapDBCallback
import com.taptap.instantgame.capability.statistics.tapdb.db.TapDBQueueRepository
import java.util.UUID
import java.util.concurrent.CancellationException
import java.util.concurrent.ConcurrentHashMap
import unnamed.DatabaseMigration

/**
 * TapDB main-process service.
 */
class TapDBMainProcessService : Service() {
  private lateinit var repository: TapDBQueueRepository
  private val runtimes: MutableMap<String, RuntimeState> = ConcurrentHashMap()
  private val pendingStopRetries = TapDBLifecycleRetryRegistry()

  private suspend fun initializeRuntime(
    runtimeId: String,
    sdkSessionId: String,
    regionValue: String,
    channel: String,
    gameVersion: String,
    gameName: String,
    extra: String,
    binder: IBinder,
    callback: ITapDBCallback
  ) {
    // Input errors answer 1001 before anything is read or written. Storage failures answer 1004.
    if (runtimeId.isBlank() || sdkSessionId.isBlank()) {
      result(callback, 1001, "TapDB context is invalid")
      return
    }
    val region = TapDBRegion.fromWireValue(regionValue)
    if (region == null) {
      result(callback, 1001, "TapDB region is unavailable")
      return
    }
    // A blank channel is stored as "unknown".
    val tapdbChannel = channel.ifBlank { "unknown" }
    val descriptor = TapDBRuntimeDescriptor.fromRuntimeId(
      runtimeId,
      sdkSessionId,
      region,
      tapdbChannel,
      gameVersion,
      gameName,
      tapTapId = currentTapTapId()
    )
    if (descriptor == null) {
      result(callback, 1001, "TapDB launch session is invalid")
      return
    }

    // A runtime already live in this process is only re-attached. Any pending stop retry is
    // cancelled and the stopping flag cleared, so a quick stop and re-initialize keeps the
    // runtime. No device_login is emitted and nothing is written.
    runtimes[runtimeId]?.let { runtime ->
      pendingStopRetries.cancel(runtimeId)
      runtime.setStopping(false)
      registerOwner(runtimeId, binder)
      result(callback, 0, "initialize:ok")
      return
    }

    repository.runtime(runtimeId)?.let { entity ->
      val restored = entity.toRuntimeState()
      if (restored == null) {
        Log.e(TAG, "Dropping TapDB runtime with invalid region runtimeId=$runtimeId")
        repository.deleteRuntime(runtimeId)
      } else {
        val recoveryTime = System.currentTimeMillis()
        val recovery = try {
          TapDBInterruptedRuntimeRecoveryPlanner.plan(
            session = restored.session,
            deviceId = restored.deviceId,
            installUuid = restored.installUuid,
            timestampMs = recoveryTime,
            sceneCallId = UUID.randomUUID().toString()
          )
        } catch (throwable: Throwable) {
          Log.e(TAG, "TapDB interrupted duration recovery failed", throwable)
          result(callback, 1004, "TapDB persistence failed")
          return
        }
        // The recovery event, the refreshed runtime row and any remainder checkpoint go through
        // one repository call. On failure, rollback undoes what plan() changed in the session, so
        // the in-memory session matches what is stored.
        try {
          repository.enqueueWithRuntimeAndCheckpoint(
            restored.session.descriptor.region,
            recovery.event?.toString()?.let { listOf(it) }.orEmpty(),
            restored.toEntity(runtimeId, recoveryTime),
            recovery.remainder?.let { toEntity(it, runtimeId, restored) }
          )
        } catch (throwable: CancellationException) {
          throw throwable
        } catch (throwable: Throwable) {
          TapDBInterruptedRuntimeRecoveryPlanner.rollback(restored.session, recovery)
          Log.e(TAG, "TapDB interrupted duration persistence failed", throwable)
          result(
            callback,
            1004,
            "TapDB persistence failed"
          )
          return
        }
        // The stored user is cleared, so synchronizeUser starts from no user instead of the one
        // saved with the row.
        restored.containerUserId = null
        restored.session.updateUserId(null)
        // The runtime is published before synchronizeUser runs. If synchronizing fails, it stays
        // in the map, but no owner is registered.
        runtimes[runtimeId] = restored
        if (!synchronizeUser(runtimeId, restored, callback)) {
          return
        }
        registerOwner(runtimeId, binder)
        requestIdentity(runtimeId, restored)
        result(callback, 0, "initialize:ok")
        return
      }
    }

    val identifiers = runCatching {
      persistentDeviceId(sdkSessionId) to persistentInstallUuid()
    }.getOrElse { throwable ->
      Log.e(TAG, "TapDB identifier persistence failed", throwable)
      result(callback, 1004, "TapDB persistence failed")
      return
    }
    val state = RuntimeState(
      session = TapDBRuntimeSession(descriptor),
      deviceId = identifiers.first,
      installUuid = identifiers.second,
      containerUserId = null
    )
    // Fails initialization with 1001 when the new session does not require a device login.
    if (!state.session.takeDeviceLoginRequired()) {
      result(callback, 1001, "TapDB initialization failed")
      return
    }
    // One timestamp is shared by device_login, the user transition plan and the runtime row, so
    // they all record the same instant.
    val timestamp = System.currentTimeMillis()
    val loginItem = TapDBEventFactory.track(
      state.session,
      state.deviceId,
      state.installUuid,
      "device_login",
      address = null,
      timestampMs = timestamp,
      sceneCallId = UUID.randomUUID().toString()
    ) ?: run {
      result(callback, 1001, "TapDB initialization failed")
      return
    }
    val userTransition = try {
      TapDBUserTransitionPlanner.plan(
        session = state.session,
        deviceId = state.deviceId,
        installUuid = state.installUuid,
        requestedUserId = state.containerUserId,
        monotonicMs = SystemClock.elapsedRealtime(),
        timestampMs = timestamp,
        { UUID.randomUUID().toString() }
      )
    } catch (throwable: Throwable) {
      Log.e(TAG, "TapDB user initialization failed", throwable)
      result(callback, 1004, "TapDB persistence failed")
      return
    }
    // Returns false when a row for this runtimeId already exists. The device_login and user
    // transition events are then not kept, and the stored runtime is adopted below.
    val inserted = try {
      repository.initializeRuntime(
        state.toEntity(runtimeId, timestamp),
        buildList {
          val itemRaw = loginItem.toString()
          diagnostics.eventAssembled(
            sessionId = runtimeId,
            phase = "initialize/device_login",
            rawEvent = itemRaw
          )
          add(itemRaw)
          userTransition?.events.orEmpty().forEach { event ->
            val raw = event.toString()
            diagnostics.eventAssembled(
              sessionId = runtimeId,
              phase = "initialize/user_transition",
              rawEvent = raw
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
    if (inserted) {
      runtimes[runtimeId] = state
      requestIdentity(runtimeId, state)
      registerOwner(runtimeId, binder)
      result(callback, 0, "initialize:ok")
      return
    }

    // The insert did not take; adopt the runtime already stored under this id.
    val concurrentEntity = repository.runtime(runtimeId)
    // A stored row whose region no longer parses is deleted rather than adopted, and the caller
    // gets 1004.
    val concurrent = concurrentEntity?.toRuntimeState()
    if (concurrent == null) {
      if (concurrentEntity != null) {
        Log.e(TAG, "Dropping TapDB runtime with invalid region runtimeId=$runtimeId")
        repository.deleteRuntime(runtimeId)
      }
      result(callback, 1004, "TapDB persistence failed")
      return
    }
    concurrent.containerUserId = null
    runtimes[runtimeId] = concurrent
    if (!synchronizeUser(runtimeId, concurrent, callback)) {
      return
    }
    requestIdentity(runtimeId, concurrent)
    registerOwner(runtimeId, binder)
    result(callback, 0, "initialize:ok")
  }

  companion object {
    private const val TAG = "TapDBMainService"

    /**
     * Existing rows receive the active lifecycle state through the column default.
     */
    val MIGRATION_1_2 = DatabaseMigration(1, 2) { database ->
      database.execSQL(
        "ALTER TABLE tapdb_runtime ADD COLUMN lifecycle_state TEXT NOT NULL " +
          "DEFAULT '${TapDBRuntimeDatabaseContract.LIFECYCLE_ACTIVE}'"
      )
      database.execSQL(
        "CREATE INDEX IF NOT EXISTS index_tapdb_runtime_lifecycle_updated " +
          "ON ${TapDBRuntimeDatabaseContract.RUNTIME_TABLE}(lifecycle_state,updated_at_ms)"
      )
      // Every migrated record shares this one time value.
      val markingTime = System.currentTimeMillis()
      // Only rows whose background operation is END_TIMING are migrated. The limit of
      // Int.MAX_VALUE reads every matching row.
      database.query(
        "SELECT runtime_id, background_operation, next_event_at_ms " +
          "FROM ${TapDBRuntimeDatabaseContract.RUNTIME_TABLE} " +
          "WHERE background_operation=? ORDER BY runtime_id LIMIT ?",
        arrayOf(
          TapDBRuntimeDatabaseContract.BACKGROUND_END_TIMING,
          java.lang.Integer.toString(Int.MAX_VALUE)
        )
      ).use { cursor ->
        val inProgress = mutableListOf<TapDBInterruptedBackgroundRecord>()
        while (cursor.moveToNext()) {
          val operation = cursor.getStringOrNull(1)
          // An unknown operation throws and aborts the migration.
          if (!TapDBRuntimeDatabaseContract.isKnownBackgroundOperation(operation)) {
            throw IllegalStateException("Unsupported TapDB background operation: $operation")
          }
          inProgress += TapDBInterruptedBackgroundRecord(
            runtimeId = requireNotNull(cursor.getStringOrNull(0)) {
              "Missing interrupted TapDB runtime"
            },
            operation = requireNotNull(operation),
            eventAtMs = cursor.nullableLong(2)
          )
        }
        inProgress.forEach { record ->
          val operationValues = TapDBInterruptedRuntimeMigrationPlanner.operationValues(
            record.operation,
            record.eventAtMs,
            markingTime
          )
          // CONFLICT_REPLACE lets a repeated run overwrite the row with the same operation key
          // rather than fail.
          database.insert(
            TapDBRuntimeDatabaseContract.BACKGROUND_OPERATION_TABLE,
            android.database.sqlite.SQLiteDatabase.CONFLICT_REPLACE,
            android.content.ContentValues().apply {
              put(TapDBRuntimeDatabaseContract.COLUMN_OPERATION_KEY, operationValues.operationKey)
              put(TapDBRuntimeDatabaseContract.COLUMN_TAPDB_RUNTIME_ID, record.runtimeId)
              put(TapDBRuntimeDatabaseContract.COLUMN_OPERATION_STATUS, operationValues.status)
              put(TapDBRuntimeDatabaseContract.COLUMN_CHECKPOINT_SCHEMA_VERSION, operationValues.schemaVersion)
              /**
               * When there is no checkpoint, the column is left out of the insert.
               */
              operationValues.checkpoint?.let {
                put(TapDBRuntimeDatabaseContract.COLUMN_OPERATION_CHECKPOINT, it)
              }
              put(TapDBRuntimeDatabaseContract.COLUMN_CREATED_AT_MS, operationValues.createdAtMs)
              put(TapDBRuntimeDatabaseContract.COLUMN_UPDATED_AT_MS, operationValues.updatedAtMs)
            }
          )
        }
      }
    }
  }
}
