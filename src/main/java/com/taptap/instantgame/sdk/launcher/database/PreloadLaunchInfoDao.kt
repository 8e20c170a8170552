/*
 * Reads and writes tap_mini_app_preload_launch_info rows. All four fields are lateinit and set
 * from outside, so any call before they are set throws UninitializedPropertyAccessException.
 * insert goes through dao's insert on a write connection in a transaction. The loaders share query
 * on a read-only connection, and read maps each row by column name.
 */
package com.taptap.instantgame.sdk.launcher.database

import androidx.room.RoomDatabase
import androidx.room.util.getColumnIndexOrThrow
import androidx.room.util.performSuspending
import androidx.sqlite.SQLiteStatement
import com.taptap.game.launcher.database.Converters
import com.taptap.game.launcher.database.PreloadLaunchDbInfo
import unnamed.DeleteStatementBinder
import unnamed.MiniAppDao

/**
 * tap_mini_app_preload_launch_info: the launch data fetched ahead for each mini app. Whether a
 * row may still be used is PreloadLaunchDbInfo.isNotExpired's call, not this DAO's.
 * TapMiniAppDatabase_Impl sets the fields, converter first.
 */
class PreloadLaunchInfoDao {
    /**
     * read uses this converter to turn the stored resource text back into an object.
     */
    lateinit var bridge: Converters
    lateinit var database: RoomDatabase
    lateinit var dao: MiniAppDao
    lateinit var binder: DeleteStatementBinder

    suspend fun insert(info: PreloadLaunchDbInfo) {
        performSuspending(database, false, true) { dao.insert(it, info) }
    }

    /**
     * Null when no row matches; when several match, the first one the query returns.
     */
    suspend fun loadByAppId(appId: String): PreloadLaunchDbInfo? =
        query("SELECT * FROM tap_mini_app_preload_launch_info WHERE miniAppId = ?", appId).firstOrNull()

    suspend fun loadAllPreloadLaunches(): List<PreloadLaunchDbInfo> =
        query("SELECT * FROM tap_mini_app_preload_launch_info")

    /**
     * Removes every row of the app in one statement.
     */
    suspend fun deleteByMiniAppId(appId: String) {
        performSuspending(database, false, true) { connection ->
            connection.prepare("DELETE FROM tap_mini_app_preload_launch_info WHERE miniAppId = ?").use {
                it.bindText(1, appId)
                it.step()
            }
        }
    }

    /**
     * Only text arguments are taken here, since every bound value in this DAO is a miniAppId.
     */
    private suspend fun query(sql: String, vararg args: String): List<PreloadLaunchDbInfo> =
        performSuspending(database, true, false) { connection ->
            connection.prepare(sql).use { statement ->
                args.forEachIndexed { i, arg -> statement.bindText(i + 1, arg) }
                val rows = ArrayList<PreloadLaunchDbInfo>()
                while (statement.step()) rows.add(read(statement))
                rows
            }
        }

    private fun read(statement: SQLiteStatement): PreloadLaunchDbInfo {
        // Only resource is checked for NULL and reaches the converter as null; miniAppId and
        // timestamp are read as they are.
        val resource = getColumnIndexOrThrow(statement, "resource")
        return PreloadLaunchDbInfo(
            statement.getText(getColumnIndexOrThrow(statement, "miniAppId")),
            bridge.toPreloadLaunchResource(if (statement.isNull(resource)) null else statement.getText(resource)),
            statement.getLong(getColumnIndexOrThrow(statement, "timestamp")),
        )
    }
}
