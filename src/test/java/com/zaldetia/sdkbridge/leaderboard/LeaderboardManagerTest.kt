/*
 * Builds a game page from a dynamic proxy and sets it as the SDK environment's current page. It
 * then asks LeaderboardManager to authorize friend leaderboards while the friend scope's grant
 * status changes in the scope database. Status 0 gives the unauthorized error, 2 the denied error
 * and 1 success, and submitScores fails with an internal error even with the scope granted.
 * Answers pass from the callback into a queue, read by polling while the main looper is idled.
 */
package com.zaldetia.sdkbridge.leaderboard

import android.app.Activity
import com.taptap.instantgame.capability.dependency.bean.CommonErrorNum
import com.taptap.instantgame.capability.dependency.bean.GameInfo
import com.taptap.instantgame.capability.dependency.page.IGamePageHost
import com.taptap.instantgame.capability.entities.GameInfoWrapper
import com.taptap.instantgame.capability.openapis.TapLeaderboard
import com.taptap.instantgame.capability.openapis.internal.bean.WxScopeItem
import com.taptap.instantgame.sdk.runtime.database.scope.ScopeDbInfo
import com.zaldetia.sdkbridge.TapOpenSDKEnvironment
import com.zaldetia.sdkbridge.TapOpenSDKInstance
import java.lang.reflect.Proxy
import java.util.concurrent.LinkedBlockingQueue
import java.util.concurrent.TimeUnit
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowLooper
import unnamed.CrossObjectRegistry
import unnamed.DatabaseHolder
import unnamed.GameHost

/** The engine asks to show friends' scores: LeaderboardManager lets it only once the player granted the friend scope. */
@RunWith(RobolectricTestRunner::class)
class LeaderboardManagerTest {
    private lateinit var leaderboards: LeaderboardManager
    /**
     * Each answer lands here as "ok" or as an error code followed by its message.
     */
    private val results = LinkedBlockingQueue<String>()
    private val callback = object : IAuthorizeLeaderboardFriendsCallback {
        override fun onFailure(errCode: Long, errMsg: String) {
            results.add("$errCode $errMsg")
        }

        override fun onSuccess() {
            results.add("ok")
        }
    }

    @Before
    fun setUp() {
        val activity = Robolectric.buildActivity(Activity::class.java).setup().get()
        // The databases are opened under the activity's cache directory before any scope row is
        // read or written.
        DatabaseHolder.INSTANCE.init(activity, activity.cacheDir.path)
        val gameInfo = GameInfoWrapper(GameInfo(tapAppId = "1001", appId = "mini1", gameType = "sce", versionId = 1, packageId = 1, gameFilePath = "", isFullPackage = true))
        // getActivity and getContext return the activity and getNavigation the wrapped game info;
        // every other method returns null.
        val page = Proxy.newProxyInstance(javaClass.classLoader, arrayOf(GameHost::class.java, IGamePageHost::class.java)) { _, method, _ ->
            when (method.name) {
                "getActivity", "getContext" -> activity
                "getNavigation" -> gameInfo
                else -> null
            }
        } as GameHost
        // The leaderboard API class is registered before the SDK instance that hands out the
        // manager is built.
        CrossObjectRegistry.register(TapLeaderboard::class.java)
        // The engine's SDK instance on the current page hands out the leaderboard manager.
        TapOpenSDKEnvironment.INSTANCE.setCurrentPage(page)
        leaderboards = TapOpenSDKInstance().leaderboardManager
    }

    /**
     * Waits up to 500 rounds of idling plus a 20 ms poll, about ten seconds, and returns the first
     * answer. The queue is shared, so each call must yield exactly one answer for the next call to
     * read its own.
     */
    private fun authorize(operation: String?): String {
        leaderboards.authorizeLeaderboardFriends(operation, callback)
        // The request runs on the main scope, so the main looper is idled while waiting.
        repeat(500) {
            ShadowLooper.idleMainLooper()
            results.poll(20, TimeUnit.MILLISECONDS)?.let { return it }
        }
        throw AssertionError("no answer for $operation")
    }

    /**
     * Changes the grant status of the friend scope row inserted at the start of the test.
     */
    private fun setFriendScope(status: Int) = runBlocking {
        DatabaseHolder.scopeDb!!.invoke().updateGrantStatus(status, WxScopeItem.TAP_FRIEND_INTERACTION.str)
    }

    @Test
    fun friendScoresWaitForThePlayersGrant() {
        // The row starts at status 0, which yields SCOPE_UNAUTHORIZED below.
        runBlocking { DatabaseHolder.scopeDb!!.invoke().insertAll(listOf(ScopeDbInfo(WxScopeItem.TAP_FRIEND_INTERACTION.str, 0, ""))) }
        val unanswered = CommonErrorNum.SCOPE_UNAUTHORIZED
        assertEquals("${unanswered.errno} ${unanswered.errMsg}", authorize("LoadLeaderboardScores"))
        setFriendScope(2)
        val denied = CommonErrorNum.JSAPI_USER_AUTHORIZE_DENIED
        assertEquals("${denied.errno} ${denied.errMsg}", authorize("LoadCurrentPlayerLeaderboardScore"))
        setFriendScope(1)
        assertEquals("ok", authorize("LoadPlayerCenteredScores"))
        // Any other operation names no privacy API and is refused whatever the grant.
        assertEquals("${CommonErrorNum.INTERNAL_ERROR.errno} unsupported leaderboard operation", authorize("submitScores"))
    }
}
