/*
 * Keeps server_version rows. insert writes through an INSERT OR REPLACE adapter in a transaction,
 * so a row with a clashing key replaces the old one. getByAppId and loadAll read on a read-only
 * connection and map each row through read. deleteByAppId drops the app's rows in a write
 * transaction.
 */
package com.taptap.instantgame.sdk.launcher.database

import androidx.room.EntityInsertAdapter
import androidx.room.RoomDatabase
import androidx.room.util.getColumnIndexOrThrow
import androidx.room.util.performSuspending
import androidx.sqlite.SQLiteStatement
import com.taptap.game.launcher.database.ServerVersionDBInfo

/** server_version: the newest version the server named for each mini app, one row per app. */
class ServerVersionDao(@JvmField val database: RoomDatabase) {

    @JvmField
    val insertAdapter: EntityInsertAdapter<ServerVersionDBInfo> = object : EntityInsertAdapter<ServerVersionDBInfo>() {
        override fun createQuery(): String =
            "INSERT OR REPLACE INTO `server_version` (`miniAppId`,`versionId`,`packageId`) VALUES (?,?,?)"

        // Positions follow the column list: 1 is miniAppId, 2 is versionId and 3 is packageId.
        // Both numbers are widened to long.
        override fun bind(statement: SQLiteStatement, entity: ServerVersionDBInfo) {
            statement.bindText(1, entity.miniAppId)
            statement.bindLong(2, entity.versionId.toLong())
            statement.bindLong(3, entity.packageId.toLong())
        }
    }

    suspend fun insert(info: ServerVersionDBInfo) {
        performSuspending(database, false, true) { insertAdapter.insert(it, info) }
    }

    /**
     * Reads at most one row, and a first step that finds nothing means null.
     */
    suspend fun getByAppId(appId: String): ServerVersionDBInfo? = performSuspending(database, true, false) { connection ->
        connection.prepare("SELECT * FROM server_version WHERE miniAppId = ?").use { statement ->
            statement.bindText(1, appId)
            // return@use leaves only the use block, which still closes the statement before null
            // is returned.
            if (!statement.step()) return@use null
            read(statement)
        }
    }

    suspend fun loadAll(): List<ServerVersionDBInfo> = performSuspending(database, true, false) { connection ->
        connection.prepare("SELECT * FROM server_version").use { statement ->
            val rows = ArrayList<ServerVersionDBInfo>()
            while (statement.step()) rows.add(read(statement))
            rows
        }
    }

    /**
     * Columns are found by name for each row, so the column order of SELECT * does not matter; the
     * numbers are narrowed back to Int.
     */
    private fun read(statement: SQLiteStatement) = ServerVersionDBInfo(
        statement.getText(getColumnIndexOrThrow(statement, "miniAppId")),
        statement.getLong(getColumnIndexOrThrow(statement, "versionId")).toInt(),
        statement.getLong(getColumnIndexOrThrow(statement, "packageId")).toInt(),
    )

    /**
     * Removes the app's entry in one statement; an app with no row is left as it was.
     */
    suspend fun deleteByAppId(appId: String) {
        performSuspending(database, false, true) { connection ->
            connection.prepare("DELETE FROM server_version WHERE miniAppId = ?").use {
                it.bindText(1, appId)
                it.step()
            }
        }
    }
}
