package com.taptap.instantgame.capability.statistics

import android.content.Intent
import com.taptap.instantgame.capability.GameBridge
import com.taptap.instantgame.container.InstantGameActivity
import com.taptap.instantgame.container.task.InstantGameMainService
import org.junit.After
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowLog
import unnamed.InstantGameProcessManager

/** A game's performance report through the bridge: its memory and frame rate go to the host's APM, timed from the game's launch. */
@RunWith(RobolectricTestRunner::class)
class TapPerformanceBridgeTest {
    private lateinit var bridge: GameBridge

    @Before
    fun setUp() {
        bridge = GameBridge()
        // The container binds the main process's slot service.
        val app = RuntimeEnvironment.getApplication()
        val main = Intent(app, InstantGameMainService::class.java)
        shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(main, main.component,
            Robolectric.setupService(InstantGameMainService::class.java).onBind(main))
        // The instant container hosts the game: launch timings count only there.
        bridge.answers["getContext"] = Robolectric.buildActivity(InstantGameActivity::class.java,
            Intent().putExtra("appId", "mini1").putExtra("session_id", "s1")).setup().get()
    }

    @After
    fun tearDown() {
        bridge.close()
        // The container's process ends with the test: its slot is free for the next test's launch.
        InstantGameProcessManager.onProcessDestroyed(":instant_game")
    }

    @Test
    fun performanceReportCarriesTheGamesMemory() {
        val handle = bridge.create("TapPerformance")
        bridge.call(handle, "reportPerformanceImplement", "[{\"action\":\"launch.1001\",\"timestamp\":${System.currentTimeMillis()}}]")
        bridge.call(handle, "reportPerformanceImplement", "[{\"action\":\"performance\",\"memory\":256.5,\"fps\":58}]")

        val apm = ShadowLog.getLogsForTag("LiteCapability").map { it.msg }.lastOrNull { it.startsWith("minigame_performance:") }
        assertTrue("$apm", apm != null && apm.contains("\"memory\":256.5") && apm.contains("\"mini_game_id\":\"mini1\""))
    }
}
