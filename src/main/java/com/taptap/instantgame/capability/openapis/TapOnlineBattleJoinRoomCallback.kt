/*
 * Turns the outcome of a join-room request into a reply for the waiting caller. SUCCESS carries a
 * JoinRoomResponse, which is serialized to a JsonObject, wrapped in a JsonBuilder and reported
 * under "joinRoom". Error passes the code and a prefixed message to reportError. The log calls run
 * whether or not handler is null.
 */
package com.taptap.instantgame.capability.openapis

import com.google.gson.JsonObject
import com.taptap.instantgame.capability.openapis.onlinebattle.data.JoinRoomResponse
import com.taptap.instantgame.capability.openapis.onlinebattle.eventdispatcher.IOnlineBattleApiCallback
import com.taptap.instantgame.capability.openapis.onlinebattle.eventdispatcher.OnlineBattleCallbackResult
import com.taptap.instantgame.capability.utils.success
import com.taptap.instantgame.net.json.TapJson
import com.taptap.instantgame.net.log.TapLogger
import unnamed.CallbackDispatcher2
import unnamed.JsonBuilder

/**
 * 加入房间回调适配器
 */
internal class TapOnlineBattleJoinRoomCallback(
    private val handler: CallbackDispatcher2?
) : IOnlineBattleApiCallback<OnlineBattleCallbackResult> {

    override fun onResult(result: OnlineBattleCallbackResult) {
        TapLogger.logi("TapOnlineBattle", "joinRoom onResult: $result")
        when (result) {
            is OnlineBattleCallbackResult.SUCCESS<*> -> {
                // The safe cast gives null for a missing or differently typed payload.
                val response = result.data as? JoinRoomResponse
                val json = try {
                    val element = TapJson.json.toJsonTree(response)
                    // A non-object result, including the one from a null response, becomes an
                    // empty object, and success is still reported.
                    if (element is JsonObject) element.asJsonObject else JsonObject()
                } catch (e: Exception) {
                    // A serialization exception is logged under "TapJson" and replaced by an empty
                    // object instead of propagating.
                    TapLogger.loge("TapJson", throwable = e)
                    JsonObject()
                }
                val builder = JsonBuilder(json)
                handler?.success("joinRoom", builder)
                TapLogger.logi("TapOnlineBattle", "joinRoom SUCCESS : ${result.data}")
            }
            is OnlineBattleCallbackResult.Error -> {
                val err = result.errorInfo
                TapLogger.loge("TapOnlineBattle", "joinRoom  errCode:${err.code}, errMsg:${err.msg}")
                // msg "full" is reported as "joinRoom failed: full".
                handler?.reportError(err.code, "joinRoom failed: ${err.msg}")
            }
        }
    }
}
