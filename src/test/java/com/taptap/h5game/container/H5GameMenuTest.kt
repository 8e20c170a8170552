/*
 * Robolectric tests that start the H5 game container as a launch does and check its menu. start()
 * runs the startup steps, has the H5 delegate start a game from a set of extras, then builds
 * H5GameActivity from the intent that call launched and drains the main looper. The first test
 * opens the menu panel, finds the restart entry by its text, and checks that clicking it sets the
 * activity's restart request. The second reaches the page's JavaScript interface, creates a WxMenu
 * object through #CREATE, and compares the rectangle it reports with the menu button's position on
 * screen.
 */
package com.taptap.h5game.container

import android.content.ComponentName
import android.os.Bundle
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.webkit.WebView
import android.widget.TextView
import com.google.gson.JsonParser
import com.taptap.h5game.container.web.GameWebViewInterface
import com.taptap.instantgame.capability.dependency.R
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowSystemClock
import java.time.Duration
import unnamed.ControllerDelegates
import unnamed.LazyValueFactory
import unnamed.StartupTaskRunner2

/** The H5 container's menu button opens the menu panel with the host's items; its restart item restarts the game. */
@RunWith(RobolectricTestRunner::class)
class H5GameMenuTest {

    /**
     * Depth-first search that returns the first TextView whose text equals the given string
     * exactly, or null when no descendant matches.
     */
    private fun find(view: View, text: String): View? = when {
        view is TextView && view.text.toString() == text -> view
        view is ViewGroup -> (0 until view.childCount).firstNotNullOfOrNull { find(view.getChildAt(it), text) }
        else -> null
    }

    private fun start(): H5GameActivity {
        val app = RuntimeEnvironment.getApplication()
        // Marks the TapDB service as unbindable, so any bind to it during the start reports
        // failure instead of connecting.
        shadowOf(app).declareComponentUnbindable(ComponentName(app, "com.taptap.instantgame.capability.statistics.tapdb.TapDBMainProcessService"))
        // The same start sequence that GameBridge and MainProcessServiceProxyTest run: step 3,
        // then the value factory, then step 4, in this order.
        StartupTaskRunner2(app, 3).invoke()
        LazyValueFactory(10).invoke()
        StartupTaskRunner2(app, 4).invoke()
        val extras = Bundle().apply {
            putString("appId", "h5g1")
            putString("session_id", "s-h5")
            putString("gameName", "Demo")
            putString("h5_game_url", "http://127.0.0.1/index.html")
        }
        // startH5Game must return true. The intent it starts is held by the shadow application and
        // taken on the next line, which would get null if nothing had been started.
        assertTrue(ControllerDelegates.h5.startH5Game(app, "h5g1", extras))
        val game = Robolectric.buildActivity(H5GameActivity::class.java, shadowOf(app).nextStartedActivity).setup().get()
        // Runs the work the activity's setup posted to the main looper, so the page and its views
        // exist before the tests use them.
        shadowOf(Looper.getMainLooper()).idle()
        return game
    }

    @Test
    fun menuPanelRestartsTheGame() {
        val app = RuntimeEnvironment.getApplication()
        val game = start()
        game.findViewById<View>(R.id.iv_menu)!!.performClick()
        shadowOf(Looper.getMainLooper()).idle()
        val panel = ShadowDialog.getLatestDialog()
        assertTrue(panel.isShowing)
        var item = find(panel.window!!.decorView, app.getString(com.taptap.lite.R.string.minisdk_game_restart_v2))
        // The matched TextView may not carry the click listener itself, so the search climbs
        // through its parents to the first one that does, ending at null above the root.
        while (item != null && !item.hasOnClickListeners()) item = item.parent as? View
        // The panel ignores a click that follows another within its double-click window.
        ShadowSystemClock.advanceBy(Duration.ofSeconds(2))
        item!!.performClick()
        shadowOf(Looper.getMainLooper()).idle()
        assertTrue(game.restartRequested)
    }

    /** The page's script asks WxMenu where the menu button is: the container's menu answers in dp. */
    @Test
    fun menuButtonRectComesFromTheContainersMenu() {
        val game = start()
        val api = shadowOf(game.webView!!.view as WebView).getJavascriptInterface("H5GameAPI") as GameWebViewInterface
        // Handle 2 takes #CREATE, the same handle GameBridge.create uses, and the string it
        // returns is the new WxMenu object's handle.
        val menu = api.onJsCall(2, "#CREATE", "[\"WxMenu\"]").toInt()
        val rect = JsonParser.parseString(api.onJsCall(menu, "getMenuButtonBoundingClientRect", "[]")).asJsonObject
        val place = IntArray(2).also { game.findViewById<View>(R.id.iv_menu)!!.getLocationOnScreen(it) }
        // getLocationOnScreen gives pixels, so dividing by density converts the position to dp. At
        // x = 900 px and density 3, the reported right edge must be at least 300. The rectangle is
        // the failure message.
        assertTrue("$rect", rect["width"].asInt > 0 && rect["right"].asInt >= place[0] / game.resources.displayMetrics.density)
    }
}
