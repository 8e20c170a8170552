package com.taptap.instantgame.capability.openapis

import android.content.ComponentName
import android.content.Intent
import com.taptap.instantgame.capability.GameBridge
import com.taptap.lite.HostCalls
import com.taptap.lite.game.LiteMainProcessService
import com.taptap.lite.stubserver.LiteApiServer
import org.junit.After
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

/**
 * A game's login through the bridge: the game's host asks the main process (LiteMainProcessService,
 * over the link the container's start binds) for the home app's account; only a player signed in
 * at home gets a session code from the server, and checkSession then holds.
 */
@RunWith(RobolectricTestRunner::class)
class WxLoginBridgeTest {
    private val home = LiteApiServer.startTls().trustInThisJvm().useAsBase()
    private lateinit var calls: HostCalls
    private lateinit var bridge: GameBridge

    @After
    fun tearDown() {
        bridge.close()
        // The home app ends with the test: its signed-in bridge is not the next test's.
        calls.controller.pause().stop().destroy()
        home.stop()
    }

    private fun call(method: String, callbackHandle: Long): String {
        bridge.call(bridge.create("WxLogin"), method, "[{\"complete\":\"\$$callbackHandle\"}]")
        return bridge.answer(callbackHandle)
    }

    @Test
    fun loginNeedsTheHomeSignInThenGetsASessionCode() {
        calls = HostCalls.start()
        // The system's part: the game process's bind reaches the main process's service.
        val app = RuntimeEnvironment.getApplication()
        val main = ComponentName(app, LiteMainProcessService::class.java)
        shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(Intent().setComponent(main), main,
            Robolectric.setupService(LiteMainProcessService::class.java).onBind(Intent()))
        bridge = GameBridge(server = true)

        // No one is signed in at home: the game gets no code.
        val refused = call("login", 71)
        assertFalse(refused, refused.contains("\"code\""))
        assertTrue(refused, refused.contains("login:fail"))

        // The home app signs in with its own server; the game talks to the mini-game server.
        calls.signIn(home, "13900139002", 10)
        val login = call("login", 72)
        assertTrue(login, login.contains("login:ok") && Regex("\"code\":\"[0-9a-f]{32}\"").containsMatchIn(login))
        assertTrue(call("checkSession", 73).contains("checkSession:ok"))
    }
}
