package com.taptap.instantgame.net

import com.taptap.instantgame.net.handler.IObtainAuthorization
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/** GameEngineNetKit.init and the host that TapTapKit then gives the mini-game API clients. */
@RunWith(RobolectricTestRunner::class)
class GameEngineNetKitTest {
    private val auth = object : IObtainAuthorization {
        override val authKeyId = ""
        override val authMacKey = ""
        override val authXUA = ""
        override val instantGameVersion = "1.0"
        override val signSecretKey = ""
    }

    @After
    fun reset() = GameEngineNetKit.INSTANCE.init(auth, false, 0, { false }, null, null)

    @Test
    fun customDomainWinsAndFollowsTheRndSwitch() {
        var rnd = false
        GameEngineNetKit.INSTANCE.init(auth, false, 1, { rnd }, Pair("http://127.0.0.1:8001", "http://127.0.0.1:8002"), null)
        assertEquals("http://127.0.0.1:8001", TapTapKit.INSTANCE.domainHost)
        rnd = true
        assertEquals("http://127.0.0.1:8002", TapTapKit.INSTANCE.domainHost)
    }

    @Test
    fun regionPicksTheBuiltInHost() {
        GameEngineNetKit.INSTANCE.init(auth, false, 1, { false }, null, null)
        assertEquals(TapTapKit.HOST_IO, TapTapKit.INSTANCE.domainHost)
        GameEngineNetKit.INSTANCE.init(auth, false, 0, { true }, null, null)
        assertEquals(TapTapKit.HOST_RND_CN, TapTapKit.INSTANCE.domainHost)
    }
}
