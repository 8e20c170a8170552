package com.taptap.instantgame.capability.openapis

import com.taptap.instantgame.capability.GameBridge
import com.taptap.instantgame.capability.relation.RelationService
import com.taptap.instantgame.capability.relation.RelationServiceProxy
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/** A game asks for the player's friends through the bridge; the main process's relation service answers from the server. */
@RunWith(RobolectricTestRunner::class)
class TapRelationBridgeTest {

    @Test
    fun getFriendListAnswersWithTheServersFriends() {
        val game = GameBridge(server = true)
        try {
            game.server!!.befriend("kid-1", "bo")
            // The main-process service hands the game process its relation binder on connect.
            RelationServiceProxy.INSTANCE.attach(RelationService())
            game.register(TapRelation::class.java)
            game.call(game.create("TapRelation"), "getFriendList", "[{\"limit\":10,\"complete\":\"\$81\"}]")

            val answer = game.answer(81)
            assertTrue(answer, answer.contains("getFriendList:ok") && answer.contains("bo"))
        } finally {
            RelationServiceProxy.INSTANCE.detach()
            game.close()
        }
    }
}
