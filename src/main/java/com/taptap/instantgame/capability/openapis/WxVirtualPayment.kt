/*
 * Handles the game's requestPaymentGameItem cross call by reading signData, paySig and signature
 * from the request, starting a host checkout and answering the game through the request's callback
 * dispatcher. doPay parses the request inside runAsync, then launches openCheckout in a lazily
 * created scope. The trade fields parsed from signData are built once per payment and passed
 * along, and each step sends an APM event tagged with a pay_ session id. The event order is
 * payment_create_order, then payment_open_checkout, then either payment_checkout_success or
 * payment_checkout_failed. Failing result codes are turned into ErrorInfo values before they are
 * reported.
 */
package com.taptap.instantgame.capability.openapis

import com.google.gson.JsonObject
import com.taptap.instantgame.capability.GameEnginePaymentHolder
import com.taptap.instantgame.capability.dependency.bean.CommonErrorNum
import com.taptap.instantgame.capability.dependency.bean.ErrorCode
import com.taptap.instantgame.capability.dependency.bean.ErrorInfo
import com.taptap.instantgame.capability.dependency.bean.MiniGameTypeKt
import com.taptap.instantgame.capability.dependency.utils.HostTrackerLogUtils
import com.taptap.instantgame.capability.openapis.internal.resultcode.TapPaymentResponseCode
import com.taptap.instantgame.net.extentions.runAsync
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch
import org.json.JSONObject
import unnamed.AppLog
import unnamed.CallbackDispatcher2
import unnamed.CrossResult
import com.taptap.instantgame.net.json.TapJson
import unnamed.JsBoundObject
import unnamed.RequestPayload
import unnamed.ThemisSdkUtils
import java.util.UUID

/**
 * Relies on page from JsBoundObject for the activity, app ids, game type and the scene flag sent
 * to the payment.
 */
class WxVirtualPayment : JsBoundObject() {
    override fun onCrossMethod(param: RequestPayload): CrossResult {
        // Exact string match, so another method name or a different case starts no payment.
        if (param.method == requestPaymentGameItemMethodName){
            doPay(param)
        }
        // The cross call returns at once, and the payment result reaches the game later through
        // param.parsedResult. Methods other than requestPaymentGameItem are ignored.
        return CrossResult.EMPTY
    }

    // Reads signData, paySig and signature from the request body and starts the checkout
    private fun doPay(param: RequestPayload){
        runAsync {
            // The element must be a JsonObject, or all three fields stay null. A missing key or
            // any Gson failure becomes null rather than throwing, so the payment still goes ahead
            // with nulls.
            val signData = (param.element as? JsonObject)?.let {
                kotlin.runCatching { TapJson.json.fromJson(it.get("signData"), String::class.java) }.getOrNull()
            }
            val paySig = (param.element as? JsonObject)?.let {
                kotlin.runCatching { TapJson.json.fromJson(it.get("paySig"), String::class.java) }.getOrNull()
            }
            val signature = (param.element as? JsonObject)?.let {
                kotlin.runCatching { TapJson.json.fromJson(it.get("signature"), String::class.java) }.getOrNull()
            }
            // Every tracking event of this payment carries this id.
            val sessionId = "pay_${UUID.randomUUID()}"
            // A null signData becomes an empty string, which JSONObject rejects. The exception is
            // caught, so invalid or missing signData gives null instead of crashing.
            val signDataJson = kotlin.runCatching { JSONObject(signData ?: "") }.getOrDefault(null)
            // With signDataJson null every value put here is null, and org.json removes a key on a
            // null put, so the object stays empty. Missing keys fall back to the opt defaults:
            // signData {"productId":"p1","buyQuantity":2} gives product_id "p1", buy_quantity 2,
            // goods_price 0 and out_trade_num "".
            val tradeInfoJson = JSONObject().apply {
                put("product_id", signDataJson?.optString("productId"))
                put("buy_quantity", signDataJson?.optInt("buyQuantity"))
                put("goods_price", signDataJson?.optInt("goodsPrice"))
                put("out_trade_num", signDataJson?.optString("outTradeNo"))
            }
            // A fresh object per payment, which trackApm then copies and extends with game and error
            // fields.
            trackApm(tradeInfoJson, sessionId, "payment_create_order")
            // The checkout runs in scope, not in the runAsync block, and uses the signDataJson
            // parsed above for productId and env.
            scope.launch {
                openCheckout(
                        signDataJson?.optString("productId"),
                        signDataJson?.optInt("env"),
                        signData,
                        paySig,
                        signature,
                        param.parsedResult,
                        tradeInfoJson,
                        sessionId
                )
            }
        }
    }

    private val requestPaymentGameItemMethodName = "requestPaymentGameItem"
    private val TAG = "WxVirtualPayment"

    /**
     * Created on the first payment and reused by every later one on this object.
     */
    private val scope: CoroutineScope by lazy {
        ThemisSdkUtils.createMainScope()
    }

