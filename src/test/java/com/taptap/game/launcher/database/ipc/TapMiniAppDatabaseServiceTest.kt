package com.taptap.game.launcher.database.ipc

import android.content.Intent
import com.taptap.game.launcher.database.FullPackageDBInfo
import com.taptap.game.launcher.database.TapMiniAppDbInfo
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import unnamed.TapMiniAppDatabaseProxy
import unnamed.TapMiniAppWithFullPackage

/** A client binds the main-process mini-app database service, lists the installed games and deletes one. */
@RunWith(RobolectricTestRunner::class)
class TapMiniAppDatabaseServiceTest {

    private fun app(id: String, version: Int) =
        TapMiniAppDbInfo(id, version, "release", "1.$version", "/games/$id", "t-$id", "1.0", 1, "instant", null)

    @Test
    fun clientListsAndDeletesInstalledGames() {
        val service = Robolectric.buildService(TapMiniAppDatabaseService::class.java).create().get()
        // The proxy is the other process's side: every call goes through a parcel and a transaction code.
        val client = TapMiniAppDatabaseProxy().apply { remote = service.onBind(Intent()) }
        client.saveMiniApp(app("g1", 1))
        client.saveMiniApp(app("g1", 2))
        client.saveMiniApp(app("g2", 5))
        client.saveFullPackage(FullPackageDBInfo("g1", 2, "release", 1, true, hashMapOf("a.js" to "md5a")))

        val listed = client.allMiniApps.map { it as TapMiniAppWithFullPackage }
        assertEquals(listOf("g1" to 1, "g1" to 2, "g2" to 5), listed.map { it.tapMiniApp.miniAppId to it.tapMiniApp.versionId }.sortedBy { it.second })
        assertEquals(true, listed.single { it.tapMiniApp.versionId == 2 }.findFullPackage()!!.isFullPackage)
        assertEquals(2, client.getMiniApp("g1", null)!!.versionId)

        // Code 2 deletes the one package with this key; code 16 deletes every package of the game.
        client.updateMiniAppRecord(2, 1, "g1", "release")
        assertEquals(1, client.getMiniApp("g1", "release")!!.versionId)
        client.deleteMiniApp("g1")
        assertNull(client.getMiniApp("g1", "release"))
        assertEquals(listOf("g2"), client.allMiniApps.map { (it as TapMiniAppWithFullPackage).tapMiniApp.miniAppId })
        // An empty package name touches nothing.
        client.deleteMiniApp("")
        assertTrue(client.allMiniApps.isNotEmpty())
    }
}
