/*
 * Calls TapAchievementApi directly against a local MiniGameServer, with the net kit initialized
 * from fixed keys. Each call takes a Result callback that stores the response or the error. The
 * response is read right after each call, so the callback must have fired by then. The server
 * defines win-10 with a total of 10.
 */
package com.taptap.instantgame.capability.openapis.achievement

import com.taptap.instantgame.capability.openapis.achievement.bean.AchievementResponse
import com.taptap.instantgame.capability.openapis.achievement.internal.TapAchievementApi
import com.taptap.instantgame.capability.openapis.internal.callback.TapTapCallbackWithException
import com.taptap.instantgame.net.GameEngineNetKit
import com.taptap.instantgame.net.TapTapException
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

/** Achievements below the bridge object: TapAchievementApi through the net kit to the local server. */
@RunWith(RobolectricTestRunner::class)
class TapAchievementApiTest {
    private lateinit var server: MiniGameServer

    private class Auth(override val authKeyId: String, override val authMacKey: String) : IObtainAuthorization {
        override val authXUA = "V=1"
        override val instantGameVersion = "1.0"
        override val signSecretKey = "secret"
    }

    /**
     * Hands the credentials to GameEngineNetKit; the remaining arguments are the same for every
     * call here.
     */
    private fun signIn(auth: Auth) = GameEngineNetKit.INSTANCE.init(auth, false, 0, { false }, null, null)

    /**
     * Keeps the last success or failure. A cancel changes nothing, leaving both fields null.
     */
    private class Result : TapTapCallbackWithException<AchievementResponse> {
        var response: AchievementResponse? = null
        var error: TapTapException? = null
        override fun onSuccess(result: AchievementResponse) { response = result }
        override fun onFail(error: TapTapException) { this.error = error }
        override fun onCancel() {}
    }

    @Before
    fun setUp() {
        server = MiniGameServer.start().useAsBase()
        server.defineAchievement("win-10", 10)
    }

    @After
    fun tearDown() = server.stop()

    @Test
    fun stepsAddUpUntilTheAchievementUnlocks() = runBlocking {
        signIn(Auth("kid-1", "mac-1"))
        val first = Result().also { TapAchievementApi.incrementSteps("game-a", "win-10", 4, it) }
        assertEquals(4L, first.response!!.achievement!!.currentSteps)
        assertFalse(first.response!!.achievement!!.newlyUnlocked)
        // 4 + 7 = 11 steps, yet the count reads 10: steps stop at the achievement's total, and
        // reaching it unlocks.
        val second = Result().also { TapAchievementApi.incrementSteps("game-a", "win-10", 7, it) }
        assertEquals(10L, second.response!!.achievement!!.currentSteps)
        assertTrue(second.response!!.achievement!!.newlyUnlocked)
        // Unlocking one that is unlocked already is no news.
        val again = Result().also { TapAchievementApi.unlockAchievement("game-a", "win-10", it) }
        // The second unlock of an already unlocked achievement still answers, with newlyUnlocked
        // false.
        assertFalse(again.response!!.achievement!!.newlyUnlocked)
        // first-blood was never defined on the server, yet unlocking it is reported as newly
        // unlocked.
        assertTrue(Result().also { TapAchievementApi.unlockAchievement("game-a", "first-blood", it) }.response!!.achievement!!.newlyUnlocked)
    }
}
