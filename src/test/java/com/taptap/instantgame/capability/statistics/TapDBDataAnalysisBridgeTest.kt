package com.taptap.instantgame.capability.statistics

import android.content.ComponentName
import android.content.Intent
import com.taptap.instantgame.capability.GameBridge
import com.taptap.instantgame.capability.dependency.tapdb.TapDBPageLifecycleListener
import com.taptap.instantgame.capability.dependency.tapdb.TapDBProcessClient
import com.taptap.instantgame.capability.statistics.tapdb.TapDBMainProcessService
import com.taptap.lite.stubserver.TapDBServer
import org.junit.After
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowLooper
import java.util.UUID

/** A game's TapDB event goes through the bridge to the main-process service, which sends it to the collector under the player's identity. */
@RunWith(RobolectricTestRunner::class)
class TapDBDataAnalysisBridgeTest {
    private lateinit var bridge: GameBridge
    private lateinit var collector: TapDBServer
    private val service = Robolectric.buildService(TapDBMainProcessService::class.java)

    @Before
    fun setUp() {
        collector = TapDBServer.start().useAsBase()
        bridge = GameBridge(server = true)
    }

    @After
    fun tearDown() {
        service.destroy()
        // The game process's one client keeps its binder to this service: the next test's process gets a new one.
        TapDBProcessClient::class.java.getDeclaredField("instance").apply { isAccessible = true }.set(null, null)
        bridge.close()
        collector.stop()
    }

    @Test
    fun eventReachesTheCollectorUnderThePlayersIdentity() {
        val app = bridge.activity.application
        // The system's part: the game process binds the main process's statistics service by its name.
        val bind = Intent().setClassName(app, TapDBMainProcessService::class.java.name)
        shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(bind, ComponentName(app, TapDBMainProcessService::class.java),
            service.create().get().onBind(bind))
        // The container's page listener: the runtime registers, the page resumes and the game starts.
        TapDBPageLifecycleListener(bridge.activity) { bridge.gameInfo }.apply { onCreate(null); onStart(); onResume(); onStartGameSuccess() }
        val handle = bridge.create("TapDBDataAnalysisBridge")

        bridge.call(handle, "initialize", "[{\"complete\":\"\$71\"}]")
        bridge.answer(71).let { assertTrue(it, it.contains("initialize:ok")) }
        bridge.call(handle, "logEvent", "[{\"name\":\"level_up\",\"properties\":{\"level\":3},\"complete\":\"\$72\"}]")
        bridge.answer(72).let { assertTrue(it, it.contains("logEvent:ok")) }

        // The player's id for this game is the openid the server's identity answer gave; the
        // sender sends while the game is in the foreground.
        val openid = UUID.nameUUIDFromBytes("ann|mini1".toByteArray()).toString().replace("-", "")
        var events = ""
        for (i in 0 until 1500) {
            ShadowLooper.idleMainLooper()
            Thread.sleep(20)
            events = collector.events().toString()
            if (events.contains("\"name\":\"level_up\"") && events.contains("\"user_id\":\"$openid\"")) return
        }
        throw AssertionError("batches: $events")
    }
}
