package com.taptap.instantgame.capability.statistics

import android.content.ComponentName
import android.content.Intent
import android.os.Bundle
import android.webkit.WebView
import com.taptap.h5game.container.H5GameActivity
import com.taptap.h5game.container.web.GameWebViewInterface
import com.taptap.instantgame.capability.dependency.tapdb.TapDBProcessClient
import com.taptap.instantgame.capability.statistics.tapdb.TapDBMainProcessService
import com.taptap.instantgame.net.GameEngineNetKit
import com.taptap.instantgame.net.handler.IObtainAuthorization
import com.taptap.lite.stubserver.MiniGameServer
import com.taptap.lite.stubserver.TapDBServer
import org.junit.After
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowLooper
import unnamed.ControllerDelegates
import unnamed.LazyValueFactory
import unnamed.StartupTaskRunner2
import java.util.UUID

/**
 * A game's TapDB event, from the H5 container's page through the bridge to the main-process
 * service, which sends it to the collector under the player's identity once the game shows.
 */
@RunWith(RobolectricTestRunner::class)
class TapDBDataAnalysisBridgeTest {
    private val collector = TapDBServer.start().useAsBase()
    private val server = MiniGameServer.start().useAsBase()
    private val service = Robolectric.buildService(TapDBMainProcessService::class.java)

    private object Auth : IObtainAuthorization {
        override val authKeyId = "ann"
        override val authMacKey = "mac-1"
        override val authXUA = "V=1"
        override val instantGameVersion = "1.0"
        override val signSecretKey = "secret"
    }

    @After
    fun tearDown() {
        service.destroy()
        // The game process's one client keeps its binder to this service: the next test's process gets a new one.
        TapDBProcessClient::class.java.getDeclaredField("instance").apply { isAccessible = true }.set(null, null)
        server.stop()
        collector.stop()
    }

    @Test
    fun eventReachesTheCollectorUnderThePlayersIdentity() {
        val app = RuntimeEnvironment.getApplication()
        // The system's part: the game's bind reaches the main process's statistics service by its name.
        val bind = Intent().setClassName(app, TapDBMainProcessService::class.java.name)
        shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(bind, ComponentName(app, TapDBMainProcessService::class.java),
            service.create().get().onBind(bind))
        // The launch's one-time setup; the player is signed in to the mini-game server.
        StartupTaskRunner2(app, 3).invoke()
        LazyValueFactory(10).invoke()
        StartupTaskRunner2(app, 4).invoke()
        GameEngineNetKit.INSTANCE.init(Auth, false, 0, { false }, null, null)
        // The launcher starts the H5 game with the version the server's start answer named.
        val extras = Bundle().apply {
            putString("appId", "mini1")
            putString("session_id", "s1")
            putInt("versionId", 1)
            putString("h5_game_url", "http://127.0.0.1/index.html")
        }
        ControllerDelegates.h5.startH5Game(app, "mini1", extras)
        val game = Robolectric.buildActivity(H5GameActivity::class.java, shadowOf(app).nextStartedActivity).setup().get()
        val api = shadowOf(game.webView!!.view as WebView).getJavascriptInterface("H5GameAPI") as GameWebViewInterface
        val handle = api.onJsCall(2, "#CREATE", "[\"TapDBDataAnalysisBridge\"]").toInt()
        api.onJsCall(handle, "initialize", "[{}]")
        api.onJsCall(handle, "logEvent", "[{\"name\":\"level_up\",\"properties\":{\"level\":3}}]")
        // The page's frame probe sees the game draw (a WebView here runs no script): the game shows.
        game.handleFirstFrameRendered()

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
