package com.taptap.instantgame.capability.openapis

import com.taptap.instantgame.net.handler.IObtainAuthorization
import com.taptap.instantgame.net.handler.ObtainAuthorization
import com.taptap.instantgame.capability.GameBridge
import org.junit.After
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import org.junit.rules.TemporaryFolder
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import unnamed.FileHelper

/** A game's online battle through the bridge: TapOnlineBattle connects and opens a room on the battle service, answering through each call's adapter. */
@RunWith(RobolectricTestRunner::class)
class TapOnlineBattleBridgeTest {
    @get:Rule
    val dir = TemporaryFolder()

    private lateinit var bridge: GameBridge

    private object Auth : IObtainAuthorization {
        override val authKeyId = "ann"
        override val authMacKey = "mac-1"
        override val authXUA = "V=1"
        override val instantGameVersion = "1.0"
        override val signSecretKey = "secret"
    }

    @Before
    fun setUp() {
        bridge = GameBridge(server = true)
        val files = object : FileHelper {
            override fun getDataDir() = dir.root.path
            override fun getTargetDir() = dir.root.path
            override fun getTempDir() = dir.root.path
            override fun resolvePath(path: String) = null
        }
        bridge.answers["getToolbar"] = files
        bridge.answers["getMenuStyle"] = 1
        ObtainAuthorization.oAuthKey = Auth
        // The lite game binds the API's name to its own component; the capability itself is bound by hand.
        bridge.register(TapOnlineBattle::class.java)
    }

    @After
    fun tearDown() = bridge.close()

    private fun call(handle: Long, method: String, args: String) = bridge.call(handle, method, args)

    private fun answer(callbackHandle: Long) = bridge.answer(callbackHandle)

    @Test
    fun connectAndCreateRoomAnswerTheGame() {
        val handle = bridge.create("TapOnlineBattle")
        call(handle, "connect", "[{\"complete\":\"\$51\"}]")
        val connected = answer(51)
        assertTrue(connected, connected.contains("\"errMsg\":\"connect:ok\""))

        // A room needs its config: without one the call is refused before it reaches the service.
        call(handle, "createRoom", "[{\"complete\":\"\$52\"}]")
        assertTrue(answer(52), answer(52).contains("\"errno\":-1"))
    }
}
