package com.taptap.instantgame.capability.openapis

import android.app.Activity
import android.content.Context
import android.net.ConnectivityManager
import android.net.NetworkCapabilities
import com.taptap.instantgame.capability.dependency.bean.GameInfo
import com.taptap.instantgame.capability.dependency.page.IGamePageHost
import com.taptap.instantgame.capability.entities.GameInfoWrapper
import com.taptap.instantgame.net.GameEngineNetKit
import com.taptap.instantgame.net.handler.IObtainAuthorization
import com.taptap.lite.stubserver.MiniGameServer
import org.junit.After
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowNetworkCapabilities
import org.robolectric.shadows.ShadowLooper
import unnamed.CrossObjectRegistry
import unnamed.GameHost
import unnamed.JsonSender
import unnamed.ObjectManager
import unnamed.RequestPayload
import unnamed.SceLogger
import java.lang.reflect.Proxy
import java.util.Collections

/** A game's achievement calls through the bridge: TapAchievement unlocks on the server and tells the game's listener. */
@RunWith(RobolectricTestRunner::class)
class TapAchievementBridgeTest {
    private lateinit var server: MiniGameServer
    private val sent: MutableList<String> = Collections.synchronizedList(ArrayList())
    private val sender = JsonSender { js, _ -> sent.add(js) }
    private lateinit var manager: ObjectManager

    private object Auth : IObtainAuthorization {
        override val authKeyId = "kid-1"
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
        // The device is online: achievements go to the server only then.
        val connectivity = activity.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
        val online = ShadowNetworkCapabilities.newInstance()
        shadowOf(online).addCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET)
        shadowOf(connectivity).setNetworkCapabilities(connectivity.activeNetwork, online)
        val gameInfo = GameInfoWrapper(GameInfo(tapAppId = "1001", appId = "mini1", gameType = "instant", versionId = 1, packageId = 1, gameFilePath = "", isFullPackage = true))
        val page = Proxy.newProxyInstance(javaClass.classLoader, arrayOf(GameHost::class.java, IGamePageHost::class.java)) { _, method, _ ->
            when (method.name) {
                "getActivity", "getContext" -> activity
                "getNavigation" -> gameInfo
                else -> null
            }
        } as GameHost
        manager = ObjectManager(sender, SceLogger(5), page)
        CrossObjectRegistry.register(TapAchievement::class.java)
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
    fun unlockReachesTheGamesListener() {
        val handle = call(2L, "#CREATE", "[\"TapAchievement\"]").toString().toLong()
        call(handle, "registerListener", "[{\"onAchievementSuccess\":\"\$31\",\"onAchievementFailure\":\"\$32\"}]")
        call(handle, "unlockAchievement", "[{\"achievementId\":\"first-blood\"}]")

        val unlocked = answer(31)
        assertTrue(unlocked, unlocked.contains("\"achievementId\":\"first-blood\""))
    }
}
