/*
 * A hand-written Room DAO over mini_game_url_to_md5. Inserts go through one INSERT OR REPLACE
 * adapter inside a writable transaction. The lookup by url runs read-only and rebuilds the row by
 * column name.
 */
package com.taptap.game.launcher.engine.instant.offline.database

import androidx.room.EntityInsertAdapter
import androidx.room.RoomDatabase
import androidx.room.util.getColumnIndexOrThrow
import androidx.room.util.performSuspending
import androidx.sqlite.SQLiteStatement

/**
 * mini_game_url_to_md5 maps a resource's download url to the md5 of its file, so one file serves
 * every url that delivers the same content. A url seen again replaces its old md5.
 */
class UrlToMd5Dao(@JvmField val database: RoomDatabase) {

    @JvmField
    val insertAdapter: EntityInsertAdapter<ResourceDbInfo> = object : EntityInsertAdapter<ResourceDbInfo>() {
        override fun createQuery(): String =
            "INSERT OR REPLACE INTO `mini_game_url_to_md5` (`url`,`md5`,`sourceType`) VALUES (?,?,?)"

        override fun bind(statement: SQLiteStatement, entity: ResourceDbInfo) {
            statement.bindText(1, entity.url)
            statement.bindText(2, entity.md5)
            // The Int sourceType is stored through bindLong and read back with toInt().
            statement.bindLong(3, entity.sourceType.toLong())
        }
    }

    suspend fun insert(info: ResourceDbInfo) {
        performSuspending(database, false, true) { insertAdapter.insert(it, info) }
    }

    suspend fun insertAll(infos: List<ResourceDbInfo>) {
        // The whole list goes in one transaction. A duplicate url in the list ends with its last
        // md5.
        performSuspending(database, false, true) { insertAdapter.insert(it, infos) }
    }

    suspend fun getByUrl(url: String): ResourceDbInfo? = performSuspending(database, true, false) { connection ->
        connection.prepare("SELECT * FROM mini_game_url_to_md5 WHERE url = ?").use { statement ->
            statement.bindText(1, url)
            // return@use null leaves the use block, which still closes the statement, and makes
            // null the result when no url matches. Only the first matching row is read.
            if (!statement.step()) return@use null
            ResourceDbInfo(
                statement.getText(getColumnIndexOrThrow(statement, "url")),
                statement.getText(getColumnIndexOrThrow(statement, "md5")),
                statement.getLong(getColumnIndexOrThrow(statement, "sourceType")).toInt(),
            )
        }
    }
}
