package com.taptap.instantgame.capability.ad

import android.app.Activity
import com.taptap.instantgame.capability.dependency.bean.GameInfo
import com.taptap.instantgame.capability.dependency.page.IGamePageHost
import com.taptap.instantgame.capability.entities.GameInfoWrapper
import com.tencent.mmkv.MMKV
import com.tencent.mmkv.MMKVLogLevel
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowLooper
import unnamed.CrossObjectRegistry
import unnamed.GameHost
import unnamed.HostPorts
import unnamed.JsonSender
import unnamed.ObjectManager
import unnamed.RequestPayload
import unnamed.SceLogger
import java.io.File
import java.lang.reflect.Proxy
import java.util.Collections

/** A game's rewarded video ad goes through AdProvider to the app's ad SDK, which the host's start joins, and its load is answered (the empty ads never answer). */
@RunWith(RobolectricTestRunner::class)
class RewardedVideoAdBridgeTest {
    private val sent: MutableList<String> = Collections.synchronizedList(ArrayList())
    private val sender = JsonSender { js, _ -> sent.add(js) }

    @Test
    fun loadIsAnsweredByTheAdSdk() {
        val activity = Robolectric.buildActivity(Activity::class.java).setup().get()
        MMKV.initialize(activity, File(activity.filesDir, "mmkv").path, MMKVLogLevel.LevelWarning)
        // The deferred start's host services step.
        HostPorts.variantEighteen.initHostServices(activity.application)
        val gameInfo = GameInfoWrapper(GameInfo(tapAppId = "1001", appId = "mini1", gameType = "instant", versionId = 1, packageId = 1, gameFilePath = "", isFullPackage = true))
        val page = Proxy.newProxyInstance(javaClass.classLoader, arrayOf(GameHost::class.java, IGamePageHost::class.java)) { _, method, _ ->
            when (method.name) {
                "getActivity", "getContext" -> activity
                "getNavigation" -> gameInfo
                else -> null
            }
        } as GameHost
        val manager = ObjectManager(sender, SceLogger(5), page)
        CrossObjectRegistry.register(RewardedVideoAd::class.java)
        val handle = manager.findCrossObject(2L)!!.onCrossMethod(RequestPayload("#CREATE", "[\"RewardedVideoAd\"]", sender, manager.worker)).toString().toLong()
        manager.findCrossObject(handle)!!.onCrossMethod(RequestPayload("#SETDATA", "[{\"adUnitId\":\"unit-1\",\"complete\":\"\$51\"}]", sender, manager.worker))

        val prefix = "tj.onNativeCall({\"handle\":51,\"method\":\"#RUN\""
        repeat(250) {
            ShadowLooper.idleMainLooper()
            if (synchronized(sent) { sent.any { it.startsWith(prefix) } }) return
            Thread.sleep(20)
        }
        throw AssertionError("the ad load was never answered: $sent")
    }
}
