package com.taptap.instantgame.capability.openapis

import android.content.ComponentName
import android.content.DialogInterface
import android.content.Intent
import com.google.gson.JsonParser
import com.taptap.instantgame.capability.GameBridge
import com.taptap.instantgame.capability.MainProcessServiceProxy
import com.taptap.instantgame.sdk.runtime.database.privacy.PrivacyDbInfo
import com.taptap.instantgame.sdk.runtime.database.scope.ScopeDbInfo
import com.taptap.lite.game.LiteMainProcessService
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowAlertDialog
import org.robolectric.shadows.ShadowLooper
import unnamed.DatabaseHolder
import java.io.File

/**
 * A game asks for the player's friends through the bridge; the main process's relation service, handed over when the
 * game process binds the main-process service, asks the server, which wants the player's consent first: the game asks
 * the player (the scope prompt), and once the player agrees the friend list is answered. The answer is kept: a second
 * request asks no more.
 */
@RunWith(RobolectricTestRunner::class)
class TapRelationBridgeTest {

    @Test
    fun getFriendListAsksThePlayerOnceThenAnswersTheServersFriends() {
        // The main process's service, as the game process's bind reaches it.
        val app = RuntimeEnvironment.getApplication()
        val main = ComponentName(app, LiteMainProcessService::class.java)
        val binder = Robolectric.setupService(LiteMainProcessService::class.java).onBind(Intent())
        shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(Intent().setComponent(main), main, binder)
        val game = GameBridge(server = true)
        try {
            MainProcessServiceProxy.bindTapMainService(app, LiteMainProcessService::class.java.name)
            game.server!!.befriend("ann", "bo")
            game.server.publish("mini1", JsonParser.parseString("{\"miniapp\":{\"id\":\"mini1\",\"appId\":\"1001\"}}").asJsonObject)
            // What the launch keeps for the game: its agreed privacy terms and the scope it declares, not yet asked.
            DatabaseHolder.INSTANCE.init(game.activity, File(System.getProperty("java.io.tmpdir"), "openapi-runtime-db-" + ProcessHandle.current().pid()).path)
            runBlocking {
                DatabaseHolder.privacyDb!!.invoke().insert(PrivacyDbInfo("mini1", 7, 0, 1, "{\"id\":7,\"name\":\"terms\"}"))
                DatabaseHolder.scopeDb!!.invoke().insertAll(listOf(ScopeDbInfo("scope.tapFriendList", 0, "friends")))
            }
            ShadowAlertDialog.reset()
            game.register(TapRelation::class.java)
            val relation = game.create("TapRelation")
            game.call(relation, "getFriendList", "[{\"limit\":10,\"complete\":\"\$81\"}]")
            agree()

            val answer = game.answer(81)
            assertTrue(answer, answer.contains("getFriendList:ok") && answer.contains("bo"))
            assertEquals(1, runBlocking { DatabaseHolder.scopeDb!!.invoke().scopeInfo("scope.tapFriendList") }!!.status)

            ShadowAlertDialog.reset()
            game.call(relation, "getFriendList", "[{\"limit\":10,\"complete\":\"\$82\"}]")
            assertTrue(game.answer(82).contains("getFriendList:ok"))
            assertEquals(null, ShadowAlertDialog.getLatestAlertDialog())
        } finally {
            game.close()
        }
    }

    private fun agree() {
        repeat(500) {
            ShadowLooper.idleMainLooper()
            val dialog = ShadowAlertDialog.getLatestAlertDialog()
            if (dialog != null && dialog.isShowing) {
                dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick()
                return
            }
            Thread.sleep(20)
        }
        throw AssertionError("no prompt")
    }
}
