/*
 * Drives TapShare through GameBridge with a fake host share provider and a server-side share
 * template, then clicks through the real share-to-friend dialog. The provider offers one friend
 * and records each friend share into a list. The test waits for the dialog's list to fill, picks
 * the friend and sends. It then checks the game's onShareMessage answer and the recorded card's
 * slogan and tracked link.
 */
package com.taptap.instantgame.capability.openapis

import android.app.Activity
import android.app.Dialog
import android.content.Context
import android.view.View
import androidx.recyclerview.widget.RecyclerView
import com.google.gson.JsonParser
import com.taptap.instantgame.capability.dependency.page.IRunningGameInfo
import com.taptap.instantgame.capability.dependency.share.IIShareManager
import com.taptap.instantgame.capability.dependency.share.IShareProvider
import com.taptap.instantgame.capability.dependency.share.ShareContent
import com.taptap.instantgame.capability.dependency.share.ShareType
import com.taptap.instantgame.capability.dependency.share.ShareUserBean
import com.taptap.instantgame.capability.dependency.share.ShareUtils
import com.taptap.instantgame.capability.share.tofriend.ShareToFriendDialog
import com.taptap.lite.R
import com.taptap.instantgame.capability.GameBridge
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowLooper
import org.robolectric.shadows.ShadowSystemClock
import unnamed.AuthPageStyle
import unnamed.ShareLinkResult
import java.time.Duration
import java.util.Collections

/** A game opens the share board through the bridge and shares to a friend through the host's share provider; the card's text is the server's template. */
@RunWith(RobolectricTestRunner::class)
class TapShareBridgeTest {
    private lateinit var bridge: GameBridge
    /**
     * The list is synchronized so that entries added on whichever thread runs the provider are
     * seen by the test. Each entry is the user ids, a bar, then the share JSON.
     */
    private val shared = Collections.synchronizedList(ArrayList<String>())

    /** The host's side: one friend, and a send that succeeds. */
    private inner class Host : IShareProvider {
        override fun generateLandingUrl(shareType: ShareType, code: String, inviter: String, sceneId: String, sceneParams: String?) = "https://landing/$code"
        override fun generateShareLink(appId: String, shareType: ShareType) = ShareLinkResult("https://tracked/$appId", "https://orig/$appId")
        // One friend with id 7, which is why the recorded users part must read 7.
        override fun getShareUserList(page: Int, onSuccess: (List<ShareUserBean>) -> Unit) = onSuccess(listOf(ShareUserBean(7L, "Bo", "", true)))
        override fun getShareableTypes(onSuccess: (List<ShareType>) -> Unit) = onSuccess(emptyList())
        // Channel shares always fail; only the friend path is exercised.
        override fun share(context: Context, sharePlan: ShareType, contents: ShareContent, onSuccess: () -> Unit, onError: (String) -> Unit) = onError("unused")
        // Records the share and reports success at once. Ids are joined with a comma and a space,
        // so a single friend gives just 7.
        override fun shareGameToFriends(selectedUsers: List<ShareUserBean>, contents: String, shareJsonInfo: String, complete: (Boolean, String) -> Unit) {
            shared.add(selectedUsers.joinToString { it.id.toString() } + "|" + shareJsonInfo)
            complete(true, "")
        }
        override fun showMenuDialog(activity: Activity, getGameInfo: () -> IRunningGameInfo, shareManager: IIShareManager?): Dialog? = null
    }

    @Before
    fun setUp() {
        bridge = GameBridge(server = true)
        // The slogan the card must carry; showShareboard selects it with templateId invite.
        bridge.server!!.defineShareTemplate("invite", "Come and beat my score")
        ShareUtils.INSTANCE.setShareProvider(Host())
    }

    @After
    fun tearDown() {
        // Clears the provider so this Host is not left installed for later tests.
        ShareUtils.INSTANCE.setShareProvider(null)
        bridge.close()
    }

    /**
     * Polls up to 250 times, idling the main looper and sleeping 20 ms between checks. That is
     * roughly five seconds before it fails with the given label.
     */
    private fun idleUntil(what: String, check: () -> Boolean) {
        repeat(250) {
            ShadowLooper.idleMainLooper()
            if (check()) return
            Thread.sleep(20)
        }
        throw AssertionError("timed out waiting for $what")
    }

    private fun answer(callbackHandle: Long) = bridge.answer(callbackHandle)

    @Test
    fun showShareboardSharesToAFriendAndTellsTheGame() {
        // An AuthPageStyle is the canned answer for getLaunchSession.
        bridge.answers["getLaunchSession"] = AuthPageStyle()
        fun call(handle: Long, method: String, args: String) = bridge.call(handle, method, args)
        val handle = bridge.create("TapShare")

        // Registers callback 31 for the share result; it is read only after send is clicked.
        call(handle, "onShareMessage", "[\"\$31\"]")
        call(handle, "showShareboard", "[{\"templateId\":\"invite\",\"sceneParam\":\"room=9\",\"complete\":\"\$32\"}]")
        // showShareboard answers on 32 at once, before any friend is picked.
        assertTrue(answer(32).contains("showShareboard:ok"))

        // The board lists the host's friends; picking one opens the message box, and send shares.
        var friends: RecyclerView? = null
        idleUntil("the friend list") {
            // The as? cast gives null until the latest dialog is a ShareToFriendDialog, and
            // childCount counts only rows already laid out.
            friends = (ShadowDialog.getLatestDialog() as? ShareToFriendDialog)?.findViewById(R.id.friend_item_list)
            (friends?.childCount ?: 0) > 0
        }
        friends!!.getChildAt(0).performClick()
        ShadowLooper.idleMainLooper()
        val dialog = ShadowDialog.getLatestDialog()
        // Picking the friend must reveal the message container before send can be clicked.
        assertEquals(View.VISIBLE, dialog.findViewById<View>(R.id.share_to_friend_container)!!.visibility)
        ShadowSystemClock.advanceBy(Duration.ofSeconds(2))
        dialog.findViewById<View>(R.id.share_to_friend_send_button)!!.performClick()

        val result = answer(31)
        assertTrue(result, result.contains("\"channel\":\"share_friend\"") && result.contains("\"errMsg\":\"onShareMessage:ok\""))
        // single() fails if the provider recorded no share or more than one. A limit of 2 keeps
        // any bar inside the JSON part.
        val (users, card) = shared.single().split("|", limit = 2)
        assertEquals("7", users)
        val content = JsonParser.parseString(card).asJsonObject
        assertEquals("Come and beat my score", content.get("shareCardSlogan").asString)
        assertEquals("https://tracked/1001", content.get("trackedShareLink").asString)
    }
}
