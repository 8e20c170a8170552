package com.taptap.instantgame.capability.openapis

import android.app.Activity
import com.taptap.instantgame.capability.dependency.bean.GameInfo
import com.taptap.instantgame.capability.dependency.host.ILeaderboard
import com.taptap.instantgame.capability.dependency.host.ILeaderboardPageOpener
import com.taptap.instantgame.capability.dependency.page.IGamePageHost
import com.taptap.instantgame.capability.dependency.utils.LeaderboardUtils
import com.taptap.instantgame.capability.entities.GameInfoWrapper
import com.taptap.instantgame.capability.openapis.internal.bean.WxScopeItem
import com.taptap.instantgame.net.GameEngineNetKit
import com.taptap.instantgame.net.handler.IObtainAuthorization
import com.taptap.instantgame.sdk.runtime.database.scope.ScopeDbInfo
import com.taptap.lite.stubserver.MiniGameServer
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowLooper
import unnamed.CrossObjectRegistry
import unnamed.DatabaseHolder
import unnamed.GameHost
import unnamed.JsonSender
import unnamed.ObjectManager
import unnamed.RequestPayload
import unnamed.SceLogger
import java.lang.reflect.Proxy
import java.util.Collections

/** A game's leaderboard calls through the bridge: TapLeaderboard submits to and ranks on the server; the friend board asks the player's scope first. */
@RunWith(RobolectricTestRunner::class)
class TapLeaderboardBridgeTest {
    private lateinit var server: MiniGameServer
    private val sent: MutableList<String> = Collections.synchronizedList(ArrayList())
    private val sender = JsonSender { js, _ -> sent.add(js) }
    private lateinit var activity: Activity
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
        activity = Robolectric.buildActivity(Activity::class.java).setup().get()
        // The runtime opens its databases once a process; tests share one directory for them.
        DatabaseHolder.INSTANCE.init(activity, java.io.File(System.getProperty("java.io.tmpdir"), "openapi-runtime-db-" + ProcessHandle.current().pid()).path)
        val gameInfo = GameInfoWrapper(GameInfo(tapAppId = "1001", appId = "mini1", gameType = "instant", versionId = 1, packageId = 1, gameFilePath = "", isFullPackage = true))
        val page = Proxy.newProxyInstance(javaClass.classLoader, arrayOf(GameHost::class.java, IGamePageHost::class.java)) { _, method, _ ->
            when (method.name) {
                "getActivity", "getContext" -> activity
                "getNavigation" -> gameInfo
                else -> null
            }
        } as GameHost
        manager = ObjectManager(sender, SceLogger(5), page)
        CrossObjectRegistry.register(TapLeaderboard::class.java)
    }

    @After
    fun tearDown() {
        LeaderboardUtils.INSTANCE.init(null)
        server.stop()
    }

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

    private fun setFriendScope(status: Int) = runBlocking {
        DatabaseHolder.scopeDb!!.invoke().updateGrantStatus(status, WxScopeItem.TAP_FRIEND_INTERACTION.str)
    }

    @Test
    fun submittedScoreIsRankedAndTheFriendBoardNeedsTheScope() {
        val handle = call(2L, "#CREATE", "[\"TapLeaderboard\"]").toString().toLong()
        call(handle, "submitScores", "[{\"scores\":[{\"leaderboardId\":\"lb1\",\"score\":420}],\"complete\":\"\$11\"}]")
        assertTrue(answer(11).contains("\"newBest\":true"))

        call(handle, "loadLeaderboardScores", "[{\"leaderboardId\":\"lb1\",\"complete\":\"\$12\"}]")
        assertTrue(answer(12).contains("\"openid\":\"ann\""))

        // The friend board is refused until the player has granted the friend scope, and after a refusal.
        // The game declares the scope at launch; the player has not answered yet.
        runBlocking { DatabaseHolder.scopeDb!!.invoke().insertAll(listOf(ScopeDbInfo(WxScopeItem.TAP_FRIEND_INTERACTION.str, 0, ""))) }
        call(handle, "loadLeaderboardScores", "[{\"leaderboardId\":\"lb1\",\"collection\":\"friends\",\"complete\":\"\$13\"}]")
        assertTrue(answer(13), answer(13).contains("\"errno\":6"))
        setFriendScope(2)
        call(handle, "loadLeaderboardScores", "[{\"leaderboardId\":\"lb1\",\"collection\":\"friends\",\"complete\":\"\$14\"}]")
        assertTrue(answer(14), answer(14).contains("\"errno\":103"))
        setFriendScope(1)
        call(handle, "loadLeaderboardScores", "[{\"leaderboardId\":\"lb1\",\"collection\":\"friends\",\"complete\":\"\$15\"}]")
        assertTrue(answer(15).contains("\"score\":420"))
    }

    @Test
    fun openLeaderboardOpensTheHostPageAtTheServersUrl() {
        val opened = Collections.synchronizedList(ArrayList<String>())
        LeaderboardUtils.INSTANCE.init(Proxy.newProxyInstance(javaClass.classLoader, arrayOf(ILeaderboard::class.java, ILeaderboardPageOpener::class.java)) { _, method, args ->
            if (method.name == "openLeaderboardPage") {
                opened.add(args[1] as String)
                @Suppress("UNCHECKED_CAST")
                (args[2] as (Boolean) -> Unit)(true)
            }
            null
        } as ILeaderboard)
        val handle = call(2L, "#CREATE", "[\"TapLeaderboard\"]").toString().toLong()
        call(handle, "openLeaderboard", "[{\"leaderboardId\":\"lb1\",\"complete\":\"\$21\"}]")

        answer(21)
        assertEquals(listOf("${server.baseUrl}/leaderboard/page?leaderboardId=lb1&collection=public"), opened)
    }
}