    /**
     * info is the shared trade object from doPay. It is never changed here, because trackApm works
     * on a copy.
     */
    private fun openCheckout(
        productId: String?,
        env: Int?,
        signData: String?,
        paySig: String?,
        signature: String?,
        handler: CallbackDispatcher2?,
        info: JSONObject,
        sessionId: String
    ) {
        AppLog.i(TAG, "openCheckout and pay start")
        trackApm(info, sessionId, "payment_open_checkout")
        // payBizMode is coinOnly only when isSceDradabex is true, and default for false or null. If
        // no payment is registered, nothing is called and the handler never answers.
        GameEnginePaymentHolder.INSTANCE.getPayment()?.directPay(
            page.activity,
            hashMapOf(
                "miniappId" to page.navigation.appId,
                "customProductId" to productId,
                "env" to env,
                "signData" to signData,
                "paySig" to paySig,
                "signature" to signature,
                "payBizMode" to if (page.navigation.isSceDradabex == true) "coinOnly" else "default"
            )) { resultCode, resultMsg ->
                if (resultCode == TapPaymentResponseCode.OK.value) {
                    AppLog.i(TAG, "openCheckout and pay success")
                    // Success also goes through reportError, with a null first argument and a
                    // message built from the OK errno.
                    handler?.reportError(
                            null,
                            ErrorInfo.generateErrorMsgByErrNum(
                                    requestPaymentGameItemMethodName,
                                    CommonErrorNum.OK.errno
                            )
                    )
                    trackApm(info, sessionId, "payment_checkout_success")
                } else {
                    AppLog.i(TAG, "openCheckout and pay failed: $resultCode, $resultMsg")
                    // For a canceled payment the game gets the PAYMENT_CANCELED code and the
                    // message "requestPaymentGameItem:fail:" followed by its text. The same code
                    // and message are sent to the failure event.
                    convertVirtualPaymentErrorCode(resultCode, resultMsg).let {
                        handler?.reportError(
                                it.errorCode,
                                "$requestPaymentGameItemMethodName:fail:${it.errorMsg}",
                                null
                        )
                        trackApm(info, sessionId, "payment_checkout_failed", it.errorCode, it.errorMsg)
                    }
                }
            }
    }

    // Maps a payment result code to the ErrorInfo reported to the game
    private fun convertVirtualPaymentErrorCode(
            resultCode: Int,
            resultMsg: String,
    ) = if (resultCode == TapPaymentResponseCode.USER_CANCELED.value) {
        // Every failure branch below uses CommonErrorNum.INTERNAL_ERROR as the errno. Only the
        // message and the VirtualPayment code differ.
        ErrorInfo(
                ErrorCode.VirtualPayment.PAYMENT_CANCELED.message,
                ErrorCode.VirtualPayment.PAYMENT_CANCELED.code,
                CommonErrorNum.INTERNAL_ERROR.errno
        )
    } else if (resultCode == TapPaymentResponseCode.ILLEGAL_ARGUMENT.value) {
        ErrorInfo(
                ErrorCode.VirtualPayment.TYPE_ERROR.message,
                ErrorCode.VirtualPayment.TYPE_ERROR.code,
                CommonErrorNum.INTERNAL_ERROR.errno
        )
    } else if (resultCode == TapPaymentResponseCode.BILLING_UNAVAILABLE.value || resultCode == TapPaymentResponseCode.SERVICE_UNAVAILABLE.value) {
        ErrorInfo(
                ErrorCode.VirtualPayment.UNUSUAL_PAYMENT_STATUS.message,
                ErrorCode.VirtualPayment.UNUSUAL_PAYMENT_STATUS.code,
                CommonErrorNum.INTERNAL_ERROR.errno
        )
    } else if (resultCode == TapPaymentResponseCode.PAYMENT_ALREADY_PAID.value) {
        ErrorInfo(
                ErrorCode.VirtualPayment.CLIENT_ERROR.message,
                ErrorCode.VirtualPayment.CLIENT_ERROR.code,
                CommonErrorNum.INTERNAL_ERROR.errno
        )
    } else {
        // An unlisted code passes the host's resultMsg through unchanged as the message, with the
        // OTHER_ERRORS code.
        ErrorInfo(
                resultMsg,
                ErrorCode.VirtualPayment.OTHER_ERRORS.code,
                CommonErrorNum.INTERNAL_ERROR.errno
        )
    }

    /**
     * Converts the navigation's game type for the mini_game_engine_type field.
     */
    private fun mapTrackGameEngineValue(gameType: String) = MiniGameTypeKt.mapTrackValue(gameType)

    private fun trackApm(
        info: JSONObject,
        sessionId: String,
        eventName: String,
        errorCode: Int? = null,
        errorMessage: String? = null
    ) {
        // The copy goes through toString, so the game and error fields added here never leak into
        // info or into later events of the same payment.
        val tradeInfoObj = JSONObject(info.toString()).apply {
            put("game_id", page.navigation.tapAppId)
            put("mini_game_id", page.navigation.appId)
            put("session_id", page.navigation.sessionId)
            put("mini_game_engine_type", mapTrackGameEngineValue(page.navigation.gameType))
            put("pay_session_id", sessionId)
            // The error fields are only added when given, which happens only for
            // payment_checkout_failed.
            errorCode?.let {
                put("error_code", it)
            }
            errorMessage?.let {
                put("error_message", it)
            }
        }
        HostTrackerLogUtils.sendApm(eventName, tradeInfoObj)
    }

}
