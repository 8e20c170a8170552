package com.taptap.instantgame.capability.statistics.tapdb

import android.app.Service
import android.database.sqlite.SQLiteDatabaseCorruptException
import android.util.Log
import com.google.gson.JsonObject
import com.google.gson.JsonParser
import com.taptap.instantgame.capability.dependency.tapdb.ITapDBCallback
import com.taptap.instantgame.capability.statistics.tapdb.db.TapDBDatabase
import com.taptap.instantgame.capability.statistics.tapdb.db.TapDBQueueRepository
import java.util.UUID
import java.util.concurrent.CancellationException
import java.util.concurrent.ConcurrentHashMap

public class TapDBMainProcessService : Service() {
    @Volatile
    private lateinit var database: TapDBDatabase

    private lateinit var repository: TapDBQueueRepository
    private lateinit var sender: TapDBBatchSender
    /**
     * Keyed by contextId. logEvent and logPurchasedEvent send 1001 when no entry exists.
     */
    private val runtimes: MutableMap<String, RuntimeState> = ConcurrentHashMap()

    // Walks the cause chain looking for a corrupt-database failure.
    private fun isDatabaseCorruption(throwable: Throwable): Boolean =
        generateSequence(throwable) { it.cause }.any { it is SQLiteDatabaseCorruptException }

    private suspend fun logEvent(
        contextId: String,
        eventName: String?,
        propertiesJson: String?,
        callback: ITapDBCallback,
    ) {
        val runtime =
            runtimes[contextId] ?: return result(
                callback,
                1001,
                "TapDB context is not initialized",
            )
        // Returns when user synchronization fails. This method sends no result of its own in that
        // case.
        if (!synchronizeUser(contextId, runtime, callback)) {
            return
        }
        val properties = parseProperties(propertiesJson, callback)
        // Non-null properties, or a null or blank properties string, lead to building the event.
        // Otherwise parsing failed and parseProperties has already sent 1003, so this returns
        // without a second result.
        val event =
            if (properties != null || propertiesJson.isNullOrBlank()) {
                TapDBEventFactory.track(
                    session = runtime.session,
                    deviceId = runtime.deviceId,
                    installUuid = runtime.installUuid,
                    eventName = eventName,
                    properties = properties,
                    timestampMillis = System.currentTimeMillis(),
                    uuid = UUID.randomUUID().toString(),
                )
            } else {
                return
            }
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

    private suspend fun logPurchasedEvent(
        contextId: String,
        productId: String?,
        unitPrice: String?,
        amount: Double,
        iso: String?,
        method: String?,
        propertiesJson: String?,
        callback: ITapDBCallback,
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
        // Same rule as in logEvent: a failed parse has already reported 1003.
        val event =
            if (properties != null || propertiesJson.isNullOrBlank()) {
                TapDBEventFactory.purchased(
                    session = runtime.session,
                    deviceId = runtime.deviceId,
                    installUuid = runtime.installUuid,
                    productId = productId,
                    unitPrice = unitPrice,
                    amount = amount,
                    iso = iso,
                    method = method,
                    properties = properties,
                    timestampMillis = System.currentTimeMillis(),
                    uuid = UUID.randomUUID().toString(),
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

    private suspend fun migrateInstallUuidEventField() {
        val preferences = getSharedPreferences(PreferencesName, MODE_PRIVATE)
        // Runs once. The marker is written only after the queued rows are rewritten, so a failure
        // before the commit makes the strip run again on the next start.
        if (preferences.getInt(InstallUuidEventMigrationKey, 0) >= 1) {
            return
        }
        val strippedRows =
            repository.sanitizePendingPayloads { row ->
                TapDBLegacyPayloadSanitizer.removeInstallUuid(row.payload)
            }
        // commit() writes synchronously and returns false on failure. check then throws
        // IllegalStateException and the marker stays unset.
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

    private suspend fun migrateLegacyStorage() {
        val preferences = getSharedPreferences(PreferencesName, MODE_PRIVATE)
        // Marker value 2 means this migration has run. Any stored value below 2 runs it again over
        // the pending rows.
        if (preferences.getInt(LegacyPayloadMigrationKey, 0) >= 2) {
            return
        }
        val updatedRows =
            repository.migrateLegacyPayloads { row ->
                TapDBLegacyPayloadSanitizer.sanitize(
                    row.payload,
                ) { userId ->
                    normalizedContainerUserId(userId)
                }
            }
        // If the commit fails, check throws and the migration repeats on the next start.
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

    private fun normalizedContainerUserId(value: String?): String? {
        val normalized = TapDBEventValidator.normalizedUserId(value)
        // Logs only when a non-null identifier is rejected. A null input stays null without a
        // warning.
        if (value != null && normalized == null) {
            Log.w(MainServiceLogTag, "Ignoring invalid TapDB container user identifier")
        }
        return normalized
    }

    /**
     * Only a corruption anywhere in the cause chain deletes the database file, and every queued
     * event is lost with it. Any other failure is rethrown. The database is closed before the file
     * is deleted, and close errors are ignored so the deletion still runs.
     */
    private fun openStorageWithCorruptionRecovery() {
        try {
            database.openHelper.J()
        } catch (throwable: Throwable) {
            if (!isDatabaseCorruption(throwable)) {
                throw throwable
            }
            Log.e(
                MainServiceLogTag,
                "TapDB database is corrupt; clearing analytics queue",
                throwable,
            )
            runCatching { database.close() }
            applicationContext.deleteDatabase(DatabaseName)
            createStorage()
            database.openHelper.J()
        }
    }

    private fun parseProperties(
        propertiesJson: String?,
        callback: ITapDBCallback,
    ): JsonObject? {
        // A null or blank string means no properties, and no callback is sent.
        if (propertiesJson.isNullOrBlank()) return null
        return runCatching {
            val parsed = JsonParser.parseString(propertiesJson)
            // runCatching catches both parse errors and this require. Arrays and primitives
            // therefore get the same 1003 as malformed JSON.
            require(parsed is JsonObject)
            parsed.e()
        }.getOrElse {
            result(
                callback,
                1003,
                "TapDB properties must be an object",
            )
            null
        }
    }

    private suspend fun persistEvent(
        contextId: String,
        runtime: RuntimeState,
        event: JsonObject,
        callback: ITapDBCallback,
        successTag: String,
    ) {
        val nowMillis = System.currentTimeMillis()
        val payload = event.toString()
        diagnostics.eventAssembled(contextId, successTag, payload)
        // The cancellation branch comes first because CancellationException is also a Throwable
        // and would otherwise be reported as 1004.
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
                // The session's last event index is rolled back because this event never reached
                // the queue.
                runtime.session.rollbackLastEventIndex()
                Log.e(MainServiceLogTag, "TapDB event persistence failed", cause)
                result(callback, 1004, "$successTag:fail persistence")
                false
            }
        // On failure the callback already received 1004, so diagnostics and the sender are
        // skipped.
        if (!persisted) return
        diagnostics.eventEnqueued(contextId, successTag, payload)

        // Success means the event is stored locally. Sending happens after the callback and is not
        // awaited.
        result(callback, 0, "$successTag:ok")
        sender.trigger()
    }

    public companion object {
        private const val DatabaseName = "tapdb-miniapp.db"
        private const val PreferencesName = "tapdb-miniapp-identifiers"
        private const val LegacyPayloadMigrationKey = "legacy_payload_migration"
        private const val InstallUuidEventMigrationKey = "install_uuid_event_migration"
        private const val MainServiceLogTag = "TapDBMainService"
    }
}
