package com.taptap.instantgame.capability.openapis

import android.Manifest
import android.app.Activity
import android.app.Application
import android.provider.Settings
import com.taptap.instantgame.capability.dependency.page.IGamePageHost
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowLooper
import unnamed.CrossObjectRegistry
import unnamed.GameHost
import unnamed.JsonSender
import unnamed.ObjectManager
import unnamed.RequestPayload
import unnamed.SceLogger
import java.lang.reflect.Proxy
import java.util.Collections

/** A game asks through the bridge which device permissions the app holds, and opens the app's settings page. */
@RunWith(RobolectricTestRunner::class)
class TapAppAuthorizeSettingBridgeTest {
    private val sent: MutableList<String> = Collections.synchronizedList(ArrayList())
    private val sender = JsonSender { js, _ -> sent.add(js) }

    @Test
    fun readsPermissionsAndOpensTheSettingsPage() {
        val activity = Robolectric.buildActivity(Activity::class.java).setup().get()
        shadowOf(activity.application as Application).grantPermissions(Manifest.permission.CAMERA)
        val page = Proxy.newProxyInstance(javaClass.classLoader, arrayOf(GameHost::class.java, IGamePageHost::class.java)) { _, method, _ ->
            if (method.name == "getActivity" || method.name == "getContext") activity else null
        } as GameHost
        val manager = ObjectManager(sender, SceLogger(5), page)
        CrossObjectRegistry.register(TapAppAuthorizeSetting::class.java)
        fun call(handle: Long, method: String, args: String) =
            manager.findCrossObject(handle)!!.onCrossMethod(RequestPayload(method, args, sender, manager.worker))
        val handle = call(2L, "#CREATE", "[\"TapAppAuthorizeSetting\"]").toString().toLong()

        val setting = call(handle, "getAppAuthorizeSetting", "[]").toString()
        assertTrue(setting, setting.contains("\"cameraAuthorized\":\"authorized\"") && setting.contains("\"locationAuthorized\":\"denied\""))

        call(handle, "openAppAuthorizeSetting", "[{\"complete\":\"\$21\"}]")
        ShadowLooper.idleMainLooper()
        val started = shadowOf(activity.application).nextStartedActivity
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, started.action)
        assertEquals("package:" + activity.packageName, started.dataString)
        ShadowLooper.idleMainLooper()
        assertTrue(sent.toString(), sent.any { it.startsWith("tj.onNativeCall({\"handle\":21,\"method\":\"#RUN\"") && it.contains("openAppAuthorizeSetting:ok") })
    }
}
