/*
 * Calls WxLocation's getFuzzyLocation through an ObjectManager built by hand, with a proxy acting
 * as the game page. Everything sent to the game is collected in a list, and answer() polls that
 * list until the reply for one callback handle appears. While the "scope.userFuzzyLocation" scope
 * row has status 0, the call fails with SCOPE_UNAUTHORIZED. After the row is set to 1 and the
 * coarse location permission is granted, a simulated fix is returned.
 */
package com.taptap.instantgame.capability.openinterface

import android.Manifest
import android.app.Activity
import android.content.Context
import android.location.Location
import android.location.LocationManager
import com.taptap.instantgame.capability.dependency.bean.CommonErrorNum
import com.taptap.instantgame.capability.dependency.bean.GameInfo
import com.taptap.instantgame.capability.dependency.page.IGamePageHost
import com.taptap.instantgame.capability.entities.GameInfoWrapper
import com.taptap.instantgame.sdk.runtime.database.scope.ScopeDbInfo
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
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

/** A game's fuzzy location waits for the player's location scope; once granted, the device's location answers. */
@RunWith(RobolectricTestRunner::class)
class WxLocationBridgeTest {
    /**
     * Synchronized because the sender may add from worker threads while answer scans the list on
     * the test thread.
     */
    private val sent: MutableList<String> = Collections.synchronizedList(ArrayList())
    private val sender = JsonSender { js, _ -> sent.add(js) }

    /**
     * Tries up to 250 times with 20 ms sleeps, about 5 seconds. Each try first runs posted
     * main-thread work, then beforeWait, then looks for a message that starts with the native-call
     * prefix for this handle.
     */
    private fun answer(callbackHandle: Long, beforeWait: () -> Unit = {}): String {
        val prefix = "tj.onNativeCall({\"handle\":$callbackHandle,\"method\":\"#RUN\""
        for (i in 0 until 250) {
            ShadowLooper.idleMainLooper()
            beforeWait()
            // A synchronized list still needs its lock held while being iterated, which
            // firstOrNull does.
            synchronized(sent) { sent.firstOrNull { it.startsWith(prefix) } }?.let { return it }
            Thread.sleep(20)
        }
        // The message includes everything sent so far, to help when debugging a missing reply.
        throw AssertionError("no answer on $callbackHandle: $sent")
    }

    @Test
    fun fuzzyLocationWaitsForTheScope() {
        val activity = Robolectric.buildActivity(Activity::class.java).setup().get()
        DatabaseHolder.INSTANCE.init(activity, activity.cacheDir.path)
        val scope = "scope.userFuzzyLocation"
        // The scope starts with status 0, which the first call must see as not granted.
        runBlocking { DatabaseHolder.scopeDb!!.invoke().insertAll(listOf(ScopeDbInfo(scope, 0, ""))) }
        val info = GameInfoWrapper(GameInfo(tapAppId = "1001", appId = "mini1", gameType = "instant", versionId = 1, packageId = 1, gameFilePath = "", isFullPackage = true))
        // One proxy stands in for both interfaces: the context calls return the activity,
        // getNavigation returns the game info, and every other method returns null.
        val page = Proxy.newProxyInstance(javaClass.classLoader, arrayOf(GameHost::class.java, IGamePageHost::class.java)) { _, method, _ ->
            when (method.name) {
                "getActivity", "getContext" -> activity
                "getNavigation" -> info
                else -> null
            }
        } as GameHost
        val manager = ObjectManager(sender, SceLogger(5), page)
        // Registering the class is what lets "#CREATE" below build a WxLocation from its name.
        CrossObjectRegistry.register(WxLocation::class.java)
        fun call(handle: Long, method: String, args: String) =
            manager.findCrossObject(handle)!!.onCrossMethod(RequestPayload(method, args, sender, manager.worker))
        // Handle 2 takes the "#CREATE" call, and the returned value is the new object's handle.
        val handle = call(2L, "#CREATE", "[\"WxLocation\"]").toString().toLong()

        call(handle, "getFuzzyLocation", "[{\"complete\":\"\$91\"}]")
        val refused = answer(91)
        assertTrue(refused, refused.contains("\"errno\":${CommonErrorNum.SCOPE_UNAUTHORIZED.errno}"))

        // Both the game's scope and the app's coarse location permission must be granted before
        // the second call.
        runBlocking { DatabaseHolder.scopeDb!!.invoke().updateGrantStatus(1, scope) }
        shadowOf(activity.application).grantPermissions(Manifest.permission.ACCESS_COARSE_LOCATION)
        val locations = activity.getSystemService(Context.LOCATION_SERVICE) as LocationManager
        call(handle, "getFuzzyLocation", "[{\"complete\":\"\$92\"}]")
        val located = answer(92) {
            // The fix is simulated again on every wait loop and for both providers, so whichever
            // provider the call listens to gets a location while the test waits.
            for (provider in listOf(LocationManager.NETWORK_PROVIDER, LocationManager.GPS_PROVIDER)) {
                shadowOf(locations).simulateLocation(Location(provider).apply { latitude = 31.25; longitude = 121.5 })
            }
        }
        assertTrue(located, located.contains("getFuzzyLocation:ok") && located.contains("\"latitude\":31.25"))
    }
}
