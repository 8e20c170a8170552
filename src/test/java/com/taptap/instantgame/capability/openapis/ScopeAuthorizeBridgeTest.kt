package com.taptap.instantgame.capability.openapis

import android.app.AlertDialog
import android.content.DialogInterface
import android.view.View
import android.view.ViewGroup
import android.widget.CompoundButton
import android.widget.FrameLayout
import androidx.recyclerview.widget.RecyclerView
import com.taptap.instantgame.capability.GameBridge
import com.taptap.instantgame.sdk.runtime.database.privacy.PrivacyDbInfo
import com.taptap.instantgame.sdk.runtime.database.scope.ScopeDbInfo
import com.taptap.instantgame.sdk.runtime.permission.settings.PermissionSettingsActivity
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowAlertDialog
import org.robolectric.shadows.ShadowLooper
import unnamed.DatabaseHolder
import unnamed.LayerView
import java.io.File

/**
 * A game's scope requests (WxAuthorization.authorize): the player is asked once, a refusal is
 * kept and refused again without asking, a grant is kept; WxSettings reads the answers back from
 * the server and opens the game's permission page. The game's privacy terms (WxPrivacy) are asked
 * until the player agrees. A tap on the game's user-info button asks for scope.userInfo; granted,
 * the tap, authorize and getUserInfo answer the player's own profile as the server keeps it.
 */
@RunWith(RobolectricTestRunner::class)
class ScopeAuthorizeBridgeTest {
    private lateinit var bridge: GameBridge

    @Before
    fun setUp() {
        bridge = GameBridge(server = true)
        DatabaseHolder.INSTANCE.init(bridge.activity, File(System.getProperty("java.io.tmpdir"), "openapi-runtime-db-" + ProcessHandle.current().pid()).path)
        // What the launch keeps for the game: its agreed privacy terms and the scopes it declares.
        runBlocking {
            DatabaseHolder.privacyDb!!.invoke().insert(PrivacyDbInfo("mini1", 7, 0, 1, "{\"id\":7,\"name\":\"terms\"}"))
            DatabaseHolder.scopeDb!!.invoke().insertAll(listOf(ScopeDbInfo("scope.record", 0, "voice chat"), ScopeDbInfo("scope.camera", 0, "avatar"), ScopeDbInfo("scope.userInfo", 0, "ranking")))
        }
    }

    @After
    fun tearDown() = bridge.close()

    private fun answerDialog(button: Int) {
        repeat(500) {
            ShadowLooper.idleMainLooper()
            val dialog = ShadowAlertDialog.getLatestAlertDialog()
            if (dialog != null && dialog.isShowing) {
                dialog.getButton(button).performClick()
                ShadowLooper.idleMainLooper()
                return
            }
            Thread.sleep(20)
        }
        throw AssertionError("no dialog")
    }

    @Test
    fun refusedScopeStaysRefusedGrantedScopeIsKept() {
        // The player's info waits for its scope, which the player has not granted.
        bridge.call(bridge.create("WxUserInformation"), "getUserInfo", "[{\"complete\":\"\$10\"}]")
        assertTrue(bridge.answer(10).contains("\"errno\":6"))
        val auth = bridge.create("WxAuthorization")
        bridge.call(auth, "authorize", "[{\"scope\":\"scope.record\",\"complete\":\"\$11\"}]")
        answerDialog(DialogInterface.BUTTON_NEGATIVE)
        assertTrue(bridge.answer(11).contains("\"errno\":103"))

        ShadowAlertDialog.reset()
        bridge.call(auth, "authorize", "[{\"scope\":\"scope.record\",\"complete\":\"\$12\"}]")
        assertTrue(bridge.answer(12).contains("\"errno\":103"))
        assertEquals(null, ShadowAlertDialog.getLatestAlertDialog())

        bridge.call(auth, "authorize", "[{\"scope\":\"scope.camera\",\"complete\":\"\$13\"}]")
        answerDialog(AlertDialog.BUTTON_POSITIVE)
        assertTrue(bridge.answer(13).contains("authorize:ok"))
        assertEquals(1, runBlocking { DatabaseHolder.scopeDb!!.invoke().scopeInfo("scope.camera") }!!.status)

        // The answers went up to the server; getSetting reads them back.
        val settings = bridge.create("WxSettings")
        bridge.call(settings, "getSetting", "[{\"complete\":\"\$14\"}]")
        val setting = bridge.answer(14)
        assertTrue(setting, setting.contains("\"scope.record\":false") && setting.contains("\"scope.camera\":true"))

        bridge.call(settings, "openSetting", "[{\"complete\":\"\$15\"}]")
        val page = shadowOf(bridge.activity).nextStartedActivity
        assertEquals(PermissionSettingsActivity::class.java.name, page.component!!.className)
        assertEquals("mini1", page.getStringExtra("instant_game_id"))
    }

