/*
 * Saves and reads a mini app's privacy row. insert writes in a transaction through an INSERT OR
 * REPLACE adapter. privacyInfo reads on a read-only connection and returns only the first matching
 * row. The three numeric fields are stored as SQLite integers and narrowed back to Int on read.
 */
package com.taptap.instantgame.sdk.runtime.database.privacy

import androidx.room.EntityInsertAdapter
import androidx.room.RoomDatabase
import androidx.room.util.getColumnIndexOrThrow
import androidx.room.util.performSuspending
import androidx.sqlite.SQLiteStatement

/**
 * mini_app_privacy keeps one row per mini app: a save replaces the game's earlier answer. The
 * status updates go through StatusUpdateAction on [database] itself.
 */
class PrivacyDao(@JvmField val database: RoomDatabase) {

    @JvmField
    val insertAdapter: EntityInsertAdapter<PrivacyDbInfo> = object : EntityInsertAdapter<PrivacyDbInfo>() {
        // REPLACE means a second save for the same key overwrites the first instead of failing.
        override fun createQuery(): String =
            "INSERT OR REPLACE INTO `mini_app_privacy` (`miniAppId`,`privacyId`,`wxPrivacyStatus`,`userStatus`,`jsonStr`) VALUES (?,?,?,?,?)"

        // Positions follow the column list. privacyId, wxPrivacyStatus and userStatus are widened
        // to long, and jsonStr is stored as text.
        override fun bind(statement: SQLiteStatement, entity: PrivacyDbInfo) {
            statement.bindText(1, entity.miniAppId)
            statement.bindLong(2, entity.privacyId.toLong())
            statement.bindLong(3, entity.wxPrivacyStatus.toLong())
            statement.bindLong(4, entity.userStatus.toLong())
            statement.bindText(5, entity.jsonStr)
        }
    }

    suspend fun insert(info: PrivacyDbInfo) {
        performSuspending(database, false, true) { insertAdapter.insert(it, info) }
    }

    /** Null when the game has no saved privacy answer. */
    suspend fun privacyInfo(miniAppId: String): PrivacyDbInfo? = performSuspending(database, true, false) { connection ->
        connection.prepare("SELECT * FROM mini_app_privacy WHERE miniAppId = ?").use { statement ->
            statement.bindText(1, miniAppId)
            // A first step that finds nothing means no saved answer; return@use still closes the
            // statement.
            if (!statement.step()) return@use null
            PrivacyDbInfo(
                statement.getText(getColumnIndexOrThrow(statement, "miniAppId")),
                statement.getLong(getColumnIndexOrThrow(statement, "privacyId")).toInt(),
                statement.getLong(getColumnIndexOrThrow(statement, "wxPrivacyStatus")).toInt(),
                statement.getLong(getColumnIndexOrThrow(statement, "userStatus")).toInt(),
                statement.getText(getColumnIndexOrThrow(statement, "jsonStr")),
            )
        }
    }
}
