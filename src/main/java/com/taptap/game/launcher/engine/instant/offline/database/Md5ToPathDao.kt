/*
 * A hand-written Room DAO over mini_game_md5_to_path. Writes go through one insert adapter using
 * INSERT OR REPLACE, so a row that clashes with a stored one on a unique key replaces it. Every
 * call runs through performSuspending: reads are read-only and outside a transaction, while writes
 * are writable and inside one.
 */
package com.taptap.game.launcher.engine.instant.offline.database

import androidx.room.EntityInsertAdapter
import androidx.room.RoomDatabase
import androidx.room.util.getColumnIndexOrThrow
import androidx.room.util.performSuspending
import androidx.sqlite.SQLiteStatement

/**
 * mini_game_md5_to_path says where the file of each md5 lies on disk; the offline task drops the
 * rows whose md5 the game no longer lists, together with their files.
 */
class Md5ToPathDao(@JvmField val database: RoomDatabase) {

    @JvmField
    val insertAdapter: EntityInsertAdapter<LocalPathDbInfo> = object : EntityInsertAdapter<LocalPathDbInfo>() {
        override fun createQuery(): String =
            "INSERT OR REPLACE INTO `mini_game_md5_to_path` (`md5`,`path`) VALUES (?,?)"

        override fun bind(statement: SQLiteStatement, entity: LocalPathDbInfo) {
            statement.bindText(1, entity.md5)
            statement.bindText(2, entity.path)
        }
    }

    /**
     * The single-row and list writes share the adapter. A list is written in one transaction, and
     * a later duplicate replaces an earlier one.
     */
    suspend fun insert(info: LocalPathDbInfo) {
        performSuspending(database, false, true) { insertAdapter.insert(it, info) }
    }

    suspend fun upsertAll(infos: List<LocalPathDbInfo>) {
        performSuspending(database, false, true) { insertAdapter.insert(it, infos) }
    }

    suspend fun getByMd5(md5: String): LocalPathDbInfo? = performSuspending(database, true, false) { connection ->
        connection.prepare("SELECT * FROM mini_game_md5_to_path WHERE md5 = ?").use { statement ->
            statement.bindText(1, md5)
            // Only the first matching row is read. No match gives null.
            if (statement.step()) read(statement) else null
        }
    }

    suspend fun getAll(): List<LocalPathDbInfo> = performSuspending(database, true, false) { connection ->
        connection.prepare("SELECT * FROM mini_game_md5_to_path").use { statement ->
            val rows = ArrayList<LocalPathDbInfo>()
            // Steps until the cursor is exhausted. An empty table gives an empty list.
            while (statement.step()) rows.add(read(statement))
            rows
        }
    }

    /** One statement per md5, all in one transaction. */
    suspend fun deleteByMd5s(md5s: List<String>) {
        performSuspending(database, false, true) { connection ->
            connection.prepare("DELETE FROM mini_game_md5_to_path WHERE md5 = ?").use { statement ->
                for (md5 in md5s) {
                    // The one prepared statement is reused for each md5. An md5 without a row
                    // deletes nothing, and an empty list runs no delete at all.
                    statement.bindText(1, md5)
                    statement.step()
                    // Reset after each step so the statement can be bound and run again for the
                    // next md5.
                    statement.reset()
                }
            }
        }
    }

    /**
     * Column indices are looked up by name because SELECT * fixes no order. A missing column
     * throws.
     */
    private fun read(statement: SQLiteStatement) = LocalPathDbInfo(
        statement.getText(getColumnIndexOrThrow(statement, "md5")),
        statement.getText(getColumnIndexOrThrow(statement, "path")),
    )
}
