/*
 * Turns the outcome of a create-room request into a reply for the waiting caller. onResult logs
 * the raw result and then branches. On SUCCESS it converts the payload to a JsonObject, wraps it
 * in a JsonBuilder and reports it under "createRoom". On Error it forwards the code and a prefixed
 * message to reportError. With a null handler both branches only log, and a result of any other
 * subtype is only logged.
 */
package com.taptap.instantgame.capability.openapis

import com.google.gson.JsonObject
import com.taptap.instantgame.capability.openapis.onlinebattle.data.CreateRoomResponse
import com.taptap.instantgame.capability.openapis.onlinebattle.eventdispatcher.IOnlineBattleApiCallback
import com.taptap.instantgame.capability.openapis.onlinebattle.eventdispatcher.OnlineBattleCallbackResult
import com.taptap.instantgame.capability.utils.success
import com.taptap.instantgame.net.json.TapJson
import com.taptap.instantgame.net.log.TapLogger
import unnamed.CallbackDispatcher2
import unnamed.JsonBuilder

/**
 * 创建房间回调适配器
 */
internal class TapOnlineBattleCreateRoomCallback(
    private val handler: CallbackDispatcher2?
) : IOnlineBattleApiCallback<OnlineBattleCallbackResult> {

    override fun onResult(result: OnlineBattleCallbackResult) {
        TapLogger.logi("TapOnlineBattle", "createRoom onResult: $result")
        when (result) {
            is OnlineBattleCallbackResult.SUCCESS<*> -> {
                // A payload of any other type, or no payload, becomes null here instead of
                // throwing a cast error.
                val response = result.data as? CreateRoomResponse
                val json = try {
                    val element = TapJson.json.toJsonTree(response)
                    // Only a JSON object is passed on. A null response or a non-object tree falls
                    // back to an empty object, so success is still reported.
                    if (element is JsonObject) element.asJsonObject else JsonObject()
                } catch (e: Exception) {
                    TapLogger.loge("TapJson", throwable = e)
                    JsonObject()
                }
                val builder = JsonBuilder(json)
                handler?.success("createRoom", builder)
                TapLogger.logi("TapOnlineBattle", "createRoom SUCCESS : ${result.data}")
            }
            is OnlineBattleCallbackResult.Error -> {
                val err = result.errorInfo
                TapLogger.loge("TapOnlineBattle", "createRoom  errCode:${err.code}, errMsg:${err.msg}")
                // The code passes through unchanged; a msg of "timeout" is reported as "createRoom
                // failed: timeout".
                handler?.reportError(err.code, "createRoom failed: ${err.msg}")
            }
        }
    }
}
