package com.taptap.instantgame.capability.beforeexit.shortcut

import android.app.Activity
import com.taptap.instantgame.capability.dependency.bean.GameInfo
import com.taptap.instantgame.capability.entities.GameInfoWrapper
import com.tencent.mmkv.MMKV
import com.tencent.mmkv.MMKVLogLevel
import java.io.File
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowDialog

@RunWith(RobolectricTestRunner::class)
class ShortcutGuideControllerTest {

    private fun game(type: String) = GameInfoWrapper(
        GameInfo(tapAppId = "shortcut-guide-test", appId = "exit-game", gameType = type, versionId = 1, packageId = 1, gameFilePath = "", isFullPackage = true)
    )

    // On exit the add-to-desktop guide shows only once the game has been played 20 seconds; a
    // switch to another game starts the count again, and tool games never get it.
    @Test
    fun shortcutGuideWaitsForPlayTime() {
        val activity = Robolectric.buildActivity(Activity::class.java).setup().get()
        // The guide's show history lives in MMKV, as the host initializes it.
        MMKV.initialize(activity, File(activity.filesDir, "mmkv").path, MMKVLogLevel.LevelWarning)
        val info = game("instant")
        val guide = ShortcutGuideController(activity, { info }, {})
        assertFalse(guide.checkToShowDialog())
        guide.onTimeTick(19_000L)
        assertFalse(guide.checkToShowDialog())
        guide.onTimeTick(20_000L)
        assertTrue(guide.checkToShowDialog())
        assertTrue(ShadowDialog.getLatestDialog().isShowing)
        guide.onSwitchGame()
        assertFalse(ShadowDialog.getLatestDialog().isShowing)
        assertFalse(guide.checkToShowDialog())

        val tool = ShortcutGuideController(activity, { game("game_tool") }, {})
        tool.onTimeTick(60_000L)
        assertFalse(tool.checkToShowDialog())
    }
}
