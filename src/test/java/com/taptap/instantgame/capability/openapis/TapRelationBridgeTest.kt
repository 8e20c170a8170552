package com.taptap.instantgame.capability.openapis

import android.content.ComponentName
import android.content.Intent
import com.taptap.instantgame.capability.GameBridge
import com.taptap.instantgame.capability.MainProcessServiceProxy
import com.taptap.lite.game.LiteMainProcessService
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.RobolectricTestRunner

/** A game asks for the player's friends through the bridge; the main process's relation service, handed over when the game process binds the main-process service, answers from the server. */
@RunWith(RobolectricTestRunner::class)
class TapRelationBridgeTest {

    @Test
    fun getFriendListAnswersWithTheServersFriends() {
        // The main process's service, as the game process's bind reaches it.
        val app = RuntimeEnvironment.getApplication()
        val main = ComponentName(app, LiteMainProcessService::class.java)
        val binder = Robolectric.setupService(LiteMainProcessService::class.java).onBind(Intent())
        shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(Intent().setComponent(main), main, binder)
        val game = GameBridge(server = true)
        try {
            MainProcessServiceProxy.bindTapMainService(app, LiteMainProcessService::class.java.name)
            game.server!!.befriend("ann", "bo")
            game.register(TapRelation::class.java)
            game.call(game.create("TapRelation"), "getFriendList", "[{\"limit\":10,\"complete\":\"\$81\"}]")

            val answer = game.answer(81)
            assertTrue(answer, answer.contains("getFriendList:ok") && answer.contains("bo"))
        } finally {
            game.close()
        }
    }
}
