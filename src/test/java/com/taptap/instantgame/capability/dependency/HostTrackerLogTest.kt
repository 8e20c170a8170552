package com.taptap.instantgame.capability.dependency

import android.content.ComponentName
import android.content.Intent
import com.taptap.instantgame.capability.GameBridge
import com.taptap.instantgame.capability.dependency.loadingnavgame.GameInterLinkTracker
import com.taptap.lite.HostCalls
import com.taptap.lite.game.LiteMainProcessService
import com.taptap.lite.host.AppHost
import com.taptap.lite.stubserver.TelemetryServer
import org.json.JSONObject
import org.junit.After
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowLooper

/** A game's tracker event goes over the main-process link to the home app's analytics, which send it to the telemetry server. */
@RunWith(RobolectricTestRunner::class)
class HostTrackerLogTest {
    private val telemetry = TelemetryServer.start()
    private lateinit var bridge: GameBridge

    @After
    fun tearDown() {
        bridge.close()
        System.clearProperty(AppHost.ANALYTICS_BASE_SETTING)
        telemetry.stop()
    }

    @Test
    fun aGamesTrackerEventReachesTheTelemetryServer() {
        System.setProperty(AppHost.ANALYTICS_BASE_SETTING, telemetry.baseUrl())
        val calls = HostCalls.start()
        calls.call("lite.privacy", "{\"accepted\":true}", 1)
        val key = JSONObject(calls.call("lite.analytics", "{\"op\":\"context\",\"contextKey\":\"home\"}", 2)).getString("contextKey")
        val app = RuntimeEnvironment.getApplication()
        val main = ComponentName(app, LiteMainProcessService::class.java)
        shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(Intent().setComponent(main), main,
            Robolectric.setupService(LiteMainProcessService::class.java).onBind(Intent()))
        bridge = GameBridge()
        ShadowLooper.idleMainLooper()

        // The loading page's recommended game is tapped (its tracker sends through the host).
        GameInterLinkTracker(null, "loading").trackGameItemClick("g9")
        var sent = ""
        for (id in 3 until 40) {
            calls.call("lite.analytics", "{\"op\":\"snapshot\",\"contextKey\":\"$key\"}", id.toLong())
            sent = telemetry.events().toString()
            if (sent.contains("g9")) break
            Thread.sleep(100)
        }
        assertTrue(sent, sent.contains("\"object_id\":\"g9\""))
    }
}
