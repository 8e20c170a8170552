package com.taptap.instantgame.capability.review

import android.app.Activity
import android.content.Context
import android.net.ConnectivityManager
import android.net.NetworkCapabilities
import android.view.View
import android.widget.EditText
import com.taptap.instantgame.capability.GameEngineDependencyInit
import com.taptap.instantgame.capability.dependency.bean.GameInfo
import com.taptap.instantgame.capability.dependency.page.IGamePageHost
import com.taptap.instantgame.capability.entities.GameInfoWrapper
import com.taptap.instantgame.capability.review.bridge.ReviewManager
import com.taptap.instantgame.capability.review.bridge.TapReview
import com.taptap.instantgame.capability.review.storage.ReviewStorage
import com.taptap.instantgame.capability.review.ui.ReviewDrawerDialog
import com.taptap.instantgame.capability.review.ui.ReviewPromptDialog
import com.taptap.instantgame.capability.review.ui.widget.RatingBar
import com.taptap.instantgame.net.GameEngineNetKit
import com.taptap.instantgame.net.handler.IObtainAuthorization
import com.taptap.lite.R
import com.taptap.lite.stubserver.MiniGameServer
import com.tencent.mmkv.MMKV
import com.tencent.mmkv.MMKVLogLevel
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowLooper
import org.robolectric.shadows.ShadowNetworkCapabilities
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

/** A game asks for a review through the bridge: the server says the player may write one, the player rates and writes it, the server keeps it; once a session. */
@RunWith(RobolectricTestRunner::class)
class TapReviewBridgeTest {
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
        // The host's key-value store (the review record), as the game process installs it.
        MMKV.initialize(activity, File(activity.filesDir, "mmkv").path, MMKVLogLevel.LevelWarning)
        GameEngineDependencyInit.INSTANCE.init(LiteCapabilityDependency(activity))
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
        CrossObjectRegistry.register(TapReview::class.java)
        ReviewManager.clearSession()
    }

    @After
    fun tearDown() {
        server.stop()
    }

    private fun requestReview(callbackHandle: Long) {
        val handle = manager.findCrossObject(2L)!!.onCrossMethod(RequestPayload("#CREATE", "[\"TapReview\"]", sender, manager.worker)).toString().toLong()
        manager.findCrossObject(handle)!!.onCrossMethod(RequestPayload("requestReview", "[{\"complete\":\"\$$callbackHandle\"}]", sender, manager.worker))
    }

    private fun idleUntil(what: String, check: () -> Boolean) {
        repeat(250) {
            ShadowLooper.idleMainLooper()
            if (check()) return
            Thread.sleep(20)
        }
        throw AssertionError("timed out waiting for $what: $sent")
    }

    private fun answer(callbackHandle: Long): String {
        val prefix = "tj.onNativeCall({\"handle\":$callbackHandle,\"method\":\"#RUN\""
        var found: String? = null
        idleUntil("answer $callbackHandle") { found = synchronized(sent) { sent.firstOrNull { it.startsWith(prefix) } }; found != null }
        return found!!
    }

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
        val review = server.reviewsOf("ann")["mini1"]!!
        assertEquals(4, review.get("score").asInt)
        assertEquals("Short and sweet", review.getAsJsonObject("contents").get("text").asString)
        assertTrue(ReviewStorage.INSTANCE.hasUserReviewed("mini1"))

        // A second request in the same session shows nothing.
        requestReview(42)
        assertTrue(answer(42).contains("review flow already used"))
    }
}
