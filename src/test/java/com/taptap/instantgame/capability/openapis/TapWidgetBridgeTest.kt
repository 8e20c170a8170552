package com.taptap.instantgame.capability.openapis

import android.app.Activity
import com.taptap.instantgame.capability.dependency.bean.CreateShortcutResult
import com.taptap.instantgame.capability.dependency.bean.DeviceErrorCode
import com.taptap.instantgame.capability.dependency.bean.GameInfo
import com.taptap.instantgame.capability.dependency.bean.ShortcutStatus
import com.taptap.instantgame.capability.dependency.bean.ShortcutStatusResultCode
import com.taptap.instantgame.capability.dependency.host.IDesktopShortcut
import com.taptap.instantgame.capability.dependency.utils.DesktopShortcutUtil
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

/** A game asks for its home-screen shortcut through the bridge; TapWidget answers from the host's shortcut service. */
@RunWith(RobolectricTestRunner::class)
class TapWidgetBridgeTest {
    private val sent: MutableList<String> = Collections.synchronizedList(ArrayList())
    private val sender = JsonSender { js, _ -> sent.add(js) }
    private lateinit var manager: ObjectManager
    private val asked = ArrayList<String>()

    @Before
    fun setUp() {
        val activity = Robolectric.buildActivity(Activity::class.java).setup().get()
        val gameInfo = GameInfoWrapper(GameInfo(tapAppId = "1001", appId = "mini1", gameType = "instant", versionId = 1, packageId = 1, gameFilePath = "", isFullPackage = true))
        val page = Proxy.newProxyInstance(javaClass.classLoader, arrayOf(GameHost::class.java)) { _, method, _ ->
            when (method.name) {
                "getActivity", "getContext" -> activity
                "getNavigation" -> gameInfo
                else -> null
            }
        } as GameHost
        // The host's shortcut service: this game's shortcut is pinned, and adding it again is a duplicate.
        DesktopShortcutUtil.INSTANCE.init(object : IDesktopShortcut {
            override fun checkShortcutStatus(appId: String): ShortcutStatus {
                asked.add(appId)
                return ShortcutStatus(ShortcutStatusResultCode.SUCCESS, true, true, true, true)
            }

            override suspend fun createDesktopShortcut(appId: String): Any =
                CreateShortcutResult.QUICK_START_ERROR_ADD_DUPLICATED
        })
        manager = ObjectManager(sender, SceLogger(5), page)
        CrossObjectRegistry.register(TapWidget::class.java)
    }

    @After
    fun tearDown() = DesktopShortcutUtil.INSTANCE.init(null)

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
    fun statusAndCreateReachTheGame() {
        val handle = call(2L, "#CREATE", "[\"TapWidget\"]").toString().toLong()
        call(handle, "hasHomeScreenWidgetAndPinned", "[{\"complete\":\"\$31\"}]")
        val status = answer(1)
        assertEquals(listOf("mini1"), asked)
        assertTrue(status, status.contains("\"isPinned\":true"))

        call(handle, "createHomeScreenWidget", "[{\"complete\":\"\$33\"}]")
        val created = answer(2)
        assertTrue(created, created.contains("\"errno\":${DeviceErrorCode.DESK_WIDGET_ERROR_ADD_DUPLICATED.errno}"))
    }
}
