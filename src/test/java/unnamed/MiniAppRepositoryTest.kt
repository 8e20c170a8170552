package unnamed

import org.robolectric.RuntimeEnvironment
import android.content.Context
import com.taptap.game.launcher.database.FullPackageDBInfo
import com.taptap.game.launcher.database.TapMiniAppDbInfo
import java.io.File
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/** The installed mini-games list and delete through MiniAppRepository and the mini-app database service. */
@RunWith(RobolectricTestRunner::class)
class MiniAppRepositoryTest {

    private lateinit var context: Context

    @Before
    fun fresh() {
        TapMiniAppDatabaseHolder.database = null
        MiniAppRepository.currentJob = null
        context = RuntimeEnvironment.getApplication()
        // As the launcher SDK does before its first list: the repository reaches the service once it has the context.
        MiniAppRepository.appContext = context
    }

    private fun instant(id: String, version: Int, dir: File) =
        TapMiniAppDbInfo(id, version, "release", "1.$version", dir.path, "t-$id", "1.0", 1, "instant", null)

    @Test
    fun listsFindsInstalledAndDeletesGames() = runBlocking {
        val v1 = File(context.cacheDir, "g1/1").apply { mkdirs() }
        MiniAppRepository.saveMiniAppInfo(instant("g1", 1, v1))
        // Version 2's files are gone: the launcher must fall back to version 1 and forget version 2.
        MiniAppRepository.saveMiniAppInfo(instant("g1", 2, File(context.cacheDir, "g1/2")))
        MiniAppRepository.saveMiniAppInfo(instant("g2", 5, File(context.cacheDir, "g2/5").apply { mkdirs() }))
        // A record without a positive version is never written.
        MiniAppRepository.saveMiniAppInfo(instant("g3", 0, v1))

        val all = MiniAppRepository.listAllMiniApps()
        assertEquals(setOf("g1" to 1, "g1" to 2, "g2" to 5), all.map { it.miniAppId to it.versionId }.toSet())
        assertEquals(listOf("g1" to 2, "g2" to 5), MiniAppRepository.selectLatestReleaseApps(all).map { it.miniAppId to it.versionId })

        assertEquals(1, MiniAppRepository.findValidMiniApp("g1", "release")!!.versionId)
        assertEquals(listOf(1), MiniAppRepository.listMiniAppVersions("g1").map { it.versionId })

        MiniAppRepository.deleteMiniApp("g1")
        assertEquals(listOf("g2"), MiniAppRepository.listAllMiniApps().map { it.miniAppId })
        assertTrue(MiniAppRepository.listMiniAppsByGameId("g1").isEmpty())
    }

    @Test
    fun installedGamesCarryTheirOwnFullPackage() = runBlocking {
        // The offline tip and the full-package delete read which installed version has its full package.
        MiniAppRepository.saveMiniAppInfo(instant("g1", 1, File(context.cacheDir, "g1/1").apply { mkdirs() }))
        MiniAppRepository.saveMiniAppInfo(instant("g1", 2, File(context.cacheDir, "g1/2").apply { mkdirs() }))
        MiniAppRepository.saveMiniAppInfo(instant("g2", 3, File(context.cacheDir, "g2/gone")))
        MiniAppRepository.runOnDatabase { it.saveFullPackage(FullPackageDBInfo("g1", 2, "release", 1, true, hashMapOf("a" to "/x/a"))) }

        val installed = MiniAppRepository.listInstalledApps().associateBy { it.tapMiniApp.versionId }
        // A version whose files are gone is not installed.
        assertEquals(setOf(1, 2), installed.keys)
        assertEquals(true, installed[2]!!.findFullPackage()!!.isFullPackage)
        // Version 1 sees the mini app's full-package rows but none of them is its own.
        assertNull(installed[1]!!.findFullPackage())
    }
}
