package com.taptap.instantgame.capability.openapis

import android.app.Activity
import com.taptap.instantgame.capability.dependency.bean.GameInfo
import com.taptap.instantgame.capability.dependency.page.IGamePageHost
import com.taptap.instantgame.capability.entities.GameInfoWrapper
import com.taptap.instantgame.capability.relation.RelationService
import com.taptap.instantgame.capability.relation.RelationServiceProxy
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
import org.robolectric.shadows.ShadowLooper
import unnamed.CrossObjectRegistry
import unnamed.GameHost
import unnamed.JsonSender
import unnamed.ObjectManager
import unnamed.RequestPayload
import unnamed.SceLogger
import java.lang.reflect.Proxy
import java.util.Collections

/** A game asks for the player's friends through the bridge; the main process's relation service answers from the server. */
@RunWith(RobolectricTestRunner::class)
class TapRelationBridgeTest {
    private lateinit var server: MiniGameServer
    private val sent: MutableList<String> = Collections.synchronizedList(ArrayList())
    private val sender = JsonSender { js, _ -> sent.add(js) }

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
    }

    @After
    fun tearDown() {
        RelationServiceProxy.INSTANCE.detach()
        server.stop()
    }

    @Test
    fun getFriendListAnswersWithTheServersFriends() {
        server.befriend("ann", "bo")
        // The main-process service hands the game process its relation binder on connect.
        RelationServiceProxy.INSTANCE.attach(RelationService())
        val activity = Robolectric.buildActivity(Activity::class.java).setup().get()
        val info = GameInfoWrapper(GameInfo(tapAppId = "1001", appId = "mini1", gameType = "instant", versionId = 1, packageId = 1, gameFilePath = "", isFullPackage = true))
        val page = Proxy.newProxyInstance(javaClass.classLoader, arrayOf(GameHost::class.java, IGamePageHost::class.java)) { _, method, _ ->
            when (method.name) {
                "getActivity", "getContext" -> activity
                "getNavigation" -> info
                else -> null
            }
        } as GameHost
        val manager = ObjectManager(sender, SceLogger(5), page)
        CrossObjectRegistry.register(TapRelation::class.java)
        fun call(handle: Long, method: String, args: String) =
            manager.findCrossObject(handle)!!.onCrossMethod(RequestPayload(method, args, sender, manager.worker))
        val handle = call(2L, "#CREATE", "[\"TapRelation\"]").toString().toLong()

        call(handle, "getFriendList", "[{\"limit\":10,\"complete\":\"\$81\"}]")

        val prefix = "tj.onNativeCall({\"handle\":81,\"method\":\"#RUN\""
        var answer: String? = null
        for (i in 0 until 250) {
            ShadowLooper.idleMainLooper()
            answer = synchronized(sent) { sent.firstOrNull { it.startsWith(prefix) } }
            if (answer != null) break
            Thread.sleep(20)
        }
        assertTrue("$sent", answer!!.contains("getFriendList:ok") && answer!!.contains("bo"))
    }
}
