/*
 * Drives subpackage loading through GameBridge in one process: MainProcessService is bound via
 * Robolectric's shadow, and a stub server serves a published zip. The async test checks that the
 * archive unpacks under gameDir and that an unknown name answers fail. The two sync tests swap the
 * process-wide launcher bridge for one that gives no task, or a task whose start throws. They
 * expect "false" within five seconds and restore the real bridge in finally. setUp and tearDown
 * both clear MainProcessHolder, so each test binds the main process afresh.
 */
package com.taptap.instantgame.capability.subpackage

import android.content.ComponentName
import android.content.Intent
import android.net.Uri
import com.google.gson.JsonArray
import com.google.gson.JsonObject
import com.taptap.game.launcher.process.MainProcessService
import com.taptap.instantgame.capability.GameBridge
import com.taptap.instantgame.capability.dependency.bean.GameInfo
import com.taptap.instantgame.capability.dependency.bean.SubpackageReqInfo
import com.taptap.instantgame.capability.dependency.launcher.IPreloadDownTask
import com.taptap.instantgame.capability.dependency.launcher.PreDownloadListener
import com.taptap.instantgame.capability.launcher.ILauncherBridge
import com.taptap.instantgame.capability.launcher.LauncherBridgeProxy
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowLooper
import unnamed.GameLauncherBridge
import unnamed.MainProcessHolder
import java.io.ByteArrayOutputStream
import java.io.File
import java.math.BigInteger
import java.security.MessageDigest
import java.util.zip.ZipEntry
import java.util.zip.ZipOutputStream
import kotlin.concurrent.thread

/**
 * A game loads a subpackage: the launcher in the main process asks the mini-game server for it,
 * downloads and unpacks it beside the game's code, and the game hears the end.
 */
@RunWith(RobolectricTestRunner::class)
class LoadSubpackageBridgeTest {
    private val app = RuntimeEnvironment.getApplication()
    /**
     * mkdirs runs when the test instance is built, so the folder exists before its file URI is
     * handed to the bridge.
     */
    private val gameDir = File(app.filesDir, "mini1/game").apply { mkdirs() }
    private lateinit var bridge: GameBridge

    @Before
    fun setUp() {
        // Any bind to MainProcessService receives this service's binder, so the main-process side
        // runs here in the test process.
        shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(Intent(app, MainProcessService::class.java),
            ComponentName(app, MainProcessService::class.java), Robolectric.setupService(MainProcessService::class.java).onBind(Intent()))
        // A fresh game process: not bound to the main process yet.
        MainProcessHolder.mainProcess = null
        bridge = GameBridge(server = true, gameFilePath = Uri.fromFile(gameDir).toString())
    }

    @After
    fun tearDown() {
        bridge.close()
        MainProcessHolder.mainProcess = null
    }

    @Test
    fun theSubpackageIsFetchedAndUnpackedForTheGame() {
        val zip = ByteArrayOutputStream().also { out ->
            ZipOutputStream(out).use { it.putNextEntry(ZipEntry("main.js")); it.write("stage2()".toByteArray()) }
        }.toByteArray()
        val subpackage = JsonObject().apply {
            addProperty("url", bridge.server!!.putFile("stage2.zip", zip))
            // The lowercase hex MD5 of the zip, padded to 32 digits because BigInteger drops
            // leading zeros.
            addProperty("md5", "%032x".format(BigInteger(1, MessageDigest.getInstance("MD5").digest(zip))))
            addProperty("sizeBytes", zip.size)
        }
        val published = JsonArray().apply {
            // name is what loadSubpackage asks for, and root is the folder under gameDir, which is
            // why the check below reads stage2/main.js.
            add(JsonObject().apply { addProperty("name", "stage2"); addProperty("root", "stage2"); add("subpackage", subpackage) })
        }
        bridge.server!!.publish("mini1", JsonObject().apply { add("subpackages", published) })
        val handle = bridge.create("LoadSubpackageTask")

        // The "$41" in complete names callback handle 41, which answer(41) then reads.
        onGameThread { bridge.call(handle, "loadSubpackage", "[{\"name\":\"stage2\",\"complete\":\"\$41\"}]") }
        val loaded = bridge.answer(41)
        assertTrue(loaded, loaded.contains("loadSubPackage:ok"))
        assertEquals("stage2()", File(gameDir, "stage2/main.js").readText())

        // A subpackage the server does not know fails rather than leaving the game waiting.
        val other = bridge.create("LoadSubpackageTask")
        // stage9 is absent from the published list.
        onGameThread { bridge.call(other, "loadSubpackage", "[{\"name\":\"stage9\",\"complete\":\"\$43\"}]") }
        val failed = bridge.answer(43)
        assertTrue(failed, failed.contains("loadSubPackage:fail"))
    }

    @Test
    fun aSyncLoadWithNoLauncherTaskFailsRatherThanBlocking() {
        val handle = bridge.create("LoadSubpackageTask")
        // No launcher bridge yet: the launcher hands out no download task.
        LauncherBridgeProxy.INSTANCE.init(null)
        try {
            var result = ""
            // The daemon thread and join(5000) mean a blocked call leaves result empty, so the
            // assertion fails instead of hanging the run.
            val game = thread(isDaemon = true) { result = bridge.call(handle, "loadSubpackageSync", "[{\"name\":\"stage2\"}]").toString() }
            game.join(5000)
            assertEquals("false", result)
        } finally {
            // The proxy is shared by the whole process, so later tests would otherwise see the
            // null launcher.
            LauncherBridgeProxy.INSTANCE.init(GameLauncherBridge.instance)
        }
    }

    @Test
    fun aSyncLoadWhoseDownloadCannotStartFailsRatherThanBlocking() {
        val handle = bridge.create("LoadSubpackageTask")
        // The launcher hands out a download task that cannot start.
        LauncherBridgeProxy.INSTANCE.init(object : ILauncherBridge by GameLauncherBridge.instance {
            override fun createDownloadSubpackageTask(reqInfo: SubpackageReqInfo, gameInfo: GameInfo, path: String?) =
                object : IPreloadDownTask {
                    override fun addListener(listener: PreDownloadListener?) {}
                    override fun removeListener(listenerTag: String?) {}
                    override fun start() { throw IllegalStateException("download cannot start") }
                }
        })
        try {
            var result = ""
            val game = thread(isDaemon = true) { result = bridge.call(handle, "loadSubpackageSync", "[{\"name\":\"stage2\"}]").toString() }
            game.join(5000)
            assertEquals("false", result)
        } finally {
            LauncherBridgeProxy.INSTANCE.init(GameLauncherBridge.instance)
        }
    }

    /** The game's script thread makes the call; a bind to the main process completes on the main looper. */
    private fun onGameThread(call: () -> Any) {
        // The loop keeps idling the main looper while the call runs, because the bind to the main
        // process completes there; without it the game thread would wait with nothing to finish
        // the bind.
        val game = thread { call() }
        while (game.isAlive) {
            ShadowLooper.idleMainLooper()
            Thread.sleep(10)
        }
    }
}
