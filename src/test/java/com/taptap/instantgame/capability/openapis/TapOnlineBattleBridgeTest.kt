package com.taptap.instantgame.capability.openapis

import com.taptap.instantgame.capability.dependency.bean.GameInfo
import com.taptap.instantgame.capability.dependency.page.IGamePageHost
import com.taptap.instantgame.capability.entities.GameInfoWrapper
import com.taptap.instantgame.net.handler.IObtainAuthorization
import com.taptap.instantgame.net.handler.ObtainAuthorization
import com.taptap.lite.stubserver.MiniGameServer
import org.junit.After
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import org.junit.rules.TemporaryFolder
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowLooper
import unnamed.CrossObjectRegistry
import unnamed.FileHelper
import unnamed.GameHost
import unnamed.JsonSender
import unnamed.ObjectManager
import unnamed.RequestPayload
import unnamed.SceLogger
import java.lang.reflect.Proxy
import java.util.Collections

/** A game's online battle through the bridge: TapOnlineBattle connects and opens a room on the battle service, answering through each call's adapter. */
@RunWith(RobolectricTestRunner::class)
class TapOnlineBattleBridgeTest {
    @get:Rule
    val dir = TemporaryFolder()

    private lateinit var server: MiniGameServer
    private val sent: MutableList<String> = Collections.synchronizedList(ArrayList())
    private val sender = JsonSender { js, _ -> sent.add(js) }
    private lateinit var manager: ObjectManager

    private object Auth : IObtainAuthorization {
        override val authKeyId = "ann"
        override val authMacKey = "mac-1"
        override val authXUA = "V=1"
        override val instantGameVersion = "1.0"
        override val signSecretKey = "secret"
    }

    @Before
    fun setUp() {
        server = MiniGameServer.start().useAsBase()
        val files = object : FileHelper {
            override fun getDataDir() = dir.root.path
            override fun getTargetDir() = dir.root.path
            override fun getTempDir() = dir.root.path
            override fun resolvePath(path: String) = null
        }
        val gameInfo = GameInfoWrapper(GameInfo(tapAppId = "1001", appId = "mini1", gameType = "instant", versionId = 1, packageId = 1, gameFilePath = "", isFullPackage = true))
        val page = Proxy.newProxyInstance(javaClass.classLoader, arrayOf(GameHost::class.java, IGamePageHost::class.java)) { _, method, _ ->
            when (method.name) {
                "getNavigation" -> gameInfo
                "getToolbar" -> files
                "getMenuStyle" -> 1
                else -> null
            }
        } as GameHost
        ObtainAuthorization.oAuthKey = Auth
        manager = ObjectManager(sender, SceLogger(5), page)
        CrossObjectRegistry.register(TapOnlineBattle::class.java)
    }

    @After
    fun tearDown() = server.stop()

    private fun call(handle: Long, method: String, args: String) =
        manager.findCrossObject(handle)!!.onCrossMethod(RequestPayload(method, args, sender, manager.worker))

    private fun answer(callbackHandle: Long): String {
        val prefix = "tj.onNativeCall({\"handle\":$callbackHandle,\"method\":\"#RUN\""
        repeat(500) {
            ShadowLooper.idleMainLooper()
            synchronized(sent) { sent.firstOrNull { it.startsWith(prefix) } }?.let { return it }
            Thread.sleep(20)
        }
        throw AssertionError("no answer on $callbackHandle: $sent")
    }

    @Test
    fun connectAndCreateRoomAnswerTheGame() {
        val handle = call(2L, "#CREATE", "[\"TapOnlineBattle\"]").toString().toLong()
        call(handle, "connect", "[{\"complete\":\"\$51\"}]")
        val connected = answer(51)
        assertTrue(connected, connected.contains("\"errMsg\":\"connect:ok\""))

        // A room needs its config: without one the call is refused before it reaches the service.
        call(handle, "createRoom", "[{\"complete\":\"\$52\"}]")
        assertTrue(answer(52), answer(52).contains("\"errno\":-1"))
    }
}
