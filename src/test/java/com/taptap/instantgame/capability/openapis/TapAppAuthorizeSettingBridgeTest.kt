/*
 * Checks, under Robolectric, that a game reaches TapAppAuthorizeSetting through GameBridge. The
 * permission report must reflect one granted and one ungranted permission. Opening the settings
 * page is then judged by the intent it starts and by the callback answer, and the bridge is closed
 * at the end.
 */
package com.taptap.instantgame.capability.openapis

import android.Manifest
import android.app.Application
import android.provider.Settings
import com.taptap.instantgame.capability.GameBridge
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowLooper

/** A game asks through the bridge which device permissions the app holds, and opens the app's settings page. */
@RunWith(RobolectricTestRunner::class)
class TapAppAuthorizeSettingBridgeTest {

    @Test
    fun readsPermissionsAndOpensTheSettingsPage() {
        val bridge = GameBridge()
        val activity = bridge.activity
        // Only camera is granted, so camera must read authorized while location, never granted,
        // stays denied.
        shadowOf(activity.application as Application).grantPermissions(Manifest.permission.CAMERA)
        val handle = bridge.create("TapAppAuthorizeSetting")

        val setting = bridge.call(handle, "getAppAuthorizeSetting", "[]").toString()
        assertTrue(setting, setting.contains("\"cameraAuthorized\":\"authorized\"") && setting.contains("\"locationAuthorized\":\"denied\""))

        // The "$21" given as complete names callback handle 21, whose answer is read after the
        // started intent is checked.
        bridge.call(handle, "openAppAuthorizeSetting", "[{\"complete\":\"\$21\"}]")
        // Idling the main looper lets work the call posted there run before the started activity
        // and the answer are read.
        ShadowLooper.idleMainLooper()
        val started = shadowOf(activity.application).nextStartedActivity
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, started.action)
        assertEquals("package:" + activity.packageName, started.dataString)
        assertTrue(bridge.answer(21).contains("openAppAuthorizeSetting:ok"))
        bridge.close()
    }
}
