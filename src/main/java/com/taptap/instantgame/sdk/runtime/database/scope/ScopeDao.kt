/*
 * Records the game's scope answers. insertAll writes a list either on the caller's connection or
 * in its own transaction, and both overloads share one INSERT OR REPLACE adapter.
 * updateGrantStatus hands a StatusUpdateAction to a write transaction. allScopes and scopeInfo
 * read rows back by column name on a read-only connection.
 */
package com.taptap.instantgame.sdk.runtime.database.scope

import androidx.room.EntityInsertAdapter
import androidx.room.RoomDatabase
import androidx.room.util.getColumnIndexOrThrow
import androidx.room.util.performSuspending
import androidx.sqlite.SQLiteConnection
import androidx.sqlite.SQLiteStatement
import unnamed.StatusUpdateAction

/**
 * mini_app_scope keeps one row per scope name (each game has its own scope.db); a later grant or
 * refusal replaces the earlier one.
 */
class ScopeDao(@JvmField val database: RoomDatabase) {

    @JvmField
    val insertAdapter: EntityInsertAdapter<ScopeDbInfo> = object : EntityInsertAdapter<ScopeDbInfo>() {
        override fun createQuery(): String =
            "INSERT OR REPLACE INTO `mini_app_scope` (`scopeName`,`status`,`reason`) VALUES (?,?,?)"

        override fun bind(statement: SQLiteStatement, entity: ScopeDbInfo) {
            statement.bindText(1, entity.scopeName)
            statement.bindLong(2, entity.status.toLong())
            statement.bindText(3, entity.reason)
        }
    }

    /** Runs inside the caller's transaction on [connection]. */
    fun insertAll(connection: SQLiteConnection, rows: List<ScopeDbInfo>) {
        // Opens no transaction of its own. The adapter writes the rows one after another, so when
        // a scope name appears twice the later row replaces the earlier; an empty list writes
        // nothing.
        insertAdapter.insert(connection, rows)
    }

    suspend fun insertAll(rows: List<ScopeDbInfo>) {
        // Wraps the overload above in a write transaction, so the whole list commits together or,
        // if an insert throws, not at all.
        performSuspending(database, false, true) { insertAll(it, rows) }
    }

    suspend fun updateGrantStatus(status: Int, scopeName: String) {
        // The update runs in a write transaction, like the inserts.
        performSuspending(database, false, true, StatusUpdateAction(status, scopeName, 1))
    }

    /** Every scope the game has asked for (the permission settings page lists them). */
    suspend fun allScopes(): List<ScopeDbInfo> = performSuspending(database, true, false) { connection ->
        connection.prepare("SELECT * FROM mini_app_scope").use { statement ->
            val rows = ArrayList<ScopeDbInfo>()
            // Each row is read by column name; an empty table gives an empty list.
            while (statement.step()) {
                rows.add(
                    ScopeDbInfo(
                        statement.getText(getColumnIndexOrThrow(statement, "scopeName")),
                        statement.getLong(getColumnIndexOrThrow(statement, "status")).toInt(),
                        statement.getText(getColumnIndexOrThrow(statement, "reason")),
                    )
                )
            }
            rows
        }
    }

    /** Null when the scope was never asked for. */
    suspend fun scopeInfo(scopeName: String): ScopeDbInfo? = performSuspending(database, true, false) { connection ->
        connection.prepare("SELECT * FROM mini_app_scope WHERE scopeName = ?").use { statement ->
            statement.bindText(1, scopeName)
            // A first step that finds nothing means the scope was never stored; return@use still
            // closes the statement.
            if (!statement.step()) return@use null
            ScopeDbInfo(
                statement.getText(getColumnIndexOrThrow(statement, "scopeName")),
                statement.getLong(getColumnIndexOrThrow(statement, "status")).toInt(),
                statement.getText(getColumnIndexOrThrow(statement, "reason")),
            )
        }
    }
}
