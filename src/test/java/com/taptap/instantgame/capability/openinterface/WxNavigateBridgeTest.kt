package com.taptap.instantgame.capability.openinterface

import android.app.Activity
import android.content.Intent
import com.taptap.instantgame.capability.dependency.bean.GameInfo
import com.taptap.instantgame.capability.dependency.bean.OpenGameNavDialogBean
import com.taptap.instantgame.capability.dependency.host.IHostRouter
import com.taptap.instantgame.capability.dependency.utils.MiniAppRouter
import com.taptap.instantgame.capability.entities.GameInfoWrapper
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowLooper
import unnamed.CrossObjectRegistry
import unnamed.GameHost
import unnamed.JsonSender
import unnamed.ObjectManager
import unnamed.RequestPayload
import unnamed.SceLogger
import java.lang.reflect.Proxy
import java.util.Collections

/** A game asks to go to another mini-game: the host's navigation dialog answers by broadcast, and a second navigation in the same session is refused. */
@RunWith(RobolectricTestRunner::class)
class WxNavigateBridgeTest {
    private val sent: MutableList<String> = Collections.synchronizedList(ArrayList())
    private val sender = JsonSender { js, _ -> sent.add(js) }
    private lateinit var manager: ObjectManager
    private lateinit var activity: Activity
    private val dialogs = ArrayList<OpenGameNavDialogBean>()

    @Before
    fun setUp() {
        activity = Robolectric.buildActivity(Activity::class.java).setup().get()
        val gameInfo = GameInfoWrapper(GameInfo(tapAppId = "1001", appId = "mini1", gameType = "instant", sessionId = "s1", versionId = 1, packageId = 1, gameFilePath = "", isFullPackage = true))
        val page = Proxy.newProxyInstance(javaClass.classLoader, arrayOf(GameHost::class.java)) { _, method, _ ->
            when (method.name) {
                "getActivity", "getContext" -> activity
                "getNavigation" -> gameInfo
                else -> null
            }
        } as GameHost
        // The host's router: it records the navigation dialog it is asked to open.
        MiniAppRouter.INSTANCE.init(Proxy.newProxyInstance(javaClass.classLoader, arrayOf(IHostRouter::class.java)) { _, method, args ->
            if (method.name == "openGameNavDialog") dialogs.add(args[1] as OpenGameNavDialogBean)
            null
        } as IHostRouter)
        manager = ObjectManager(sender, SceLogger(5), page)
        CrossObjectRegistry.register(WxNavigate::class.java)
    }

    @After
    fun tearDown() = MiniAppRouter.INSTANCE.init(null)

    private fun call(handle: Long, method: String, args: String) =
        manager.findCrossObject(handle)!!.onCrossMethod(RequestPayload(method, args, sender, manager.worker))

    private fun answer(count: Int): String {
        repeat(500) {
            ShadowLooper.idleMainLooper()
            synchronized(sent) { sent.filter { it.contains("errMsg") }.getOrNull(count - 1) }?.let { return it }
            Thread.sleep(20)
        }
        throw AssertionError("no answer: $sent")
    }

    @Test
    fun navigateOnceThroughTheHostDialog() {
        val handle = call(2L, "#CREATE", "[\"WxNavigate\"]").toString().toLong()
        call(handle, "navigateToMiniProgram", "[{\"appIds\":[\"mini2\",\"mini1\"],\"extraData\":{\"k\":1},\"complete\":\"\$31\"}]")
        repeat(50) { if (dialogs.isEmpty()) { ShadowLooper.idleMainLooper(); Thread.sleep(10) } }
        // The game's own id is dropped; the dialog's session is the game's launch session.
        assertEquals(listOf("mini2"), dialogs.single().miniAppIdList)
        activity.applicationContext.sendBroadcast(Intent("com.taptap.instantgame.game_nav_dialog_open")
            .putExtra("sessionId", dialogs.single().openDialogSessionId).putExtra("success", true))
        val ok = answer(1)
        assertTrue(ok, ok.contains("navigateToMiniProgram:ok"))

        call(handle, "navigateToMiniProgram", "[{\"appId\":\"mini3\",\"complete\":\"\$32\"}]")
        val refused = answer(2)
        assertTrue(refused, refused.contains("navigate times exceeded"))
        assertEquals(1, dialogs.size)
    }
}
