package com.taptap.instantgame.capability

import com.taptap.instantgame.capability.statistics.TapPerformance
import com.taptap.lite.game.LiteCloudSave
import com.taptap.lite.game.WxImageUnsupported
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/**
 * After the container's start, a game's #CREATE by name reaches the lite game's own components
 * (ApiRegistry): a capability by its class name, a stand-in and the cloud save by their API name.
 */
@RunWith(RobolectricTestRunner::class)
class ApiRegistryBridgeTest {

    @Test
    fun gameCreatesTheRegistrysComponentsByName() {
        val bridge = GameBridge()
        try {
            assertTrue(bridge.manager.findCrossObject(bridge.create("TapPerformance")) is TapPerformance)
            assertTrue(bridge.manager.findCrossObject(bridge.create("TapCloudSave")) is LiteCloudSave)
            val image = bridge.create("WxImage")
            assertTrue(bridge.manager.findCrossObject(image) is WxImageUnsupported)

            bridge.call(image, "previewImage", "[{\"complete\":\"\$9\"}]")
            val answer = bridge.answer(9)
            assertTrue(answer, answer.contains("previewImage:fail lite_unsupported:media_picker"))
        } finally {
            bridge.close()
        }
    }
}
