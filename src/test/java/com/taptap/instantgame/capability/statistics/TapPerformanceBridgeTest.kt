package com.taptap.instantgame.capability.statistics

import android.content.Intent
import com.taptap.instantgame.capability.GameBridge
import com.taptap.instantgame.container.InstantGameActivity
import com.taptap.lite.GameProcess
import com.taptap.lite.HostCalls
import com.taptap.lite.host.AppHost
import com.taptap.lite.stubserver.TelemetryServer
import org.json.JSONObject
import org.junit.After
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowLooper

/**
 * A game's performance report through the bridge: its memory and frame rate go over the
 * main-process link to the home app's analytics, which send them to the telemetry server.
 */
@RunWith(RobolectricTestRunner::class)
class TapPerformanceBridgeTest {
    private lateinit var bridge: GameBridge
    private val telemetry = TelemetryServer.start()
    private lateinit var home: HostCalls
    private lateinit var analytics: String

    @Before
    fun setUp() {
        // The home app runs, with the player's consent to analytics.
        System.setProperty(AppHost.ANALYTICS_BASE_SETTING, telemetry.baseUrl())
        home = HostCalls.start()
        home.call("lite.privacy", "{\"accepted\":true}", 1)
        analytics = JSONObject(home.call("lite.analytics", "{\"op\":\"context\",\"contextKey\":\"home\"}", 2)).getString("contextKey")
        // The game's process binds the main process's services (its link, slot and statistics services).
        GameProcess.bindMainServices()
        bridge = GameBridge()
        ShadowLooper.idleMainLooper()
        // The instant container hosts the game: launch timings count only there.
        bridge.answers["getContext"] = Robolectric.buildActivity(InstantGameActivity::class.java,
            Intent().putExtra("appId", "mini1").putExtra("session_id", "s1")).setup().get()
    }

    @After
    fun tearDown() {
        bridge.close()
        // The container's process ends with the test: its slot is free for the next test's launch.
        GameProcess.end(":instant_game")
        home.controller.pause().stop().destroy()
        System.clearProperty(AppHost.ANALYTICS_BASE_SETTING)
        telemetry.stop()
    }

    @Test
    fun performanceReportCarriesTheGamesMemory() {
        val handle = bridge.create("TapPerformance")
        bridge.call(handle, "reportPerformanceImplement", "[{\"action\":\"launch.1001\",\"timestamp\":${System.currentTimeMillis()}}]")
        bridge.call(handle, "reportPerformanceImplement", "[{\"action\":\"performance\",\"memory\":256.5,\"fps\":58}]")

        var sent = ""
        for (id in 3 until 40) {
            home.call("lite.analytics", "{\"op\":\"snapshot\",\"contextKey\":\"$analytics\"}", id.toLong())
            sent = telemetry.events().toString()
            if (sent.contains("minigame_performance")) break
            Thread.sleep(100)
        }
        assertTrue(sent, sent.contains("\"action\":\"minigame_performance\"") && sent.contains("\"memory\":256.5")
            && sent.contains("\"mini_game_id\":\"mini1\""))
    }
}
