/*
 * Exercises TapMiniAppDatabase's DAOs on an in-memory Room database that each test builds fresh
 * and closes afterwards, so no rows carry over between tests. One test stores three packages of
 * one game, checks which row counts as newest for a channel, and shows that deleting a package
 * also removes its full-package row. The other test checks that a second server version for a game
 * replaces the first, and that a preload entry with no resource counts as expired.
 */
package com.taptap.instantgame.sdk.launcher.database

import androidx.room.Room
import com.taptap.game.launcher.database.FullPackageDBInfo
import com.taptap.game.launcher.database.PreloadLaunchDbInfo
import com.taptap.game.launcher.database.ServerVersionDBInfo
import com.taptap.game.launcher.database.TapMiniAppDbInfo
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

/** Installed mini-games in TapMiniAppDatabase: save, list, pick the newest, delete. */
@RunWith(RobolectricTestRunner::class)
class TapMiniAppDatabaseTest {
    private lateinit var db: TapMiniAppDatabase

    @Before
    fun open() {
        db = Room.inMemoryDatabaseBuilder(RuntimeEnvironment.getApplication(), TapMiniAppDatabase::class.java).build()
    }

    @After
    fun close() = db.close()

    /**
     * Rows for g1 on "release" differ only in version and package id; the version also sets the
     * name and path, so app(2, 3) gives "1.2" and "/games/g1/2".
     */
    private fun app(version: Int, packageId: Int) =
        TapMiniAppDbInfo("g1", version, "release", "1.$version", "/games/g1/$version", "t1", "1.0", packageId, "instant", null)

    @Test
    fun installedGamesListNewestAndDelete() = runBlocking {
        val dao = db.getMiniAppDao()
        dao.saveMiniAppInfo(app(1, 0))
        dao.saveMiniAppInfo(app(2, 3))
        // This row shares version 2 with the previous one, yet both stay (size 3). Among them
        // app(2, 3) is picked as newest, the one with the higher package id.
        dao.saveMiniAppInfo(app(2, 1))
        assertEquals(3, dao.loadAll().size)
        assertEquals(app(2, 3), dao.loadLatestMiniAppInfo("g1", "release"))
        // A channel with no rows gives null rather than throwing.
        assertNull(dao.loadLatestMiniAppInfo("g1", "develop"))

        // A package's full_package row goes with it (ON DELETE CASCADE).
        db.getLaunchInfoDao().insert(FullPackageDBInfo("g1", 2, "release", 3, true, hashMapOf("a.js" to "md5a")))
        assertEquals(hashMapOf("a.js" to "md5a"), db.getLaunchInfoDao().loadByAppId("g1").single().resourceMap)
        // Deleting by row value removes only the (2, 3) package, along with its full-package row.
        dao.deleteMiniAppInfo(app(2, 3))
        assertEquals(listOf(app(1, 0), app(2, 1)), dao.loadByAppId("g1").sortedBy { it.versionId })
        assertEquals(emptyList<FullPackageDBInfo>(), db.getLaunchInfoDao().loadByAppId("g1"))

        dao.deleteByMiniAppId("g1")
        assertEquals(emptyList<TapMiniAppDbInfo>(), dao.loadAll())
    }

    @Test
    fun serverVersionAndPreloadInfoReplaceAndExpire() = runBlocking {
        val versions = db.getServerVersionDao()
        versions.insert(ServerVersionDBInfo("g1", 4, 1))
        // The second insert for g1 replaces the first, so getByAppId returns version 5.
        versions.insert(ServerVersionDBInfo("g1", 5, 2))
        assertEquals(ServerVersionDBInfo("g1", 5, 2), versions.getByAppId("g1"))
        versions.deleteByAppId("g1")
        assertNull(versions.getByAppId("g1"))

        val preload = db.getPackageDao()
        preload.insert(PreloadLaunchDbInfo("g1", null, 7))
        val stored = preload.loadByAppId("g1")!!
        assertEquals(7, stored.timestamp)
        // Without a resource an entry counts as expired and is not used for a launch.
        assertFalse(stored.isNotExpired())
        preload.deleteByMiniAppId("g1")
        assertEquals(emptyList<PreloadLaunchDbInfo>(), preload.loadAllPreloadLaunches())
    }
}
