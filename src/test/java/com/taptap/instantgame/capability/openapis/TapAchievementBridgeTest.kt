package com.taptap.instantgame.capability.openapis

import com.taptap.instantgame.capability.GameBridge
import org.junit.After
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowLog
import org.robolectric.shadows.ShadowLooper

/**
 * A game's achievement calls through the bridge: TapAchievement unlocks on the server and tells the game's listener;
 * the achievement page is the host's, and the lite host's router has none.
 */
@RunWith(RobolectricTestRunner::class)
class TapAchievementBridgeTest {
    private lateinit var bridge: GameBridge

    @Before
    fun setUp() {
        // The device is online: achievements go to the server only then.
        bridge = GameBridge(server = true, online = true)
    }

    @After
    fun tearDown() = bridge.close()

    @Test
    fun unlockReachesTheGamesListener() {
        val handle = bridge.create("TapAchievement")
        bridge.call(handle, "registerListener", "[{\"onAchievementSuccess\":\"\$31\",\"onAchievementFailure\":\"\$32\"}]")
        bridge.call(handle, "unlockAchievement", "[{\"achievementId\":\"first-blood\"}]")

        val unlocked = bridge.answer(31)
        assertTrue(unlocked, unlocked.contains("\"achievementId\":\"first-blood\""))
    }

    @Test
    fun achievementPageIsTheHostsRouteWhichTheLiteHostLacks() {
        bridge.call(bridge.create("TapAchievement"), "showAchievements", "[{}]")
        ShadowLooper.idleMainLooper()
        assertTrue(ShadowLog.getLogsForTag("NshGame").any { it.msg == "sdk_route_unavailable" })
    }
}
