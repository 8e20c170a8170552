package com.taptap.instantgame.capability.openinterface

import android.content.Intent
import android.os.Bundle
import com.taptap.instantgame.capability.GameBridge
import com.taptap.instantgame.capability.dependency.bean.GameInfo
import com.taptap.instantgame.capability.dependency.bean.OpenGameNavDialogBean
import com.taptap.instantgame.capability.dependency.enteroptions.EnterOptionManager
import com.taptap.instantgame.capability.dependency.host.IHostRouter
import com.taptap.instantgame.capability.dependency.utils.MiniAppRouter
import com.taptap.instantgame.capability.entities.GameInfoWrapper
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowLooper
import java.lang.reflect.Proxy

/** A game asks to go to another mini-game: the host's navigation dialog answers by broadcast, and a second navigation in the same session is refused. */
@RunWith(RobolectricTestRunner::class)
class WxNavigateBridgeTest {
    private lateinit var bridge: GameBridge
    private val dialogs = ArrayList<OpenGameNavDialogBean>()

    @Before
    fun setUp() {
        bridge = GameBridge()
        // The host's router: it records the navigation dialog it is asked to open.
        MiniAppRouter.INSTANCE.init(Proxy.newProxyInstance(javaClass.classLoader, arrayOf(IHostRouter::class.java)) { _, method, args ->
            if (method.name == "openGameNavDialog") dialogs.add(args[1] as OpenGameNavDialogBean)
            null
        } as IHostRouter)
        // The lite game binds WxNavigate's name to its stand-in; the capability itself is bound by hand.
        bridge.register(WxNavigate::class.java)
    }

    @After
    fun tearDown() {
        MiniAppRouter.INSTANCE.init(null)
        bridge.close()
    }

    @Test
    fun navigateOnceThroughTheHostDialog() {
        val handle = bridge.create("WxNavigate")
        bridge.call(handle, "navigateToMiniProgram", "[{\"appIds\":[\"mini2\",\"mini1\"],\"extraData\":{\"k\":1},\"complete\":\"\$31\"}]")
        repeat(50) { if (dialogs.isEmpty()) { ShadowLooper.idleMainLooper(); Thread.sleep(10) } }
        // The game's own id is dropped; the dialog's session is the game's launch session.
        assertEquals(listOf("mini2"), dialogs.single().miniAppIdList)
        bridge.activity.applicationContext.sendBroadcast(Intent("com.taptap.instantgame.game_nav_dialog_open")
            .putExtra("sessionId", dialogs.single().openDialogSessionId).putExtra("success", true))
        val ok = bridge.answer(31)
        assertTrue(ok, ok.contains("navigateToMiniProgram:ok"))

        bridge.call(handle, "navigateToMiniProgram", "[{\"appId\":\"mini3\",\"complete\":\"\$32\"}]")
        val refused = bridge.answer(32)
        assertTrue(refused, refused.contains("navigate times exceeded"))
        assertEquals(1, dialogs.size)
    }

    @Test
    fun aSecondNavigateWhileTheDialogIsOpenIsRefusedAndTheFirstIsAnswered() {
        // A launch session of its own, so the count another case leaves in the process refuses nothing here.
        bridge.answers["getNavigation"] = GameInfoWrapper(GameInfo(tapAppId = "1001", appId = "mini1", gameType = "instant", sessionId = "s2", versionId = 1, packageId = 1, gameFilePath = "", isFullPackage = true))
        val handle = bridge.create("WxNavigate")
        bridge.call(handle, "navigateToMiniProgram", "[{\"appId\":\"mini2\",\"complete\":\"\$33\"}]")
        repeat(50) { if (dialogs.isEmpty()) { ShadowLooper.idleMainLooper(); Thread.sleep(10) } }
        bridge.call(handle, "navigateToMiniProgram", "[{\"appId\":\"mini3\",\"complete\":\"\$34\"}]")
        val refused = bridge.answer(34)
        assertTrue(refused, refused.contains("navigate in progress"))

        bridge.activity.applicationContext.sendBroadcast(Intent("com.taptap.instantgame.game_nav_dialog_open")
            .putExtra("sessionId", "s2").putExtra("success", true))
        val ok = bridge.answer(33)
        assertTrue(ok, ok.contains("navigateToMiniProgram:ok"))
        assertEquals(1, dialogs.size)
    }

    @Test
    fun aLaterLaunchWithoutNavDataLeavesNoGameToGoBackTo() {
        val enterOptions = EnterOptionManager(bridge.activity, null)
        bridge.answers["getEnterOptionManager"] = enterOptions
        // Opened by mini0's navigateToMiniProgram, then opened again from the home's list.
        enterOptions.onCreate(Bundle().apply {
            putString("appId", "mini1")
            putString("game_nav_data", "{\"fromGameInfo\":{\"miniAppId\":\"mini0\",\"navigateType\":\"navigate\"}}")
        })
        enterOptions.onNewIntent(Bundle().apply { putString("appId", "mini1") })

        bridge.call(bridge.create("WxNavigate"), "navigateBackMiniProgram", "[{\"complete\":\"\$35\"}]")
        val answer = bridge.answer(35)
        assertTrue(answer, answer.contains("navigateBackMiniProgram:fail no targetAppId"))
    }
}
