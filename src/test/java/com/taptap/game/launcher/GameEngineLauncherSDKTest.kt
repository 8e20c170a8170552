/*
 * Checks the lite.storage host call against the mini-app repository. Installs are saved through
 * MiniAppRepository, then scan and delete actions are sent as JSON through HostCalls, and each
 * reply's game ids are read out. Before any save, the database holder is reset and the repository
 * is given the test context, so the listed data comes only from this test.
 */
package com.taptap.game.launcher

import com.taptap.game.launcher.database.TapMiniAppDbInfo
import com.taptap.lite.HostCalls
import java.io.File
import kotlinx.coroutines.runBlocking
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import unnamed.MiniAppRepository
import unnamed.TapMiniAppDatabaseHolder

/** The installed mini-games as the home app's storage page lists them (lite.storage), and a delete from it. */
@RunWith(RobolectricTestRunner::class)
class GameEngineLauncherSDKTest {

    @Test
    fun listsTheNewestOfEachGameAndDeletesOne() {
        TapMiniAppDatabaseHolder.database = null
        val calls = HostCalls.start()
        val context = calls.activity.applicationContext
        MiniAppRepository.appContext = context
        // Each install writes a package directory under cacheDir/<id>/<version> and a save file
        // under dataDir/instantGame/u1/<id>/store, then returns a record pointing at the package
        // directory.
        fun instant(id: String, version: Int): TapMiniAppDbInfo {
            // The game's package, and the data it keeps for its player
            val dir = File(context.cacheDir, "$id/$version").apply { mkdirs(); resolve("game.js").writeText("x") }
            File(context.dataDir, "instantGame/u1/$id/store").apply { mkdirs(); resolve("save").writeText("s$version") }
            return TapMiniAppDbInfo(id, version, "release", "1.$version", dir.path, "t-$id", "1.0", 1, "instant", null)
        }
        runBlocking {
            MiniAppRepository.saveMiniAppInfo(instant("g1", 1))
            MiniAppRepository.saveMiniAppInfo(instant("g1", 2))
            // g1 is saved at versions 1 and 2 and g2 at version 5, yet the scan lists g1 once: one
            // entry per game id.
            MiniAppRepository.saveMiniAppInfo(instant("g2", 5))
        }
        // Reads the id of each object in the reply's games array, keeping their order.
        fun games(reply: String) = JSONObject(reply).getJSONArray("games").let { a -> (0 until a.length()).map { a.getJSONObject(it).getString("id") } }
        assertEquals(listOf("g1", "g2"), games(calls.call("lite.storage", "{\"action\":\"scan\"}", 1)))

        val delete = "{\"action\":\"delete\",\"group\":\"miniGame\",\"automatic\":false,\"id\":"
        // The delete reply is the remaining list, and g1's player data directory is removed as
        // well.
        assertEquals(listOf("g2"), games(calls.call("lite.storage", "$delete\"g1\"}", 2)))
        assertFalse(File(context.dataDir, "instantGame/u1/g1/store").exists())
        // A delete names its game
        assertEquals("null 存储操作无效", calls.call("lite.storage", "$delete\" \"}", 3))
    }
}
