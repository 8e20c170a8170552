/*
 * Turns the outcome of a match-room request into a reply for the waiting caller. The SUCCESS
 * payload is read as a CreateRoomResponse, not a type of its own, then serialized to a JsonObject
 * and reported under "matchRoom" in a JsonBuilder. Error forwards the code and a prefixed message
 * to reportError. With a null handler, only the logs record the outcome.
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
 * 匹配房间回调适配器
 * matchRoom 的结果数据按 CreateRoomResponse 解析
 */
internal class TapOnlineBattleMatchRoomCallback(
    private val handler: CallbackDispatcher2?
) : IOnlineBattleApiCallback<OnlineBattleCallbackResult> {

    override fun onResult(result: OnlineBattleCallbackResult) {
        TapLogger.logi("TapOnlineBattle", "matchRoom onResult: $result")
        when (result) {
            is OnlineBattleCallbackResult.SUCCESS<*> -> {
                // A payload of any type other than CreateRoomResponse yields null, so the caller
                // receives an empty object.
                val response = result.data as? CreateRoomResponse
                val json = try {
                    val element = TapJson.json.toJsonTree(response)
                    // Anything other than a JSON object, such as the tree from a null response, is
                    // replaced with an empty object.
                    if (element is JsonObject) element.asJsonObject else JsonObject()
                } catch (e: Exception) {
                    TapLogger.loge("TapJson", throwable = e)
                    JsonObject()
                }
                val builder = JsonBuilder(json)
                handler?.success("matchRoom", builder)
                TapLogger.logi("TapOnlineBattle", "matchRoom SUCCESS : ${result.data}")
            }
            is OnlineBattleCallbackResult.Error -> {
                val err = result.errorInfo
                TapLogger.loge("TapOnlineBattle", "matchRoom  errCode:${err.code}, errMsg:${err.msg}")
                // msg "no room" is reported as "matchRoom failed: no room".
                handler?.reportError(err.code, "matchRoom failed: ${err.msg}")
            }
        }
    }
}
