/*
 * Turns the outcome of a connect request into a reply for the waiting caller. On SUCCESS the
 * ConnectResponse payload is serialized to a JsonObject, wrapped in a JsonBuilder and reported. On
 * Error the code and a prefixed message go to reportError. Logs use the name "doConnect", while
 * the caller sees "connect".
 */
package com.taptap.instantgame.capability.openapis

import com.google.gson.JsonObject
import com.taptap.instantgame.capability.openapis.onlinebattle.data.ConnectResponse
import com.taptap.instantgame.capability.openapis.onlinebattle.eventdispatcher.IOnlineBattleApiCallback
import com.taptap.instantgame.capability.openapis.onlinebattle.eventdispatcher.OnlineBattleCallbackResult
import com.taptap.instantgame.capability.utils.success
import com.taptap.instantgame.net.json.TapJson
import com.taptap.instantgame.net.log.TapLogger
import unnamed.CallbackDispatcher2
import unnamed.JsonBuilder

/**
 * 连接回调适配器
 */
internal class TapOnlineBattleDoConnectCallback(
    private val handler: CallbackDispatcher2?
) : IOnlineBattleApiCallback<OnlineBattleCallbackResult> {

    override fun onResult(result: OnlineBattleCallbackResult) {
        TapLogger.logi("TapOnlineBattle", "doConnect onResult: $result")
        when (result) {
            is OnlineBattleCallbackResult.SUCCESS<*> -> {
                // A missing payload, or one of another type, yields null rather than an exception.
                val response = result.data as? ConnectResponse
                val json = try {
                    val element = TapJson.json.toJsonTree(response)
                    // A non-object tree, such as the one made from a null response, is replaced by
                    // an empty object.
                    if (element is JsonObject) element.asJsonObject else JsonObject()
                } catch (e: Exception) {
                    // Serialization failures are logged and swallowed, so the caller still gets a
                    // success with an empty object.
                    TapLogger.loge("TapJson", throwable = e)
                    JsonObject()
                }
                val builder = JsonBuilder(json)
                handler?.success("connect", builder)
                TapLogger.logi("TapOnlineBattle", "doConnect onResult SUCCESS: ${result.data}")
            }
            is OnlineBattleCallbackResult.Error -> {
                val err = result.errorInfo
                TapLogger.loge("TapOnlineBattle", "doConnect  errCode:${err.code}, errMsg:${err.msg}")
                // A msg of "refused" is reported as "connect failed: refused " with the code
                // unchanged.
                handler?.reportError(err.code, "connect failed: ${err.msg} ")
            }
        }
    }
}
