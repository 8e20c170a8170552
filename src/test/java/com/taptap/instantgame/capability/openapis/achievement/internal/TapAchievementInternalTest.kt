/*
 * Runs TapAchievementInternal for one activity against a local MiniGameServer, recording callback
 * results in two synchronized lists. The first unlock is made before the active network is given
 * the internet capability, and its failure code is checked. The test then marks the network online
 * and makes a second unlock. It expects success callbacks for both ids and an emptied local store.
 */
package com.taptap.instantgame.capability.openapis.achievement.internal

import android.app.Activity
import android.content.Context
import android.net.ConnectivityManager
import android.net.NetworkCapabilities
import com.taptap.instantgame.capability.openapis.achievement.TapAchievementCallback
import com.taptap.instantgame.capability.openapis.achievement.TapTapAchievementResult
import com.taptap.instantgame.net.GameEngineNetKit
import com.taptap.instantgame.net.handler.IObtainAuthorization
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
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowLooper
import org.robolectric.shadows.ShadowNetworkCapabilities
import java.lang.ref.WeakReference
import java.util.Collections

/** An unlock made offline is kept on the device and sent with the next unlock once online. */
@RunWith(RobolectricTestRunner::class)
class TapAchievementInternalTest {
    private lateinit var server: MiniGameServer
    /**
     * Achievement ids from success callbacks; an id is null when the result is null.
     */
    private val unlocked: MutableList<String?> = Collections.synchronizedList(ArrayList())
    /**
     * Failure codes; the offline unlock must add exactly one, 80030.
     */
    private val failures: MutableList<Int> = Collections.synchronizedList(ArrayList())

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
        // Initializes the net kit with fixed keys before any request in the test.
        GameEngineNetKit.INSTANCE.init(Auth, false, 0, { false }, null, null)
    }

    @After
    fun tearDown() = server.stop()

    @Test
    fun offlineUnlockIsSentWithTheNextOne() {
        // The activity is held only through a WeakReference, so this local val is what keeps it
        // reachable.
        val activity = Robolectric.buildActivity(Activity::class.java).setup().get()
        val achievements = TapAchievementInternal(WeakReference(activity), "mini1", "1001")
        achievements.registerAchievementCallback(object : TapAchievementCallback {
            override fun onAchievementSuccess(statusCode: Int, achievement: TapTapAchievementResult?) {
                unlocked.add(achievement?.achievementId)
            }

            override fun onAchievementFailure(reason: String, code: Int, message: String) {
                failures.add(code)
            }
        })

        // join waits for the unlock's job to finish; idling the main looper then lets callbacks
        // posted there run before the lists are read.
        runBlocking { achievements.unlockAchievement("first-blood").join() }
        ShadowLooper.idleMainLooper()
        assertEquals(listOf(80030), failures)

        val connectivity = activity.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
        val online = ShadowNetworkCapabilities.newInstance()
        shadowOf(online).addCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET)
        // Giving the active network NET_CAPABILITY_INTERNET is what makes the device count as
        // online for the second unlock.
        shadowOf(connectivity).setNetworkCapabilities(connectivity.activeNetwork, online)
        runBlocking { achievements.unlockAchievement("second").join() }
        ShadowLooper.idleMainLooper()

        // containsAll ignores order and extra entries, so it only proves that both ids were
        // reported.
        assertTrue(unlocked.toString(), unlocked.containsAll(listOf("first-blood", "second")))
        // The kept record is gone once sent.
        assertEquals(null, achievements.achievementDataStore.getLocalUnlockData()?.takeIf { it.length() > 0 })
    }
}
