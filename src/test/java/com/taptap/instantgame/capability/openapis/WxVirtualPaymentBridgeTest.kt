package com.taptap.instantgame.capability.openapis

import android.app.Activity
import com.taptap.instantgame.capability.GameEnginePaymentHolder
import com.taptap.instantgame.capability.dependency.bean.GameInfo
import com.taptap.instantgame.capability.dependency.page.IGamePageHost
import com.taptap.instantgame.capability.entities.GameInfoWrapper
import com.taptap.lite.billing.BillingStandIn
import org.junit.After
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowLooper
import unnamed.CrossObjectRegistry
import unnamed.GameHost
import unnamed.JsonSender
import unnamed.ObjectManager
import unnamed.RequestPayload
import unnamed.SceLogger
import java.lang.reflect.Proxy
import java.util.Collections

/** A game's purchase through the bridge: WxVirtualPayment hands it to the host's billing, which here pays nothing. */
@RunWith(RobolectricTestRunner::class)
class WxVirtualPaymentBridgeTest {
    private val sent: MutableList<String> = Collections.synchronizedList(ArrayList())
    private val sender = JsonSender { js, _ -> sent.add(js) }
    private lateinit var manager: ObjectManager

    @Before
    fun setUp() {
        val activity = Robolectric.buildActivity(Activity::class.java).setup().get()
        val gameInfo = GameInfoWrapper(GameInfo(tapAppId = "1003", appId = "pay-game", gameType = "instant", versionId = 1, packageId = 1, gameFilePath = "", isFullPackage = true))
        val page = Proxy.newProxyInstance(javaClass.classLoader, arrayOf(GameHost::class.java, IGamePageHost::class.java)) { _, method, _ ->
            when (method.name) {
                "getActivity", "getContext" -> activity
                "getNavigation" -> gameInfo
                else -> null
            }
        } as GameHost
        manager = ObjectManager(sender, SceLogger(5), page)
        CrossObjectRegistry.register(WxVirtualPayment::class.java)
        GameEnginePaymentHolder.INSTANCE.init(BillingStandIn())
    }

    @After
    fun tearDown() = GameEnginePaymentHolder.INSTANCE.init(null)

    private fun call(handle: Long, method: String, args: String) =
        manager.findCrossObject(handle)!!.onCrossMethod(RequestPayload(method, args, sender, manager.worker))

    private fun answer(callbackHandle: Long): String {
        val prefix = "tj.onNativeCall({\"handle\":$callbackHandle,\"method\":\"#RUN\""
        repeat(250) {
            ShadowLooper.idleMainLooper()
            synchronized(sent) { sent.firstOrNull { it.startsWith(prefix) } }?.let { return it }
            Thread.sleep(20)
        }
        throw AssertionError("no answer on $callbackHandle: $sent")
    }

    @Test
    fun purchaseIsNotPaidWhereBillingIsUnavailable() {
        val handle = call(2L, "#CREATE", "[\"WxVirtualPayment\"]").toString().toLong()
        val signData = "{\\\"productId\\\":\\\"gem-10\\\",\\\"buyQuantity\\\":1,\\\"goodsPrice\\\":600,\\\"outTradeNo\\\":\\\"t-1\\\",\\\"env\\\":0}"
        call(handle, "requestPaymentGameItem", "[{\"signData\":\"$signData\",\"paySig\":\"sig\",\"signature\":\"s\",\"complete\":\"\$41\"}]")

        val answer = answer(41)
        assertTrue(answer, answer.contains("\"errMsg\":\"requestPaymentGameItem:fail:") && answer.contains("\"errno\":4"))
    }
}
