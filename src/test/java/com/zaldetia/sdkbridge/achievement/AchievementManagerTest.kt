package com.zaldetia.sdkbridge.achievement

import android.app.Activity
import android.content.Context
import android.net.ConnectivityManager
import android.net.NetworkCapabilities
import com.taptap.instantgame.capability.dependency.bean.GameInfo
import com.taptap.instantgame.capability.dependency.page.IGamePageHost
import com.taptap.instantgame.capability.entities.GameInfoWrapper
import com.taptap.instantgame.capability.openapis.TapAchievement
import com.taptap.instantgame.net.GameEngineNetKit
import com.taptap.instantgame.net.handler.IObtainAuthorization
import com.taptap.lite.stubserver.MiniGameServer
import com.zaldetia.sdkbridge.base.JavaObjectPool
import java.lang.reflect.Proxy
import java.util.Collections
import org.junit.After
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowLooper
import org.robolectric.shadows.ShadowNetworkCapabilities
import unnamed.CrossObjectRegistry
import unnamed.GameHost
import unnamed.JsonSender
import unnamed.NativeBridge2
import unnamed.ObjectManager
import unnamed.SceLogger

/** The engine unlocks an achievement through AchievementManager: TapAchievement unlocks it on the server and answers the listener's pooled success handle. */
@RunWith(RobolectricTestRunner::class)
class AchievementManagerTest {
    private lateinit var server: MiniGameServer
    private val sent: MutableList<String> = Collections.synchronizedList(ArrayList())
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
        val connectivity = activity.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
        val online = ShadowNetworkCapabilities.newInstance()
        shadowOf(online).addCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET)
        shadowOf(connectivity).setNetworkCapabilities(connectivity.activeNetwork, online)
        val gameInfo = GameInfoWrapper(GameInfo(tapAppId = "1001", appId = "sce1", gameType = "sce", versionId = 1, packageId = 1, gameFilePath = "", isFullPackage = true))
        val page = Proxy.newProxyInstance(javaClass.classLoader, arrayOf(GameHost::class.java, IGamePageHost::class.java)) { _, method, _ ->
            when (method.name) {
                "getActivity", "getContext" -> activity
                "getNavigation" -> gameInfo
                else -> null
            }
        } as GameHost
        manager = ObjectManager(JsonSender { js, _ -> sent.add(js) }, SceLogger(5), page)
        CrossObjectRegistry.register(TapAchievement::class.java)
    }

    @After
    fun tearDown() = server.stop()

    private fun answer(prefix: String): String {
        repeat(500) {
            ShadowLooper.idleMainLooper()
            synchronized(sent) { sent.firstOrNull { it.startsWith(prefix) } }?.let { return it }
            Thread.sleep(20)
        }
        throw AssertionError("nothing sent to $prefix: $sent")
    }

    @Test
    fun unlockAnswersTheListenersSuccessHandle() {
        val achievements = AchievementManager(manager, manager.findCrossObject(2L) as NativeBridge2, false)
        val listener = object : IAchievementCallback() {
            override fun onAchievementFailure(status: String?, code: Long, reason: String?) {}
            override fun onAchievementSuccess(type: Long, result: AchievementResult?) {}
        }
        achievements.registerListener(listener)
        achievements.unlockAchievement("first-blood")

        // The success handle's pool id, as the engine's script would route the #RUN back to it.
        val successId = JavaObjectPool.INSTANCE.putObject(listener.success)!!.id
        val unlocked = answer("tj.onNativeCall({\"handle\":$successId,\"method\":\"#RUN\"")
        assertTrue(unlocked, unlocked.contains("\"achievementId\":\"first-blood\""))
    }
}
