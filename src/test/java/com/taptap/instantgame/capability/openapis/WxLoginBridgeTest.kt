package com.taptap.instantgame.capability.openapis

import android.app.Activity
import com.taptap.instantgame.capability.GameEngineDependencyInit
import com.taptap.instantgame.capability.dependency.bean.GameInfo
import com.taptap.instantgame.capability.dependency.host.IHostUserInfo
import com.taptap.instantgame.capability.dependency.page.IGamePageHost
import com.taptap.instantgame.capability.dependency.utils.HostUserInfoUtils
import com.taptap.instantgame.capability.entities.GameInfoWrapper
import com.taptap.instantgame.net.GameEngineNetKit
import com.taptap.instantgame.net.handler.IObtainAuthorization
import com.taptap.lite.stubserver.MiniGameServer
import com.tencent.mmkv.MMKV
import com.tencent.mmkv.MMKVLogLevel
import org.junit.After
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowLooper
import unnamed.CrossObjectRegistry
import unnamed.GameHost
import unnamed.JsonSender
import unnamed.LiteCapabilityDependency
import unnamed.ObjectManager
import unnamed.RequestPayload
import unnamed.SceLogger
import java.io.File
import java.lang.reflect.Proxy
import java.util.Collections

/** A game's login through the bridge: only a player signed in to the host gets a session code from the server; checkSession then holds. */
@RunWith(RobolectricTestRunner::class)
class WxLoginBridgeTest {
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
        GameEngineNetKit.INSTANCE.init(Auth, false, 0, { false }, null, null)
        val activity = Robolectric.buildActivity(Activity::class.java).setup().get()
        MMKV.initialize(activity, File(activity.filesDir, "mmkv").path, MMKVLogLevel.LevelWarning)
        GameEngineDependencyInit.INSTANCE.init(LiteCapabilityDependency(activity))
        val gameInfo = GameInfoWrapper(GameInfo(tapAppId = "1001", appId = "mini1", gameType = "instant", versionId = 1, packageId = 1, gameFilePath = "", isFullPackage = true))
        val page = Proxy.newProxyInstance(javaClass.classLoader, arrayOf(GameHost::class.java, IGamePageHost::class.java)) { _, method, _ ->
            when (method.name) {
                "getActivity", "getContext" -> activity
                "getNavigation", "getAppInfo" -> gameInfo
                else -> null
            }
        } as GameHost
        manager = ObjectManager(sender, SceLogger(5), page)
        CrossObjectRegistry.register(WxLogin::class.java)
    }

    @After
    fun tearDown() = server.stop()

    private fun call(method: String, callbackHandle: Long): String {
        val handle = manager.findCrossObject(2L)!!.onCrossMethod(RequestPayload("#CREATE", "[\"WxLogin\"]", sender, manager.worker)).toString().toLong()
        manager.findCrossObject(handle)!!.onCrossMethod(RequestPayload(method, "[{\"complete\":\"\$$callbackHandle\"}]", sender, manager.worker))
        val prefix = "tj.onNativeCall({\"handle\":$callbackHandle,\"method\":\"#RUN\""
        repeat(250) {
            ShadowLooper.idleMainLooper()
            synchronized(sent) { sent.firstOrNull { it.startsWith(prefix) } }?.let { return it }
            Thread.sleep(20)
        }
        throw AssertionError("no answer on $callbackHandle: $sent")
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
