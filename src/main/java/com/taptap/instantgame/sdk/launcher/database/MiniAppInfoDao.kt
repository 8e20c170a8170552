/*
 * Stores and reads tap_mini_app rows over Room's suspending connection calls. Writes go through
 * the insert adapter or the delete binder in a transaction. Reads go through query, and read maps
 * each row by column name. The WithFullPackage loaders first load a tap_mini_app row and then load
 * its app's full_package rows through the same database's launchInfoDao. These are two separate
 * reads and need the database to be a TapMiniAppDatabase, or the cast throws.
 */
package com.taptap.instantgame.sdk.launcher.database

import androidx.room.EntityInsertAdapter
import androidx.room.RoomDatabase
import androidx.room.util.getColumnIndexOrThrow
import androidx.room.util.performSuspending
import androidx.sqlite.SQLiteStatement
import com.taptap.game.launcher.database.Converters
import com.taptap.game.launcher.database.TapMiniAppDbInfo
import unnamed.DeleteStatementBinder
import unnamed.TapMiniAppWithFullPackage

/**
 * tap_mini_app: one row per installed package, keyed by miniAppId, versionId, env and packageId.
 * Deleting a row drops its full_package rows too (ON DELETE CASCADE, foreign keys are on).
 */
class MiniAppInfoDao(@JvmField val database: RoomDatabase) {

    @JvmField
    val converter = Converters()

    @JvmField
    val insertAdapter: EntityInsertAdapter<TapMiniAppDbInfo> = object : EntityInsertAdapter<TapMiniAppDbInfo>() {
        // INSERT OR REPLACE: saving a package whose key already exists replaces that row instead
        // of failing.
        override fun createQuery(): String =
            "INSERT OR REPLACE INTO `tap_mini_app` (`miniAppId`,`versionId`,`env`,`versionName`,`dir`,`tapAppId`,`minRuntimeVersion`,`packageId`,`gameType`,`orientation`,`gameInfo`,`sceEngineType`) VALUES (?,?,?,?,?,?,?,?,?,?,?,?)"

        // Positions follow the column list above, from 1 for miniAppId to 12 for sceEngineType.
        // Only columns 10 to 12 go through bindTextOrNull and can be stored as NULL.
        override fun bind(statement: SQLiteStatement, entity: TapMiniAppDbInfo) {
            statement.bindText(1, entity.miniAppId)
            statement.bindLong(2, entity.versionId.toLong())
            statement.bindText(3, entity.env)
            statement.bindText(4, entity.versionName)
            statement.bindText(5, entity.dir)
            statement.bindText(6, entity.tapAppId)
            statement.bindText(7, entity.minRuntimeVersion)
            statement.bindLong(8, entity.packageId.toLong())
            statement.bindText(9, entity.gameType)
            bindTextOrNull(statement, 10, entity.orientation)
            // gameInfo is stored as the converter's text form, and read turns it back with
            // converter.toGameInfo.
            bindTextOrNull(statement, 11, converter.fromGameInfo(entity.gameInfo))
            bindTextOrNull(statement, 12, entity.sceEngineType)
        }
    }

    @JvmField
    val deleteAdapter = DeleteStatementBinder(1)

    /**
     * Saving the same four-column key again overwrites the earlier row.
     */
    suspend fun saveMiniAppInfo(info: TapMiniAppDbInfo) {
        performSuspending(database, false, true) { insertAdapter.insert(it, info) }
    }

    /** Deletes exactly this package (its four-column key). */
    suspend fun deleteMiniAppInfo(info: TapMiniAppDbInfo) {
        performSuspending(database, false, true) { deleteAdapter.handle(it, info) }
    }

    /** Every package of the mini app, in all envs and versions. */
    suspend fun loadByAppId(appId: String): List<TapMiniAppDbInfo> =
        query("select * from tap_mini_app where miniAppId = ?", appId)

    /**
     * Every stored package of every mini app, or an empty list.
     */
    suspend fun loadAll(): List<TapMiniAppDbInfo> = query("SELECT * FROM tap_mini_app")

    /** The mini app's release packages, every version. */
    suspend fun loadReleasesByAppId(appId: String): List<TapMiniAppDbInfo> =
        query("select * from tap_mini_app where miniAppId = ? and env = ?", appId, "release")

