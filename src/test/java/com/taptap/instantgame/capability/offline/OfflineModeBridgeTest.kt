package com.taptap.instantgame.capability.offline

import android.content.ComponentName
import android.content.Intent
import com.taptap.game.launcher.bean.FullPackagePreloadInfo
import com.taptap.game.launcher.engine.instant.offline.OfflineTrackOptions
import com.taptap.game.launcher.engine.instant.offline.database.LocalPathDbInfo
import com.taptap.game.launcher.engine.instant.offline.database.ResourceDbInfo
import com.taptap.game.launcher.process.MainProcessService
import com.taptap.instantgame.capability.GameBridge
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowLooper
import unnamed.FileHelper
import unnamed.MainProcessHolder
import unnamed.PackageDownloader
import unnamed.syncOfflineResources
import java.io.File
import kotlin.concurrent.thread

/**
 * A game with no network asks for a resource of its stored offline package: the launcher's record
 * in the main process names the local copy, which the game gets under its temp directory.
 */
@RunWith(RobolectricTestRunner::class)
class OfflineModeBridgeTest {
    private val app = RuntimeEnvironment.getApplication()
    private lateinit var bridge: GameBridge

    @Before
    fun setUp() {
        shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(Intent(app, MainProcessService::class.java),
            ComponentName(app, MainProcessService::class.java), Robolectric.setupService(MainProcessService::class.java).onBind(Intent()))
        MainProcessHolder.mainProcess = null
        bridge = GameBridge()
    }

    @After
    fun tearDown() {
        bridge.close()
        MainProcessHolder.mainProcess = null
    }

    @Test
    fun aStoredResourceIsServedFromItsLocalCopy() {
        val url = "https://cdn.invalid/mini1/bg a.png"
        val copy = File(app.filesDir, "offline/m1.png").apply { parentFile!!.mkdirs(); writeText("png-bytes") }
        // As a release package's preload records its resources: url to md5, md5 to the unpacked file.
        val preload = PackageDownloader(FullPackagePreloadInfo("mini1"), null, OfflineTrackOptions("tap_mini_app", "auto", "t1", "mini1"))
        preload.finished = true
        runBlocking {
            syncOfflineResources(app, "mini1", arrayListOf(ResourceDbInfo(url, "m1", 0)), preload, listOf(LocalPathDbInfo("m1", copy.path)), listOf("m1"))
        }
        val temp = File(app.cacheDir, "mini1-tmp")
        bridge.answers["getToolbar"] = object : FileHelper {
            override fun getDataDir() = ""
            override fun getTargetDir() = ""
            override fun getTempDir() = temp.path
            override fun resolvePath(path: String?) = null
        }
        val handle = bridge.create("OfflineModeManager")

        assertEquals("true", onGameThread { bridge.call(handle, "isOfflineRequest", "[{\"url\":\"$url\"}]").toString() })
        assertEquals("false", onGameThread { bridge.call(handle, "isOfflineRequest", "[{\"url\":\"https://cdn.invalid/other.png\"}]").toString() })
        // The game may name the resource percent-encoded; the stored record is found all the same.
        val served = onGameThread { bridge.call(handle, "resolveOfflinePath", "[{\"url\":\"https://cdn.invalid/mini1/bg%20a.png\"}]").toString() }
        val path = served.trim('"')
        assertEquals(temp.path, File(path).parent)
        assertEquals("png-bytes", File(path).readText())
    }

    /** The game's script thread makes the call; a bind to the main process completes on the main looper. */
    private fun onGameThread(call: () -> String): String {
        var result = ""
        val game = thread { result = call() }
        while (game.isAlive) {
            ShadowLooper.idleMainLooper()
            Thread.sleep(10)
        }
        return result
    }
}
