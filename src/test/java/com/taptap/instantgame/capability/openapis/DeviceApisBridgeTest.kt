package com.taptap.instantgame.capability.openapis

import android.app.Activity
import android.content.Context
import android.os.Vibrator
import com.taptap.instantgame.capability.dependency.enteroptions.EnterOptionManager
import com.taptap.instantgame.capability.dependency.host.IHostRouter
import com.taptap.instantgame.capability.dependency.utils.MiniAppRouter
import com.taptap.instantgame.capability.dependency.page.IGamePageHost
import com.taptap.instantgame.capability.openapis.lifecycle.WxLifecycle
import com.taptap.instantgame.capability.openapis.update.WxUpdate
import com.taptap.instantgame.capability.openapis.vibrate.WxVibrate
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowLooper
import unnamed.CrossObjectRegistry
import unnamed.GameHost
import unnamed.JsBoundObject
import unnamed.JsonSender
import unnamed.ObjectManager
import unnamed.RequestPayload
import unnamed.SceLogger
import java.lang.reflect.Proxy
import java.util.Collections

/** A game's system, vibrate, lifecycle and update calls through the bridge, answered from the device, the page and the host router. */
@RunWith(RobolectricTestRunner::class)
class DeviceApisBridgeTest {
    private val sent: MutableList<String> = Collections.synchronizedList(ArrayList())
    private val sender = JsonSender { js, _ -> sent.add(js) }
    private lateinit var activity: Activity
    private lateinit var enterOptions: EnterOptionManager
    private lateinit var manager: ObjectManager

    @Before
    fun setUp() {
        activity = Robolectric.buildActivity(Activity::class.java).setup().get()
        enterOptions = EnterOptionManager(activity, null)
        val page = Proxy.newProxyInstance(javaClass.classLoader, arrayOf(GameHost::class.java, IGamePageHost::class.java)) { _, method, _ ->
            when (method.name) {
                "getActivity", "getContext" -> activity
                "getEnterOptionManager" -> enterOptions
                else -> null
            }
        } as GameHost
        manager = ObjectManager(sender, SceLogger(5), page)
        CrossObjectRegistry.register(TapSystemInfo::class.java, WxVibrate::class.java, WxLifecycle::class.java, WxUpdate::class.java)
    }

    private fun create(cls: String) = call(2L, "#CREATE", "[\"$cls\"]").toString().toLong()

    private fun call(handle: Long, method: String, args: String) =
        manager.findCrossObject(handle)!!.onCrossMethod(RequestPayload(method, args, sender, manager.worker))

    private fun answer(callbackHandle: Long): String {
        val prefix = "tj.onNativeCall({\"handle\":$callbackHandle,\"method\":\"#RUN\""
        repeat(250) {
            ShadowLooper.idleMainLooper()
            synchronized(sent) { sent.firstOrNull { it.startsWith(prefix) } }?.let { return it }
            Thread.sleep(20)
        }
        throw AssertionError("no answer on $callbackHandle: $sent")
    }

    @Test
    fun systemInfoComesFromTheDevice() {
        val info = call(create("TapSystemInfo"), "getSystemInfoSync", "[]").toString()
        assertTrue(info, info.contains("\"system\":\"Android ") && info.contains("\"deviceOrientation\":\"portrait\""))
    }

    @Test
    fun vibrateShortVibratesAndAnswersOk() {
        call(create("WxVibrate"), "vibrateShort", "[{\"type\":\"heavy\",\"complete\":\"\$41\"}]")

        assertTrue(answer(41).contains("\"errMsg\":\"vibrateShort:ok\""))
        assertTrue(shadowOf(activity.getSystemService(Context.VIBRATOR_SERVICE) as Vibrator).isVibrating)
    }

    @Test
    fun launchOptionsAndShowEventCarryThePagesQuery() {
        enterOptions.addLaunchQuery("room", "\$7")
        val handle = create("WxLifecycle")
        // A query value that starts with '$' travels escaped, so the game does not take it for a function.
        val escaped = "\"room\":\"\$\\\"\$7\""
        val launch = call(handle, "getLaunchOptionsSync", "[]").toString()
        assertTrue(launch, launch.contains("\"scene\":1020") && launch.contains(escaped))

        call(handle, "onShow", "[\"\$51\"]")
        (manager.findCrossObject(handle) as JsBoundObject).onShow()
        val shown = answer(51)
        assertTrue(shown, shown.contains("\"scene\":1020") && shown.contains(escaped))
    }

    @Test
    fun updateOpensTheHostsUpdatePage() {
        val opened = Collections.synchronizedList(ArrayList<Any?>())
        MiniAppRouter.INSTANCE.init(Proxy.newProxyInstance(javaClass.classLoader, arrayOf(IHostRouter::class.java)) { _, method, args ->
            if (method.name == "startTapUpdatePager") opened.add(args[0])
            null
        } as IHostRouter)
        try {
            call(create("WxUpdate"), "updateWeChatApp", "[{\"complete\":\"\$61\"}]")

            assertTrue(answer(61).contains("\"errMsg\":\"private_openUrl:ok\""))
            assertEquals(listOf<Any?>(activity), opened)
        } finally {
            MiniAppRouter.INSTANCE.init(null)
        }
    }
}
