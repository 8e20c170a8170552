/*
 * Defines a version 1 to 2 migration for the tapdb_runtime table. It adds a lifecycle_state column
 * defaulting to the active state and indexes that column with updated_at_ms. It then reads the
 * runtime rows whose background operation is the end-timing value and collects them as records.
 * Each record is passed to a planner, together with one shared marking time, and the result is
 * written as a row in the background-operation table.
 */
package com.taptap.instantgame.capability.statistics.tapdb

import android.app.Service
import androidx.core.database.getStringOrNull
import unnamed.DatabaseMigration

// What is left of this piece: its MIGRATION_1_2 is written for another schema than TapDBDatabase's
// (see TapDBMainProcessService.kt, which holds the rest of the piece and the migration that schema uses).
// Renamed for the tapdb_runtime table so that it does not declare the service class a second time.
abstract class TapDBMainProcessServiceRuntimeSchema : Service() {
  companion object {

    val MIGRATION_1_2 = DatabaseMigration(1, 2) { database ->
      database.execSQL(
        "ALTER TABLE tapdb_runtime ADD COLUMN lifecycle_state TEXT NOT NULL " +
          "DEFAULT '${TapDBRuntimeDatabaseContract.LIFECYCLE_ACTIVE}'"
      )
      database.execSQL(
        "CREATE INDEX IF NOT EXISTS index_tapdb_runtime_lifecycle_updated " +
          "ON ${TapDBRuntimeDatabaseContract.RUNTIME_TABLE}(lifecycle_state,updated_at_ms)"
      )
      // Taken once, so every operation row written by this run gets the same marking time.
      val markingTime = System.currentTimeMillis()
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
          // An unrecognized or null operation throws, which aborts the whole migration rather than
          // skipping the row.
          if (!TapDBRuntimeDatabaseContract.isKnownBackgroundOperation(operation)) {
            throw IllegalStateException("Unsupported TapDB background operation: $operation")
          }
          // A null runtime_id also throws, while a null next_event_at_ms is carried through as a
          // null event time.
          inProgress += TapDBInterruptedBackgroundRecord(
            runtimeId = requireNotNull(cursor.getStringOrNull(0)) {
              "Missing interrupted TapDB runtime"
            },
            operation = requireNotNull(operation),
            eventAtMs = cursor.nullableLong(2)
          )
        }
        // All rows are collected first, and inserts start only after the query loop has finished.
        inProgress.forEach { record ->
          val operationValues = TapDBInterruptedRuntimeMigrationPlanner.operationValues(
            record.operation,
            record.eventAtMs,
            markingTime
          )
          // CONFLICT_REPLACE overwrites any existing row that clashes on a unique key, so a
          // repeated key keeps only the last record written.
          database.insert(
            TapDBRuntimeDatabaseContract.BACKGROUND_OPERATION_TABLE,
            android.database.sqlite.SQLiteDatabase.CONFLICT_REPLACE,
            android.content.ContentValues().apply {
              put(TapDBRuntimeDatabaseContract.COLUMN_OPERATION_KEY, operationValues.operationKey)
              put(TapDBRuntimeDatabaseContract.COLUMN_TAPDB_RUNTIME_ID, record.runtimeId)
              put(TapDBRuntimeDatabaseContract.COLUMN_OPERATION_STATUS, operationValues.status)
              put(TapDBRuntimeDatabaseContract.COLUMN_CHECKPOINT_SCHEMA_VERSION, operationValues.schemaVersion)
              /**
               * When the planner gives no checkpoint, the column is left out of the insert
               * entirely.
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