    @Test
    fun theUserInfoButtonAsksForTheScopeAndTheAnswerStands() {
        bridge.server!!.setProfile("ann", "Ann", "https://127.0.0.1/ann.png")
        // The game's user-info button, on the page's top layer.
        val top = FrameLayout(bridge.activity)
        bridge.answers["dispatchEvent"] = object : LayerView {
            override fun addView(view: View) = top.addView(view)
            override fun addLayerView(view: View) = top.addView(view)
            override fun removeView(view: View) = top.removeView(view)
        }
        val button = bridge.create("UserInfoButton")
        bridge.call(button, "#SETDATA", "[{\"type\":\"text\",\"text\":\"me\",\"style\":{\"left\":0,\"top\":0,\"width\":200,\"height\":40}}]")
        bridge.call(button, "onTap", "[\"\$18\"]")
        ShadowLooper.idleMainLooper()
        // A tap asks the player for scope.userInfo; granted, the tap answers the player's profile.
        top.getChildAt(0).performClick()
        answerDialog(AlertDialog.BUTTON_POSITIVE)
        val tap = bridge.answer(18)
        assertTrue(tap, tap.contains("\"nickName\":\"Ann\""))

        // The answer stands: authorize and getUserInfo need no second prompt.
        ShadowAlertDialog.reset()
        bridge.call(bridge.create("WxAuthorization"), "authorize", "[{\"scope\":\"scope.userInfo\",\"complete\":\"\$16\"}]")
        assertTrue(bridge.answer(16).contains("authorize:ok"))
        bridge.call(bridge.create("WxUserInformation"), "getUserInfo", "[{\"complete\":\"\$17\"}]")
        val info = bridge.answer(17)
        assertTrue(info, info.contains("getUserInfo:ok") && info.contains("\"nickName\":\"Ann\"") && info.contains("ann.png"))
        assertEquals(null, ShadowAlertDialog.getLatestAlertDialog())
    }

    @Test
    fun privacyTermsAskedUntilAgreed() {
        runBlocking { DatabaseHolder.privacyDb!!.invoke().insert(PrivacyDbInfo("mini1", 7, 0, 0, "{\"id\":7,\"name\":\"terms\"}")) }
        val privacy = bridge.create("WxPrivacy")
        bridge.call(privacy, "requirePrivacyAuthorize", "[{\"complete\":\"\$21\"}]")
        answerDialog(DialogInterface.BUTTON_NEGATIVE)
        assertTrue(bridge.answer(21).contains("\"errno\":104"))

        bridge.call(privacy, "requirePrivacyAuthorize", "[{\"complete\":\"\$22\"}]")
        answerDialog(DialogInterface.BUTTON_POSITIVE)
        assertTrue(bridge.answer(22).contains("requirePrivacyAuthorize:ok"))

        bridge.call(privacy, "getPrivacySetting", "[{\"complete\":\"\$23\"}]")
        val setting = bridge.answer(23)
        assertTrue(setting, setting.contains("\"needAuthorization\":false") && setting.contains("\"privacyContractName\":\"terms\""))
    }

    private fun switchIn(view: View): CompoundButton? = when (view) {
        is CompoundButton -> view
        is ViewGroup -> (0 until view.childCount).firstNotNullOfOrNull { switchIn(view.getChildAt(it)) }
        else -> null
    }

    @Test
    fun thePermissionPageSwitchesAScopeAndAnswersOpenSettingOnLeaving() {
        val settings = bridge.create("WxSettings")
        bridge.call(settings, "openSetting", "[{\"complete\":\"\$31\"}]")
        val page = Robolectric.buildActivity(PermissionSettingsActivity::class.java,
            shadowOf(bridge.activity).nextStartedActivity).setup()
        val list = page.get().settingsView.recyclerView as RecyclerView
        repeat(250) {
            if (list.childCount < 2) {
                Thread.sleep(20)
                ShadowLooper.idleMainLooper()
                list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY))
                list.layout(0, 0, 1080, 1920)
            }
        }
        // The rows are the game's scopes, in their stored order, each switch showing its stored answer.
        val scopes = runBlocking { DatabaseHolder.scopeDb!!.invoke().allScopes() }.map { it.scopeName to (it.status == 1) }
        val first = switchIn(list.getChildAt(0))!!
        assertEquals(scopes[0].second, first.isChecked)
        first.performClick()
        page.pause().stop().destroy()
        val answer = bridge.answer(31)
        assertTrue(answer, answer.contains("\"${scopes[0].first}\":${!scopes[0].second}")
            && answer.contains("\"${scopes[1].first}\":${scopes[1].second}"))
    }
}
