package com.taptap.instantgame.capability.openapis

import com.taptap.instantgame.capability.dependency.host.ILeaderboard
import com.taptap.instantgame.capability.dependency.host.ILeaderboardPageOpener
import com.taptap.instantgame.capability.dependency.utils.LeaderboardUtils
import com.taptap.instantgame.capability.openapis.internal.bean.WxScopeItem
import com.taptap.instantgame.sdk.runtime.database.scope.ScopeDbInfo
import kotlinx.coroutines.runBlocking
import com.taptap.instantgame.capability.GameBridge
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import unnamed.DatabaseHolder
import java.lang.reflect.Proxy
import java.util.Collections

/** A game's leaderboard calls through the bridge: TapLeaderboard submits to and ranks on the server; the friend board asks the player's scope first. */
@RunWith(RobolectricTestRunner::class)
class TapLeaderboardBridgeTest {
    private lateinit var bridge: GameBridge

    @Before
    fun setUp() {
        bridge = GameBridge(server = true)
        // The runtime opens its databases once a process; tests share one directory for them.
        DatabaseHolder.INSTANCE.init(bridge.activity, java.io.File(System.getProperty("java.io.tmpdir"), "openapi-runtime-db-" + ProcessHandle.current().pid()).path)
        // The lite game binds TapLeaderboard's name to its stand-in; the capability itself is bound by hand.
        bridge.register(TapLeaderboard::class.java)
    }

    @After
    fun tearDown() {
        LeaderboardUtils.INSTANCE.init(null)
        bridge.close()
    }

    private fun call(handle: Long, method: String, args: String) = bridge.call(handle, method, args)

    private fun answer(callbackHandle: Long) = bridge.answer(callbackHandle)

    private fun setFriendScope(status: Int) = runBlocking {
        DatabaseHolder.scopeDb!!.invoke().updateGrantStatus(status, WxScopeItem.TAP_FRIEND_INTERACTION.str)
    }

    @Test
    fun submittedScoreIsRankedAndTheFriendBoardNeedsTheScope() {
        val handle = bridge.create("TapLeaderboard")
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
        val handle = bridge.create("TapLeaderboard")
        call(handle, "openLeaderboard", "[{\"leaderboardId\":\"lb1\",\"complete\":\"\$21\"}]")

        answer(21)
        assertEquals(listOf("${bridge.server!!.baseUrl}/leaderboard/page?leaderboardId=lb1&collection=public"), opened)
    }
}
