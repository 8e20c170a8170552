/*
 * Drives a game page's device capabilities through the test GameBridge. create makes a capability
 * by name and returns its handle, and call passes method arguments as a JSON array. answer reads
 * what the capability sent to a callback named "$n" in those arguments. Each test gets a fresh
 * bridge and an EnterOptionManager that the bridge returns for getEnterOptionManager, and the
 * bridge is closed afterward. Host calls are observed through a proxy IHostRouter, and dialogs and
 * vibration through Robolectric shadows.
 */
package com.taptap.instantgame.capability.openapis

import android.app.AlertDialog
import android.content.Context
import android.content.pm.ActivityInfo
import android.content.res.Configuration
import android.os.Vibrator
import com.taptap.instantgame.capability.GameBridge
import com.taptap.instantgame.capability.dependency.enteroptions.EnterOptionManager
import com.taptap.instantgame.capability.dependency.host.IHostRouter
import com.taptap.instantgame.capability.dependency.utils.MiniAppRouter
import com.taptap.instantgame.capability.openapis.update.WxUpdate
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowAlertDialog
import org.robolectric.shadows.ShadowLooper
import unnamed.JsBoundObject
import java.lang.reflect.Proxy
import java.util.Collections

/** A game's system, vibrate, lifecycle and update calls through the bridge, answered from the device, the page and the host router. */
@RunWith(RobolectricTestRunner::class)
class DeviceApisBridgeTest {
    private lateinit var bridge: GameBridge
    /**
     * Kept as a field so a test can add launch queries that the lifecycle capability later
     * reports.
     */
    private lateinit var enterOptions: EnterOptionManager

    @Before
    fun setUp() {
        bridge = GameBridge()
        enterOptions = EnterOptionManager(bridge.activity, null)
        // Registered before any create, so a capability that asks for getEnterOptionManager
        // receives this same instance.
        bridge.answers["getEnterOptionManager"] = enterOptions
        // The lite game binds WxUpdate's name to its stand-in; the capability itself is bound by hand.
        bridge.register(WxUpdate::class.java)
    }

    @After
    fun tearDown() = bridge.close()

    private fun create(cls: String) = bridge.create(cls)

    private fun call(handle: Long, method: String, args: String) = bridge.call(handle, method, args)

    /**
     * The number is the one written after '$' in the callback string; for example, "$41" pairs
     * with answer(41).
     */
    private fun answer(callbackHandle: Long) = bridge.answer(callbackHandle)

    @Test
    fun systemInfoComesFromTheDevice() {
        val info = call(create("TapSystemInfo"), "getSystemInfoSync", "[]").toString()
        // The JSON is searched as plain text, so the check holds whatever order the other keys
        // take.
        assertTrue(info, info.contains("\"system\":\"Android ") && info.contains("\"deviceOrientation\":\"portrait\""))
    }

    @Test
    fun vibrateShortVibratesAndAnswersOk() {
        call(create("WxVibrate"), "vibrateShort", "[{\"type\":\"heavy\",\"complete\":\"\$41\"}]")

        assertTrue(answer(41).contains("\"errMsg\":\"vibrateShort:ok\""))
        // The Vibrator shadow proves the call reached the system service, not only that the game
        // got an ok answer.
        assertTrue(shadowOf(bridge.activity.getSystemService(Context.VIBRATOR_SERVICE) as Vibrator).isVibrating)
    }

    @Test
    fun launchOptionsAndShowEventCarryThePagesQuery() {
        enterOptions.addLaunchQuery("room", "\$7")
        val handle = create("WxLifecycle")
        // A query value that starts with '$' travels escaped, so the game does not take it for a function.
        val escaped = "\"room\":\"\$\\\"\$7\""
        val launch = call(handle, "getLaunchOptionsSync", "[]").toString()
        assertTrue(launch, launch.contains("\"scene\":1020") && launch.contains(escaped))

        // This registers callback 51. Calling the bound object's onShow by hand stands for the
        // page becoming visible, which is what sends the event.
        call(handle, "onShow", "[\"\$51\"]")
        (bridge.manager.findCrossObject(handle) as JsBoundObject).onShow()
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
            // The update page must be opened exactly once, with the bridge's activity as the first
            // argument.
            assertEquals(listOf<Any?>(bridge.activity), opened)
        } finally {
            MiniAppRouter.INSTANCE.init(null)
        }
    }

    @Test
    fun showModalAnswersTheButtonThePlayerPressed() {
        call(create("WxInteractive"), "showModal", "[{\"title\":\"Quit?\",\"content\":\"Progress is saved\",\"complete\":\"\$81\"}]")
        var dialog: AlertDialog? = null
        // The dialog may appear only after the main looper runs, so up to 100 drains are tried. If
        // none appears, dialog stays null and the message check fails.
        for (i in 0 until 100) {
            ShadowLooper.idleMainLooper()
            dialog = ShadowAlertDialog.getLatestAlertDialog() ?: continue
            break
        }
        assertEquals("Progress is saved", shadowOf(dialog).message)
        // Pressing the positive button must produce confirm true in the answer to callback 81.
        dialog!!.getButton(AlertDialog.BUTTON_POSITIVE).performClick()

        val answer = answer(81)
        assertTrue(answer, answer.contains("showModal:ok") && answer.contains("\"confirm\":true"))
    }

    @Test
    fun setDeviceOrientationTurnsThePageAndTheListenerHearsIt() {
        val handle = create("TapDeviceOrientation")
        // The listener is registered before the orientation is set, so callback 91 already exists
        // when the configuration change is delivered.
        call(handle, "setOrientationChangeListener", "[{\"onOrientationChange\":\"\$91\"}]")
        call(handle, "setDeviceOrientation", "[{\"value\":\"landscape\",\"complete\":\"\$92\"}]")

        assertTrue(answer(92).contains("setDeviceOrientation:ok"))
        // "landscape" must map to SENSOR_LANDSCAPE, which lets the sensor choose either landscape
        // side.
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE, bridge.activity.requestedOrientation)
        // The system turns the page; the container hands the new configuration on.
        val turned = Configuration(bridge.activity.resources.configuration).apply { orientation = Configuration.ORIENTATION_LANDSCAPE }
        (bridge.manager.findCrossObject(handle) as JsBoundObject).onConfigurationChanged(turned)
        assertTrue(answer(91).contains("\"value\":\"landscape\""))
    }
}
