/*
 * Submits and reads leaderboard scores through TapLeaderBoardApi against a local stub server.
 * Before each submission, submit re-initialises the shared GameEngineNetKit with the player's name
 * as the key id, and the server then reports that name as the player's openid. Result records
 * whichever callback fires, and the test reads it straight after each call. The order of
 * submissions matters: ann's later, lower score must not replace her best, and the reads that
 * follow run as ann, the last player set on the kit.
 */
package com.taptap.instantgame.capability.openapis.leaderboard

import com.taptap.instantgame.capability.dependency.bean.ErrorInfo
import com.taptap.instantgame.capability.openapis.internal.callback.TapTapCallback
import com.taptap.instantgame.capability.openapis.leaderboard.data.request.SubmitScoresRequest
import com.taptap.instantgame.capability.openapis.leaderboard.data.response.LeaderboardScoreResponse
import com.taptap.instantgame.capability.openapis.leaderboard.data.response.SubmitScoresResponse
import com.taptap.instantgame.capability.openapis.leaderboard.data.response.UserScoreResponse
import com.taptap.instantgame.capability.openapis.leaderboard.service.TapLeaderBoardApi
import com.taptap.instantgame.net.GameEngineNetKit
import com.taptap.instantgame.net.handler.IObtainAuthorization
import com.taptap.lite.stubserver.MiniGameServer
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/** Leaderboards below the bridge object: TapLeaderBoardApi through the net kit to the local server. */
@RunWith(RobolectricTestRunner::class)
class TapLeaderBoardApiTest {
    /**
     * Started in setUp and stopped in tearDown for each test.
     */
    private lateinit var server: MiniGameServer

    /**
     * Only the key id changes from player to player, and it is the value the ranking assertions
     * see as the openid.
     */
    private class Auth(override val authKeyId: String) : IObtainAuthorization {
        override val authMacKey = "mac"
        override val authXUA = "V=1"
        override val instantGameVersion = "1.0"
        override val signSecretKey = "secret"
    }

    /**
     * Keeps the last success value or the last error. Both stay null if no callback has fired,
     * which the final assertion treats as "not answered".
     */
    private class Result<T> : TapTapCallback<T> {
        var value: T? = null
        var error: ErrorInfo? = null
        override fun onSuccess(result: T) { value = result }
        override fun onFail(error: ErrorInfo) { this.error = error }
        override fun onCancel() {}
    }

    /**
     * Because the net kit is shared, every request after this call, reads included, is signed as
     * this user until submit runs again.
     */
    private suspend fun submit(user: String, score: Long): SubmitScoresResponse? {
        GameEngineNetKit.INSTANCE.init(Auth(user), false, 0, { false }, null, null)
        val result = Result<SubmitScoresResponse>()
        TapLeaderBoardApi.submitScores("game-a", SubmitScoresRequest(listOf(SubmitScoresRequest.ScoreItem("lb1", score))), result)
        return result.value
    }

    @Before
    fun setUp() {
        server = MiniGameServer.start().useAsBase()
    }

    @After
    fun tearDown() = server.stop()

    @Test
    fun scoresAreKeptAtTheirBestAndRanked() = runBlocking {
        // Ann's first score is a new best. Bob then posts 500, and ann's 100 is not a new best
        // because her 300 is higher.
        assertTrue(submit("ann", 300)!!.results!![0].scoreResult!!.newBest!!)
        submit("bob", 500)
        assertFalse(submit("ann", 100)!!.results!![0].scoreResult!!.newBest!!)

        val top = Result<LeaderboardScoreResponse>()
        TapLeaderBoardApi.loadLeaderboardScores("game-a", TapLeaderBoardApi.LeaderScoresPath.TOP_SCORES, mapOf("leaderboardId" to "lb1"), top)
        // Ann shows 300 rather than 100, so each player is listed once at their best, ordered from
        // the highest score down.
        assertEquals(listOf("bob" to 500L, "ann" to 300L), top.value!!.scores!!.map { it.user!!.openid to it.score })

        val mine = Result<UserScoreResponse>()
        TapLeaderBoardApi.loadCurrentPlayerLeaderboardScore("game-a", TapLeaderBoardApi.UserLeaderScorePath.MY_TOP_SCORE, mapOf("leaderboardId" to "lb1"), mine)
        // The last submit set the kit to ann, so this is her best of 300, ranked 2nd behind bob's
        // 500.
        assertEquals(2L, mine.value!!.currentUserScore!!.rank)

        // A board's id is required; the server's refusal comes back as an error.
        val missing = Result<LeaderboardScoreResponse>()
        TapLeaderBoardApi.loadLeaderboardScores("game-a", TapLeaderBoardApi.LeaderScoresPath.TOP_SCORES, emptyMap(), missing)
        assertTrue(missing.value == null && missing.error != null)
    }
}
