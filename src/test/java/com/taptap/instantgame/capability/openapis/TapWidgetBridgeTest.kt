package com.taptap.instantgame.capability.openapis

import com.taptap.instantgame.capability.GameBridge
import com.taptap.instantgame.capability.dependency.bean.CreateShortcutResult
import com.taptap.instantgame.capability.dependency.bean.DeviceErrorCode
import com.taptap.instantgame.capability.dependency.bean.ShortcutStatus
import com.taptap.instantgame.capability.dependency.bean.ShortcutStatusResultCode
import com.taptap.instantgame.capability.dependency.host.IDesktopShortcut
import com.taptap.instantgame.capability.dependency.utils.DesktopShortcutUtil
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/** A game asks for its home-screen shortcut through the bridge; TapWidget answers from the host's shortcut service. */
@RunWith(RobolectricTestRunner::class)
class TapWidgetBridgeTest {
    private lateinit var bridge: GameBridge
    private val asked = ArrayList<String>()

    @Before
    fun setUp() {
        bridge = GameBridge()
        // The host's shortcut service: this game's shortcut is pinned, and adding it again is a duplicate.
        DesktopShortcutUtil.INSTANCE.init(object : IDesktopShortcut {
            override fun checkShortcutStatus(appId: String): ShortcutStatus {
                asked.add(appId)
                return ShortcutStatus(ShortcutStatusResultCode.SUCCESS, true, true, true, true)
            }

            override suspend fun createDesktopShortcut(appId: String): Any =
                CreateShortcutResult.QUICK_START_ERROR_ADD_DUPLICATED
        })
    }

    @After
    fun tearDown() {
        DesktopShortcutUtil.INSTANCE.init(null)
        bridge.close()
    }

    @Test
    fun statusAndCreateReachTheGame() {
        val handle = bridge.create("TapWidget")
        bridge.call(handle, "hasHomeScreenWidgetAndPinned", "[{\"complete\":\"\$31\"}]")
        val status = bridge.answer(31)
        assertEquals(listOf("mini1"), asked)
        assertTrue(status, status.contains("\"isPinned\":true"))

        bridge.call(handle, "createHomeScreenWidget", "[{\"complete\":\"\$33\"}]")
        val created = bridge.answer(33)
        assertTrue(created, created.contains("\"errno\":${DeviceErrorCode.DESK_WIDGET_ERROR_ADD_DUPLICATED.errno}"))
    }
}
