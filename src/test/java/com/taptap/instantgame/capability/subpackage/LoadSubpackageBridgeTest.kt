package com.taptap.instantgame.capability.subpackage

import android.content.ComponentName
import android.content.Intent
import com.taptap.game.launcher.process.MainProcessService
import com.taptap.instantgame.capability.GameBridge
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
import unnamed.MainProcessHolder
import unnamed.PreDownloadTaskStub
import unnamed.SubpackageTaskRegistry
import com.taptap.instantgame.capability.dependency.bean.SubpackageReqInfo
import kotlin.concurrent.thread

/** A game loads a subpackage: the launcher in the main process takes the download, and its end reaches the game. */
@RunWith(RobolectricTestRunner::class)
class LoadSubpackageBridgeTest {
    private lateinit var bridge: GameBridge

    @Before
    fun setUp() {
        val app = RuntimeEnvironment.getApplication()
        val service = Robolectric.setupService(MainProcessService::class.java)
        shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(
            Intent(app, MainProcessService::class.java), ComponentName(app, MainProcessService::class.java), service.onBind(Intent()))
        // A fresh game process: not bound to the main process yet.
        MainProcessHolder.mainProcess = null
        SubpackageTaskRegistry.tasks.clear()
        bridge = GameBridge()
    }

    @After
    fun tearDown() {
        bridge.close()
        MainProcessHolder.mainProcess = null
    }

    @Test
    fun theMainProcessTaskAnswersTheGame() {
        val handle = bridge.create("LoadSubpackageTask")
        // The game's script thread makes the call; the bind to the main process completes on the main looper.
        val game = thread { bridge.call(handle, "loadSubpackage", "[{\"name\":\"stage2\",\"complete\":\"\$41\"}]") }
        while (game.isAlive) {
            ShadowLooper.idleMainLooper()
            Thread.sleep(10)
        }
        val request = SubpackageTaskRegistry.tasks.keys.single() as SubpackageReqInfo
        assertEquals("mini1" to "stage2", request.gameId to request.subpackageName)

        (SubpackageTaskRegistry.tasks[request] as PreDownloadTaskStub).onSuccess()
        val answer = bridge.answer(41)
        assertTrue(answer, answer.contains("loadSubPackage:ok"))
    }
}
