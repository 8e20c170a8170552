package com.taptap.instantgame.capability.ad

import com.taptap.instantgame.capability.GameBridge
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/** A game's rewarded video ad goes through AdProvider to the app's ad SDK, which the host's start joins, and its load is answered (the empty ads never answer). */
@RunWith(RobolectricTestRunner::class)
class RewardedVideoAdBridgeTest {

    @Test
    fun loadIsAnsweredByTheAdSdk() {
        val bridge = GameBridge()
        try {
            val handle = bridge.create("RewardedVideoAd")
            bridge.call(handle, "#SETDATA", "[{\"adUnitId\":\"unit-1\",\"complete\":\"\$51\"}]")
            bridge.answer(51)
        } finally {
            bridge.close()
        }
    }
}
