/*
 * Forwards online-battle notifications to the handler as named events, each carrying a one-element
 * JSON array. The service-error and disconnect notifications log at error level and pass the
 * error's toJrObject form. Every other notification goes through invokeByJson, which turns it into
 * a JSON object with TapJson's Gson instance. Each event name is the callback name with a "0."
 * prefix. The handler is the only state; when it is null, each callback still logs but forwards
 * nothing.
 */
package com.taptap.instantgame.capability.openapis

import com.google.gson.JsonObject
import com.taptap.instantgame.capability.openapis.onlinebattle.data.BattleErrorInfo
import com.taptap.instantgame.capability.openapis.onlinebattle.data.CustomMessageNotification
import com.taptap.instantgame.capability.openapis.onlinebattle.data.EnterRoomNotification
import com.taptap.instantgame.capability.openapis.onlinebattle.data.FrameSyncStartNotification
import com.taptap.instantgame.capability.openapis.onlinebattle.data.FrameSyncStopNotification
import com.taptap.instantgame.capability.openapis.onlinebattle.data.FrameSynchronization
import com.taptap.instantgame.capability.openapis.onlinebattle.data.LeaveRoomNotification
import com.taptap.instantgame.capability.openapis.onlinebattle.data.PlayerCustomPropertiesNotification
import com.taptap.instantgame.capability.openapis.onlinebattle.data.PlayerCustomStatusNotification
import com.taptap.instantgame.capability.openapis.onlinebattle.data.PlayerOfflineNotification
import com.taptap.instantgame.capability.openapis.onlinebattle.data.RoomPlayerKickedNotification
import com.taptap.instantgame.capability.openapis.onlinebattle.data.RoomPropertiesNotification
import com.taptap.instantgame.capability.openapis.onlinebattle.eventdispatcher.IBattleNotificationListener
import com.taptap.instantgame.net.json.TapJson
import com.taptap.instantgame.net.log.TapLogger

import unnamed.CallbackDispatcher2
import unnamed.JsonArrayBuilder
import unnamed.JsonBuilder

/**
 * Every forward goes through a null-safe call on the handler, so building this with null gives a
 * listener that only logs.
 */
internal class TapOnlineBattleNotificationListener(
    private val handler: CallbackDispatcher2?
) : IBattleNotificationListener {

    /**
     * Logging comes before forwarding, so the error code and message reach the log even when the
     * handler is null.
     */
    override fun onBattleServiceError(errorInfo: BattleErrorInfo) {
        TapLogger.loge(
            "TapOnlineBattle",
            "onBattleServiceError errCode:${errorInfo.code}, errMsg:${errorInfo.msg}"
        )
        val args = JsonArrayBuilder()
        args.addElement(errorInfo.toJrObject())
        handler?.invokeCallbackWithData("0.onBattleServiceError", args)
    }

    override fun onCustomMessageReceived(data: CustomMessageNotification) {
        TapLogger.logi("TapOnlineBattle", "onCustomMessage data: $data")
        // No ?. is needed here because invokeByJson is declared on the nullable receiver and
        // checks for null itself.
        handler.invokeByJson("0.onCustomMessageReceived", data)
    }

    /**
     * Same shape as onBattleServiceError; only the log text and the event name differ.
     */
    override fun onDisconnected(errorInfo: BattleErrorInfo) {
        TapLogger.loge(
            "TapOnlineBattle",
            "onDisconnected errCode:${errorInfo.code}, errMsg:${errorInfo.msg}"
        )
        val args = JsonArrayBuilder()
        args.addElement(errorInfo.toJrObject())
        handler?.invokeCallbackWithData("0.onDisconnected", args)
    }

    override fun onFrameReceived(data: FrameSynchronization) {
        // Unlike the other notification callbacks, this one writes no log line before forwarding.
        handler.invokeByJson("0.onFrameReceived", data)
    }

    override fun onFrameSyncStarted(data: FrameSyncStartNotification) {
        // The log text says onBattleStart while the event is onFrameSyncStarted, and the stop
        // callback does the same, so log searches and event names use different words.
        TapLogger.logi("TapOnlineBattle", "onBattleStart data: $data")
        handler.invokeByJson("0.onFrameSyncStarted", data)
    }

    override fun onFrameSyncStopped(data: FrameSyncStopNotification) {
        TapLogger.logi("TapOnlineBattle", "onBattleStop data: $data")
        handler.invokeByJson("0.onFrameSyncStopped", data)
    }

    override fun onPlayerCustomPropertiesChanged(data: PlayerCustomPropertiesNotification) {
        TapLogger.logi("TapOnlineBattle", "onPlayerCustomPropertiesChange data: $data")
        handler.invokeByJson("0.onPlayerCustomPropertiesChanged", data)
    }

    override fun onPlayerCustomStatusChanged(data: PlayerCustomStatusNotification) {
        TapLogger.logi("TapOnlineBattle", "onPlayerCustomStatusChange data: $data")
        handler.invokeByJson("0.onPlayerCustomStatusChanged", data)
    }

    override fun onPlayerEntered(data: EnterRoomNotification) {
        TapLogger.logi("TapOnlineBattle", "playerEnterRoom data: $data")
        handler.invokeByJson("0.onPlayerEntered", data)
    }

    override fun onPlayerKicked(data: RoomPlayerKickedNotification) {
        TapLogger.logi("TapOnlineBattle", "onPlayerKicked data: $data")
        handler.invokeByJson("0.onPlayerKicked", data)
    }

    override fun onPlayerLeft(data: LeaveRoomNotification) {
        TapLogger.logi("TapOnlineBattle", "playerLeaveRoom data: $data")
        handler.invokeByJson("0.onPlayerLeft", data)
    }

    override fun onPlayerOffline(data: PlayerOfflineNotification) {
        TapLogger.logi("TapOnlineBattle", "playerOffline data: $data")
        handler.invokeByJson("0.onPlayerOffline", data)
    }

    override fun onRoomPropertiesChanged(data: RoomPropertiesNotification) {
        TapLogger.logi("TapOnlineBattle", "onRoomPropertiesChange data: $data")
        handler.invokeByJson("0.onRoomPropertiesChanged", data)
    }

    // Serializes the notification to a JSON object (empty on failure) and passes it to the handler as the only argument.
    private fun CallbackDispatcher2?.invokeByJson(event: String, data: Any) {
        // Serialization can yield a non-object element, such as a JSON array or JsonNull. That
        // result, or a thrown exception, is replaced with an empty object, so the single argument
        // is always an object.
        val jsonObject = try {
            val element = TapJson.json.toJsonTree(data)
            if (element.isJsonObject) element.asJsonObject else JsonObject()
        } catch (e: Exception) {
            // The failure is logged under the tag TapJson rather than TapOnlineBattle, with the
            // exception attached.
            TapLogger.loge("TapJson", throwable = e)
            JsonObject()
        }
        val args = JsonArrayBuilder()
        // Wrapping in JsonBuilder gives the same one-element array shape that the error callbacks
        // build with toJrObject.
        args.addElement(JsonBuilder(jsonObject))
        // Serialization runs even when the handler is null; only the dispatch is skipped.
        this?.invokeCallbackWithData(event, args)
    }

}
