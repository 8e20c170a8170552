package com.taptap.instantgame.capability.ad

import com.taptap.instantgame.capability.GameBridge
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/** A game's grid ad is a banner that AdProvider makes from the app's ad SDK; its show is answered by the SDK's banner (the empty provider never answers). */
@RunWith(RobolectricTestRunner::class)
class GridAdBridgeTest {

    @Test
    fun showIsAnsweredByTheAdSdk() {
        val bridge = GameBridge()
        try {
            val handle = bridge.create("GridAd")
            bridge.call(handle, "#SETDATA", "[{\"adUnitId\":\"unit-1\",\"style\":{\"left\":0,\"top\":0,\"width\":320}}]")
            bridge.call(handle, "show", "[{\"complete\":\"\$52\"}]")
            val shown = bridge.answer(52)
            // The SDK's banner: its load found no bound ad session here, so the show fails as unfilled.
            assertTrue(shown, shown.contains("\"errno\":-4"))
        } finally {
            bridge.close()
        }
    }

    @Test
    fun aGridSetUpAgainRightAfterDestroyIsShown() {
        val bridge = GameBridge()
        try {
            val handle = bridge.create("GridAd")
            bridge.call(handle, "#SETDATA", "[{\"adUnitId\":\"unit-1\",\"style\":{\"left\":0,\"top\":0,\"width\":320}}]")
            // The calls that follow destroy are queued before it runs; they still run after it.
            bridge.call(handle, "destroy", "[]")
            bridge.call(handle, "#SETDATA", "[{\"adUnitId\":\"unit-2\",\"style\":{\"left\":0,\"top\":0,\"width\":320}}]")
            bridge.call(handle, "show", "[{\"complete\":\"\$53\"}]")
            val shown = bridge.answer(53)
            assertTrue(shown, shown.contains("\"errno\":-4"))
        } finally {
            bridge.close()
        }
    }
}
