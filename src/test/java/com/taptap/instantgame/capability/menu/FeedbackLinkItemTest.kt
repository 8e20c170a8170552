/*
 * Checks that picking the feedback entry of an H5 game reaches the host router with the game's app
 * id. A dynamic proxy acts as the host router and records the second argument of each
 * handleFeedbackLink call; every other router method just returns null.
 */
package com.taptap.instantgame.capability.menu

import com.taptap.instantgame.capability.GameBridge
import com.taptap.instantgame.capability.dependency.bean.GameInfo
import com.taptap.instantgame.capability.dependency.feedback.FeedbackLinkData
import com.taptap.instantgame.capability.dependency.host.IHostRouter
import com.taptap.instantgame.capability.dependency.utils.MiniAppRouter
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowLooper
import java.io.File
import java.lang.reflect.Proxy
import java.util.Collections

/** The menu's feedback item: it keeps the game's screenshot and memory for the host, then hands the host the feedback link. */
@RunWith(RobolectricTestRunner::class)
class FeedbackLinkItemTest {

    @Test
    fun feedbackHandsTheHostTheGamesScreenshot() {
        val bridge = GameBridge()
        val links = Collections.synchronizedList(ArrayList<Any?>())
        MiniAppRouter.INSTANCE.init(Proxy.newProxyInstance(javaClass.classLoader, arrayOf(IHostRouter::class.java)) { _, method, args ->
            if (method.name == "handleFeedbackLink") links.add(args[1])
            null
        } as IHostRouter)
        try {
            val info = GameInfo(tapAppId = "1001", appId = "h5g1", gameType = "h5", sessionId = "s1", versionId = 3, packageId = 1,
                gameFilePath = "", isFullPackage = true)
            val item = FeedbackLinkItem()
            assertTrue(item.shouldShow(info))
            item.onItemClick(bridge.activity, info, null)

            // The result may arrive after the click returns, so each round drains the main looper
            // and then sleeps 20 ms. The loop stops at the first recorded link or after 250
            // rounds, about five seconds.
            for (i in 0 until 250) {
                ShadowLooper.idleMainLooper()
                if (links.isNotEmpty()) break
                Thread.sleep(20)
            }
            assertEquals(listOf<Any?>("h5g1"), links)
            // Both values are read from the shared FeedbackLinkData singleton, which the click
            // fills before the host is called.
            assertTrue(File(FeedbackLinkData.INSTANCE.screenshotPath!!).length() > 0 && FeedbackLinkData.INSTANCE.totalPssMb != null)
        } finally {
            MiniAppRouter.INSTANCE.init(null)
            bridge.close()
        }
    }
}
