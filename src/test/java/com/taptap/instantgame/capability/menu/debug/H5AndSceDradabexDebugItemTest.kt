/*
 * Checks that the debug menu's upload-log entry, made for a develop H5 game, opens the host's
 * upload dialog exactly once. The dialog must carry the game's id, a non-empty screenshot file and
 * device info that mentions totalPssMb. A proxy host router records each
 * OpenGameUploadLogDialogBean passed as the second argument of openUploadGameLogDialog. The entry
 * is built by reflection through its no-argument constructor, then bound to the page before it is
 * clicked.
 */
package com.taptap.instantgame.capability.menu.debug

import com.taptap.instantgame.capability.GameBridge
import com.taptap.instantgame.capability.dependency.bean.GameInfo
import com.taptap.instantgame.capability.dependency.bean.OpenGameUploadLogDialogBean
import com.taptap.instantgame.capability.dependency.host.IHostRouter
import com.taptap.instantgame.capability.dependency.menu.IMenuItem
import com.taptap.instantgame.capability.dependency.utils.MiniAppRouter
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowLooper
import java.io.File
import java.lang.reflect.Proxy
import java.util.Collections

/** The debug menu's upload-log item of a develop H5 game: it screenshots the game and opens the host's upload dialog with the screenshot, the logs and the memory in use. */
@RunWith(RobolectricTestRunner::class)
class H5AndSceDradabexDebugItemTest {

    @Test
    fun uploadLogItemHandsTheHostTheScreenshot() {
        val bridge = GameBridge()
        val opened = Collections.synchronizedList(ArrayList<OpenGameUploadLogDialogBean>())
        MiniAppRouter.INSTANCE.init(Proxy.newProxyInstance(javaClass.classLoader, arrayOf(IHostRouter::class.java)) { _, method, args ->
            if (method.name == "openUploadGameLogDialog") opened.add(args[1] as OpenGameUploadLogDialogBean)
            null
        } as IHostRouter)
        try {
            val info = GameInfo(tapAppId = "1001", appId = "h5g1", gameType = "h5", sessionId = "s1", versionId = 3, packageId = 1,
                isDevelop = true, gameFilePath = "", isFullPackage = true)
            // The menu panel makes its items from their classes.
            val item = Class.forName("com.taptap.instantgame.capability.menu.debug.H5AndSceDradabexDebugItem")
                .getDeclaredConstructor().newInstance() as IMenuItem
            assertTrue(item.shouldShow(info))
            // Binding comes before the click, in the same order as an item that is shown first and
            // then picked.
            item.bindMenuItemView(bridge.activity, null, null, null, info)
            item.onItemClick(bridge.activity, info, null)

            // Same polling as the other menu tests: up to 250 rounds of draining the main looper
            // and sleeping 20 ms, ending early once a dialog is recorded.
            for (i in 0 until 250) {
                ShadowLooper.idleMainLooper()
                if (opened.isNotEmpty()) break
                Thread.sleep(20)
            }
            // single() throws if the dialog was opened zero times or more than once, so one click
            // must give exactly one dialog.
            val bean = opened.single()
            assertTrue(bean.miniAppId == "h5g1" && File(bean.screenshotImageFilePath!!).length() > 0)
            // The device info text is passed as the failure message, so a failing run prints what
            // was actually sent.
            assertTrue(bean.extraDeviceInfo, bean.extraDeviceInfo!!.contains("totalPssMb"))
        } finally {
            // Cleared in finally so the proxy router never reaches another test, even after a
            // failed assertion.
            MiniAppRouter.INSTANCE.init(null)
            bridge.close()
        }
    }
}
