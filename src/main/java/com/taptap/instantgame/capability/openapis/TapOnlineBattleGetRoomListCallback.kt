/*
 * Turns the outcome of a room-list request into a reply for the waiting caller. A SUCCESS payload
 * is read as GetRoomListResponse, serialized to a JsonObject and handed over in a JsonBuilder
 * under "getRoomList". An Error sends its code and a prefixed message to reportError. When handler
 * is null, nothing reaches the caller beyond the logs.
 */
package com.taptap.instantgame.capability.openapis

import com.google.gson.JsonObject
import com.taptap.instantgame.capability.openapis.onlinebattle.data.GetRoomListResponse
import com.taptap.instantgame.capability.openapis.onlinebattle.eventdispatcher.IOnlineBattleApiCallback
import com.taptap.instantgame.capability.openapis.onlinebattle.eventdispatcher.OnlineBattleCallbackResult
import com.taptap.instantgame.capability.utils.success
import com.taptap.instantgame.net.json.TapJson
import com.taptap.instantgame.net.log.TapLogger
import unnamed.CallbackDispatcher2
import unnamed.JsonBuilder

/**
 * 获取房间列表回调适配器
 */
internal class TapOnlineBattleGetRoomListCallback(
    private val handler: CallbackDispatcher2?
) : IOnlineBattleApiCallback<OnlineBattleCallbackResult> {

    override fun onResult(result: OnlineBattleCallbackResult) {
        TapLogger.logi("TapOnlineBattle", "getRoomList onResult: $result")
        when (result) {
            is OnlineBattleCallbackResult.SUCCESS<*> -> {
                // A payload that is not a GetRoomListResponse becomes null, which leads to the
                // empty-object fallback below.
                val response = result.data as? GetRoomListResponse
                val json = try {
                    val element = TapJson.json.toJsonTree(response)
                    // Any tree that is not a JSON object, including one from a null response, is
                    // swapped for an empty object so the caller still gets a JSON object.
                    if (element is JsonObject) element.asJsonObject else JsonObject()
                } catch (e: Exception) {
                    TapLogger.loge("TapJson", throwable = e)
                    JsonObject()
                }
                val builder = JsonBuilder(json)
                handler?.success("getRoomList", builder)
                TapLogger.logi("TapOnlineBattle", "getRoomList SUCCESS : ${result.data}")
            }
            is OnlineBattleCallbackResult.Error -> {
                val err = result.errorInfo
                TapLogger.loge("TapOnlineBattle", "getRoomList  errCode:${err.code}, errMsg:${err.msg}")
                // For example, msg "busy" becomes "getRoomList failed: busy".
                handler?.reportError(err.code, "getRoomList failed: ${err.msg}")
            }
        }
    }
}