    /** The newest package of the mini app in env: highest versionId, then highest packageId. */
    suspend fun loadLatestMiniAppInfo(miniAppId: String, env: String): TapMiniAppDbInfo? = query(
        "select * from tap_mini_app where miniAppId = ? and env = ? order by versionId desc, packageId desc limit 1",
        miniAppId, env
    ).firstOrNull()

    /** Exactly this package (its four-column key), or null. */
    suspend fun loadMiniAppInfo(miniAppId: String, versionId: Int, env: String, packageId: Int): TapMiniAppDbInfo? = query(
        "select * from tap_mini_app where miniAppId = ? and versionId = ? and env = ? and packageId = ?",
        miniAppId, versionId, env, packageId
    ).firstOrNull()

    /**
     * Null when env holds no package of the app. Otherwise the result is the newest row plus all
     * full_package rows of that miniAppId.
     */
    suspend fun loadLatestMiniAppWithFullPackage(miniAppId: String, env: String): TapMiniAppWithFullPackage? =
        loadLatestMiniAppInfo(miniAppId, env)?.let { withFullPackages(it) }

    /**
     * Null unless this exact four-column key is stored.
     */
    suspend fun loadMiniAppWithFullPackage(miniAppId: String, versionId: Int, env: String, packageId: Int): TapMiniAppWithFullPackage? =
        loadMiniAppInfo(miniAppId, versionId, env, packageId)?.let { withFullPackages(it) }

    /**
     * Runs one extra full_package read for each stored package, after the whole list is loaded.
     */
    suspend fun allMiniAppsWithFullPackages(): List<TapMiniAppWithFullPackage> = loadAll().map { withFullPackages(it) }

    // The relation joins on miniAppId; TapMiniAppWithFullPackage.findFullPackage picks the row of
    // the package itself.
    private suspend fun withFullPackages(info: TapMiniAppDbInfo) =
        TapMiniAppWithFullPackage(info, (database as TapMiniAppDatabase).launchInfoDao.loadByAppId(info.miniAppId))

    /**
     * One statement drops every version and env of the app.
     */
    suspend fun deleteByMiniAppId(appId: String) {
        performSuspending(database, false, true) { connection ->
            connection.prepare("DELETE FROM tap_mini_app WHERE miniAppId = ?").use {
                it.bindText(1, appId)
                it.step()
            }
        }
    }

    /**
     * Int arguments bind as longs and all others are cast to String, at 1-based positions. For
     * loadReleasesByAppId, appId and release bind to positions 1 and 2.
     */
    private suspend fun query(sql: String, vararg args: Any): List<TapMiniAppDbInfo> =
        performSuspending(database, true, false) { connection ->
            connection.prepare(sql).use { statement ->
                args.forEachIndexed { i, arg -> if (arg is Int) statement.bindLong(i + 1, arg.toLong()) else statement.bindText(i + 1, arg as String) }
                val rows = ArrayList<TapMiniAppDbInfo>()
                // Each step moves to the next row, and false ends the loop. No match gives an
                // empty list, which the firstOrNull loaders turn into null.
                while (statement.step()) rows.add(read(statement))
                rows
            }
        }

    private fun read(statement: SQLiteStatement): TapMiniAppDbInfo {
        // text returns null for a NULL column. The callers that add !! turn a NULL in a required
        // column into a NullPointerException.
        fun text(name: String) = getColumnIndexOrThrow(statement, name).let { if (statement.isNull(it)) null else statement.getText(it) }
        // int reads the column as a long and narrows it to Int.
        fun int(name: String) = statement.getLong(getColumnIndexOrThrow(statement, name)).toInt()
        return TapMiniAppDbInfo(
            text("miniAppId")!!, int("versionId"), text("env")!!, text("versionName")!!, text("dir")!!,
            text("tapAppId")!!, text("minRuntimeVersion")!!, int("packageId"), text("gameType")!!,
            text("orientation"), converter.toGameInfo(text("gameInfo")), text("sceEngineType"),
        )
    }

    /**
     * Binds SQL NULL for a null value, because bindText takes only non-null text.
     */
    private fun bindTextOrNull(statement: SQLiteStatement, index: Int, value: String?) {
        if (value == null) statement.bindNull(index) else statement.bindText(index, value)
    }
}
