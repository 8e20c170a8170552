package com.taptap.instantgame.capability.openapis

import com.taptap.instantgame.capability.GameBridge
import com.taptap.instantgame.capability.dependency.host.IHostUserInfo
import com.taptap.instantgame.capability.dependency.utils.HostUserInfoUtils
import org.junit.After
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import java.lang.reflect.Proxy

/** A game's login through the bridge: only a player signed in to the host gets a session code from the server; checkSession then holds. */
@RunWith(RobolectricTestRunner::class)
class WxLoginBridgeTest {
    private lateinit var bridge: GameBridge

    @Before
    fun setUp() {
        bridge = GameBridge(server = true)
    }

    @After
    fun tearDown() = bridge.close()

    private fun call(method: String, callbackHandle: Long): String {
        bridge.call(bridge.create("WxLogin"), method, "[{\"complete\":\"\$$callbackHandle\"}]")
        return bridge.answer(callbackHandle)
    }

    @Test
    fun loginNeedsTheHostSignInThenGetsASessionCode() {
        // The app's host is not signed in and signs no one in: the game gets no code.
        val refused = call("login", 71)
        assertFalse(refused, refused.contains("\"code\""))
        assertTrue(refused, refused.contains("login:fail"))

        HostUserInfoUtils.INSTANCE.init(Proxy.newProxyInstance(javaClass.classLoader, arrayOf(IHostUserInfo::class.java)) { _, method, _ ->
            if (method.name == "isLogin") true else null
        } as IHostUserInfo)
        val login = call("login", 72)
        assertTrue(login, login.contains("login:ok") && Regex("\"code\":\"[0-9a-f]{32}\"").containsMatchIn(login))
        assertTrue(call("checkSession", 73).contains("checkSession:ok"))
    }
}
