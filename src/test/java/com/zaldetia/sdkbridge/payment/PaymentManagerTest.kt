package com.zaldetia.sdkbridge.payment

import android.os.Bundle
import com.taptap.scegame.container.SceGames
import com.zaldetia.sdkbridge.ResultObject
import com.zaldetia.sdkbridge.base.ErrorResult
import java.util.concurrent.atomic.AtomicReference
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowLooper
import unnamed.CrossObjectRegistry

/**
 * A purchase asked through the running SCE game's SDK instance reaches the bridge object the app
 * lists for payment, which refuses it: this app offers no payment, and the game hears of a failure.
 */
@RunWith(RobolectricTestRunner::class)
class PaymentManagerTest {
    @After
    fun tearDown() = SceGames.finishAll()

    @Test
    fun purchaseIsRefusedAsTheAppOffersNoPayment() {
        // The app's API list, as the container's start fills it once per process.
        CrossObjectRegistry.fill()
        val params = Bundle()
        params.putString("sce_launch_params", """{"game_url":"http://127.0.0.1:1/g/pay-9"}""")
        params.putString("tap_app_id", "1003")
        val activity = SceGames.launch("pay-9", params, "initSDK\tclient-1")
        val answer = AtomicReference<String>()
        val callback = object : PaymentManager.IPaymentCallback() {
            override fun onComplete(result: ResultObject) {}
            override fun onError(error: ErrorResult) = answer.set("${error.errno} ${error.errMsg}")
            override fun onSuccess(result: PaymentResult) = answer.set("paid")
        }
        val signData = """{"productId":"gem-10","buyQuantity":1,"goodsPrice":600,"outTradeNo":"t-1","env":0}"""
        repeat(1000) {
            if (answer.get() == null) {
                ShadowLooper.idleMainLooper()
                val sdk = activity.sdkInstance
                if (sdk != null && callback.signData == null) sdk.paymentManager.pay(signData, "sig", "s", callback)
                Thread.sleep(20)
            }
        }
        // The refusal reaches the game as a failure (jsapi not supported), not as a payment.
        assertEquals("100 requestPaymentGameItem:fail lite_unsupported:payment", answer.get())
    }
}
