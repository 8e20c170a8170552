package com.taptap.instantgame.capability.review

import android.view.View
import android.widget.EditText
import com.taptap.instantgame.capability.review.bridge.ReviewManager
import com.taptap.instantgame.capability.review.bridge.TapReview
import com.taptap.instantgame.capability.review.storage.ReviewStorage
import com.taptap.instantgame.capability.review.ui.ReviewDrawerDialog
import com.taptap.instantgame.capability.review.ui.ReviewPromptDialog
import com.taptap.instantgame.capability.review.ui.widget.RatingBar
import com.taptap.lite.R
import com.taptap.instantgame.capability.GameBridge
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowLooper

/** A game asks for a review through the bridge: the server says the player may write one, the player rates and writes it, the server keeps it; once a session. */
@RunWith(RobolectricTestRunner::class)
class TapReviewBridgeTest {
    private lateinit var bridge: GameBridge

    @Before
    fun setUp() {
        bridge = GameBridge(server = true, online = true)
        // The lite game binds TapReview's name to its stand-in; the capability itself is bound by hand.
        bridge.register(TapReview::class.java)
        ReviewManager.clearSession()
    }

    @After
    fun tearDown() = bridge.close()

    private fun requestReview(callbackHandle: Long) {
        bridge.call(bridge.create("TapReview"), "requestReview", "[{\"complete\":\"\$$callbackHandle\"}]")
    }

    private fun idleUntil(what: String, check: () -> Boolean) {
        repeat(250) {
            ShadowLooper.idleMainLooper()
            if (check()) return
            Thread.sleep(20)
        }
        throw AssertionError("timed out waiting for $what")
    }

    private fun answer(callbackHandle: Long) = bridge.answer(callbackHandle)

    @Test
    fun requestReviewPostsThePlayersReviewOnce() {
        requestReview(41)
        idleUntil("the prompt") { ShadowDialog.getLatestDialog() is ReviewPromptDialog }
        // Four stars on the prompt open the review drawer with them.
        ShadowDialog.getLatestDialog().findViewById<RatingBar>(R.id.rating_bar)!!.getChildAt(3).performClick()
        idleUntil("the drawer") { ShadowDialog.getLatestDialog() is ReviewDrawerDialog }
        val drawer = ShadowDialog.getLatestDialog()
        drawer.findViewById<EditText>(R.id.content_input)!!.setText("Short and sweet")
        drawer.findViewById<View>(R.id.submit_button)!!.performClick()

        assertTrue(answer(41).contains("requestReview:ok"))
        val review = bridge.server!!.reviewsOf("ann")["mini1"]!!
        assertEquals(4, review.get("score").asInt)
        assertEquals("Short and sweet", review.getAsJsonObject("contents").get("text").asString)
        assertTrue(ReviewStorage.INSTANCE.hasUserReviewed("mini1"))

        // A second request in the same session shows nothing.
        requestReview(42)
        assertTrue(answer(42).contains("review flow already used"))
    }

    @Test
    fun twoQuickRequestsShowOnePrompt() {
        requestReview(43)
        requestReview(44)
        // The second comes while the first still waits for the server.
        assertTrue(answer(44).contains("review flow already used"))
        idleUntil("the prompt") { ShadowDialog.getLatestDialog() is ReviewPromptDialog }
        assertEquals(1, ShadowDialog.getShownDialogs().count { it is ReviewPromptDialog })
    }
}
