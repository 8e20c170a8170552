package com.taptap.instantgame.capability.openapis

import android.content.ComponentName
import android.content.Intent
import android.content.pm.ShortcutManager
import com.taptap.instantgame.capability.GameBridge
import com.taptap.instantgame.capability.dependency.bean.DeviceErrorCode
import com.taptap.lite.game.LiteMainProcessService
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowLooper

/**
 * A game asks for its home-screen shortcut through the bridge: the game's host asks the main
 * process (LiteMainProcessService), which pins it with the launcher; the shortcut opens the home
 * app on the game's link, and a second request is a duplicate.
 */
@RunWith(RobolectricTestRunner::class)
class TapWidgetBridgeTest {
    private lateinit var bridge: GameBridge

    @After
    fun tearDown() = bridge.close()

    @Test
    fun theMainProcessPinsTheGamesShortcut() {
        val app = RuntimeEnvironment.getApplication()
        val main = ComponentName(app, LiteMainProcessService::class.java)
        shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(Intent().setComponent(main), main,
            Robolectric.setupService(LiteMainProcessService::class.java).onBind(Intent()))
        bridge = GameBridge()
        // The bind the container's start made completes on the main looper.
        ShadowLooper.idleMainLooper()
        val handle = bridge.create("TapWidget")
        bridge.call(handle, "hasHomeScreenWidgetAndPinned", "[{\"complete\":\"\$31\"}]")
        val before = bridge.answer(31)
        assertTrue(before, before.contains("\"isPinned\":false"))

        bridge.call(handle, "createHomeScreenWidget", "[{\"complete\":\"\$32\"}]")
        val created = bridge.answer(32)
        assertTrue(created, created.contains("createHomeScreenWidget:ok"))
        val pinned = app.getSystemService(ShortcutManager::class.java)!!.pinnedShortcuts.single()
        assertEquals(Intent.ACTION_VIEW, pinned.intent!!.action)
        assertEquals("exampleapp://home/game?id=mini1", pinned.intent!!.dataString)

        bridge.call(handle, "hasHomeScreenWidgetAndPinned", "[{\"complete\":\"\$33\"}]")
        val after = bridge.answer(33)
        assertTrue(after, after.contains("\"isPinned\":true"))
        bridge.call(handle, "createHomeScreenWidget", "[{\"complete\":\"\$34\"}]")
        val again = bridge.answer(34)
        assertTrue(again, again.contains("\"errno\":${DeviceErrorCode.DESK_WIDGET_ERROR_ADD_DUPLICATED.errno}"))
    }
}
