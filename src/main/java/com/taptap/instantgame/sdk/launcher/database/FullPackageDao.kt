package com.taptap.instantgame.sdk.launcher.database

import androidx.room.RoomDatabase
import androidx.room.util.getColumnIndexOrThrow
import androidx.room.util.performSuspending
import com.taptap.game.launcher.database.Converters
import com.taptap.game.launcher.database.FullPackageDBInfo
import unnamed.MiniAppDao

/**
 * full_package: whether a package was stored whole, and its resource map. A row needs its
 * tap_mini_app row first (foreign key).
 */
class FullPackageDao(@JvmField val database: RoomDatabase) {

    @JvmField
    val converter = Converters()

    @JvmField
    val insertAdapter = MiniAppDao(converter, 0)

    suspend fun insert(info: FullPackageDBInfo) {
        performSuspending(database, false, true) { insertAdapter.insert(it, info) }
    }

    suspend fun loadByAppId(appId: String): List<FullPackageDBInfo> = performSuspending(database, true, false) { connection ->
        connection.prepare("SELECT * FROM full_package WHERE miniAppId = ?").use { statement ->
            statement.bindText(1, appId)
            val full = getColumnIndexOrThrow(statement, "isFullPackage")
            val map = getColumnIndexOrThrow(statement, "resourceMap")
            val rows = ArrayList<FullPackageDBInfo>()
            while (statement.step()) {
                rows.add(FullPackageDBInfo(
                    statement.getText(getColumnIndexOrThrow(statement, "miniAppId")),
                    statement.getLong(getColumnIndexOrThrow(statement, "versionId")).toInt(),
                    statement.getText(getColumnIndexOrThrow(statement, "env")),
                    statement.getLong(getColumnIndexOrThrow(statement, "packageId")).toInt(),
                    if (statement.isNull(full)) null else statement.getLong(full) != 0L,
                    converter.toStringMap(if (statement.isNull(map)) null else statement.getText(map)),
                ))
            }
            rows
        }
    }

    suspend fun deleteByAppId(appId: String) {
        performSuspending(database, false, true) { connection ->
            connection.prepare("DELETE FROM full_package WHERE miniAppId = ?").use {
                it.bindText(1, appId)
                it.step()
            }
        }
    }
}
