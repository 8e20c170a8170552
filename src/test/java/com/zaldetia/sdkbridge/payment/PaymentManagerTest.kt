package com.zaldetia.sdkbridge.payment

import android.app.Activity
import com.taptap.instantgame.capability.GameEnginePaymentHolder
import com.taptap.instantgame.capability.dependency.bean.GameInfo
import com.taptap.instantgame.capability.dependency.page.IGamePageHost
import com.taptap.instantgame.capability.entities.GameInfoWrapper
import com.taptap.instantgame.capability.openapis.WxVirtualPayment
import com.taptap.lite.billing.BillingStandIn
import com.zaldetia.sdkbridge.base.ErrorResult
import com.zaldetia.sdkbridge.base.JavaObjectPool
import java.lang.reflect.Proxy
import java.util.Collections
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
import unnamed.NativeBridge2
import unnamed.ObjectManager
import unnamed.SceLogger

/** A purchase the engine asks through PaymentManager reaches WxVirtualPayment and the host's billing, which pays nothing here. */
@RunWith(RobolectricTestRunner::class)
class PaymentManagerTest {
    private val sent: MutableList<String> = Collections.synchronizedList(ArrayList())
    private lateinit var manager: ObjectManager

    @Before
    fun setUp() {
        val activity = Robolectric.buildActivity(Activity::class.java).setup().get()
        val gameInfo = GameInfoWrapper(GameInfo(tapAppId = "1003", appId = "pay-game", gameType = "sce", versionId = 1, packageId = 1, gameFilePath = "", isFullPackage = true))
        val page = Proxy.newProxyInstance(javaClass.classLoader, arrayOf(GameHost::class.java, IGamePageHost::class.java)) { _, method, _ ->
            when (method.name) {
                "getActivity", "getContext" -> activity
                "getNavigation" -> gameInfo
                else -> null
            }
        } as GameHost
        manager = ObjectManager(JsonSender { js, _ -> sent.add(js) }, SceLogger(5), page)
        CrossObjectRegistry.register(WxVirtualPayment::class.java)
        GameEnginePaymentHolder.INSTANCE.init(BillingStandIn())
    }

    @After
    fun tearDown() = GameEnginePaymentHolder.INSTANCE.init(null)

    @Test
    fun purchaseAnswersTheCallbackUnpaid() {
        val callback = object : PaymentManager.IPaymentCallback() {
            override fun onError(error: ErrorResult) {}
            override fun onSuccess(result: PaymentResult) {}
        }
        val signData = """{"productId":"gem-10","buyQuantity":1,"goodsPrice":600,"outTradeNo":"t-1","env":0}"""
        PaymentManager(manager, manager.findCrossObject(2L) as NativeBridge2).pay(signData, "sig", "s", callback)

        val handle = JavaObjectPool.INSTANCE.putObject(callback)!!.id
        val prefix = "tj.onNativeCall({\"handle\":$handle,\"method\":\"#RUN\""
        var answer: String? = null
        repeat(250) {
            if (answer == null) {
                ShadowLooper.idleMainLooper()
                answer = synchronized(sent) { sent.firstOrNull { it.startsWith(prefix) } }
                if (answer == null) Thread.sleep(20)
            }
        }
        assertTrue("$sent", answer != null && answer!!.contains("requestPaymentGameItem:fail:") && answer!!.contains("\"errno\":4"))
    }
}
