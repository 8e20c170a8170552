/*
 * Bridges Kotlin and a native online-battle library. The external functions send requests and
 * settings into native code, and the plain functions take its replies and pushes and pass them on
 * to the dispatchers. A reply callback turns its success flag and byte payload into an
 * OnlineBattleCallbackResult, either SUCCESS with a parsed body or Error with a BattleErrorInfo,
 * and hands it to OnlineBattleCallbackDispatcher under its reqId. Notification callbacks carry no
 * reqId: they parse the payload into a notification type and call the matching method on
 * OnlineBattlePushDispatcher.INSTANCE. Every payload that is read goes through toTypeData, so
 * decoding and failure handling sit in one place.
 */
package com.taptap.minigame.onlinebattle.internal

import com.taptap.instantgame.capability.openapis.onlinebattle.data.BattleErrorInfo
import com.taptap.instantgame.capability.openapis.onlinebattle.data.ConnectResponse
import com.taptap.instantgame.capability.openapis.onlinebattle.data.CreateRoomResponse
import com.taptap.instantgame.capability.openapis.onlinebattle.data.CustomMessageNotification
import com.taptap.instantgame.capability.openapis.onlinebattle.data.EnterRoomNotification
import com.taptap.instantgame.capability.openapis.onlinebattle.data.FrameSyncStartNotification
import com.taptap.instantgame.capability.openapis.onlinebattle.data.FrameSyncStopNotification
import com.taptap.instantgame.capability.openapis.onlinebattle.data.FrameSynchronization
import com.taptap.instantgame.capability.openapis.onlinebattle.data.GetRoomListResponse
import com.taptap.instantgame.capability.openapis.onlinebattle.data.JoinRoomResponse
import com.taptap.instantgame.capability.openapis.onlinebattle.data.LeaveRoomNotification
import com.taptap.instantgame.capability.openapis.onlinebattle.data.PlayerCustomPropertiesNotification
import com.taptap.instantgame.capability.openapis.onlinebattle.data.PlayerCustomStatusNotification
import com.taptap.instantgame.capability.openapis.onlinebattle.data.PlayerOfflineNotification
import com.taptap.instantgame.capability.openapis.onlinebattle.data.RoomPlayerKickedNotification
import com.taptap.instantgame.capability.openapis.onlinebattle.data.RoomPropertiesNotification
import com.taptap.instantgame.capability.openapis.onlinebattle.eventdispatcher.OnlineBattleCallbackDispatcher
import com.taptap.instantgame.capability.openapis.onlinebattle.eventdispatcher.OnlineBattleCallbackResult
import com.taptap.instantgame.capability.openapis.onlinebattle.eventdispatcher.OnlineBattlePushDispatcher
import com.taptap.instantgame.net.json.TapJson
import com.taptap.instantgame.net.log.TapLogger

import org.json.JSONObject

import unnamed.ApiMarker

/**
 * A singleton object, so the external declarations and the callbacks all share one receiver. Its
 * only field is the constant TAG, which prefixes every log line written here except toTypeData's
 * parse errors.
 */
@ApiMarker
internal object TapOnlineBattleRemote {

    private const val TAG = "TapOnlineBattleRemote"

    /**
     * Never returns null. A null or empty payload, or one that toTypeData cannot parse, yields
     * BattleErrorInfo(-1, null), so Error results and error pushes always carry an object. For
     * example, a one-byte payload that is not valid JSON is logged by toTypeData, which returns
     * null, and the elvis then falls back to that same object.
     */
    private fun toBattleErrorInfo(data: ByteArray?): BattleErrorInfo {
        if (data == null || data.isEmpty()) return BattleErrorInfo(-1, null)
        return data.toTypeData<BattleErrorInfo>() ?: BattleErrorInfo(-1, null)
    }

    /**
     * Each external member has its body in a native library. On the JVM, calling one before that
     * library is loaded throws UnsatisfiedLinkError.
     */
    external fun version(): String

    /**
     * This object keeps no copy of the returned Long. Any later use of it with randomInt or
     * freeRandomNumberGenerator depends on the caller holding on to it.
     */
    external fun newRandomNumberGenerator(seed: Int): Long

    external fun randomInt(rng_ptr: Long): Int

    external fun freeRandomNumberGenerator(rng_ptr: Long)

    external fun finalize()

    /**
     * initialize receives its whole configuration as a single String and reports back through an
     * Int status. onForeground and onBackground likewise return Int codes for the given clientId.
     */
    external fun initialize(config: String): Int

    external fun onForeground(clientId: String): Int

    external fun onBackground(clientId: String): Int

    /**
     * Each request method takes a reqId chosen by the caller and returns an Int. The reply for
     * that request is reported through the matching ...Callback method, which passes the same
     * reqId to OnlineBattleCallbackDispatcher.
     */
    external fun connect(reqId: Long, clientId: String): Int

    external fun disconnect(reqId: Long, clientId: String): Int

    external fun gitCommit(): String

    /**
     * The room and message requests pass their body as a ByteArray. The content of that body is
     * agreed between the caller and the native side, not built here.
     */
    external fun createRoom(reqId: Long, clientId: String, data: ByteArray): Int

    external fun getRoomList(reqId: Long, clientId: String, data: ByteArray): Int

    external fun joinRoom(reqId: Long, clientId: String, data: ByteArray): Int

    external fun leaveRoom(reqId: Long, clientId: String): Int

    external fun sendCustomMessage(reqId: Long, clientId: String, data: ByteArray): Int

    /**
     * Returns nothing, so unlike the request methods there is no status to check.
     */
    external fun setLogLevel(category: Int, level: Int)

    /**
     * Takes both clientId and clientID. The first is the same clientId every other request takes;
     * the second is a separate String passed next to it.
     */
    external fun kickRoomPlayer(reqId: Long, clientId: String, clientID: String): Int

    external fun matchRoom(reqId: Long, clientId: String, data: ByteArray): Int

    /**
     * Frame input and frame-sync control use the same reqId scheme. Frame data itself comes in
     * through frameSyncCallback, which has no reqId.
     */
    external fun sendFrameInput(reqId: Long, clientId: String, data: ByteArray): Int

    external fun startFrameSync(reqId: Long, clientId: String): Int

    external fun stopFrameSync(reqId: Long, clientId: String): Int

    /**
     * These are the only requests whose bodies are not ByteArray: properties go as a String and
     * status as an Int.
     */
    external fun updatePlayerCustomProperties(reqId: Long, clientId: String, data: String): Int

    external fun updatePlayerCustomStatus(reqId: Long, clientId: String, data: Int): Int

    external fun updateRoomProperties(reqId: Long, clientId: String, data: ByteArray): Int

    /**
     * Error pushes are forwarded even when there is no payload, because toBattleErrorInfo
     * substitutes its fallback object.
     */
    fun battleServiceErrorCallback(clientId: String, data: ByteArray?) {
        TapLogger.logi(
            TAG,
            "battleServiceErrorCallback: clientID=$clientId, dataSize=${data?.size}"
        )
        OnlineBattlePushDispatcher.INSTANCE.onBattleServiceError(toBattleErrorInfo(data))
    }

    /**
     * All reply callbacks share this shape. On success the payload is parsed into the expected
     * type, and a null, empty or unparsable payload still gives SUCCESS(null) rather than an
     * Error. On failure the payload becomes a BattleErrorInfo. Each call sends exactly one result
     * to the dispatcher.
     */
    fun connectCallback(reqId: Long, clientId: String, success: Boolean, data: ByteArray?) {
        TapLogger.logi(TAG, "connectCallback: reqID=$reqId, clientID=$clientId, success=$success, dataSize=${data?.size}")
        val result = if (success) {
            OnlineBattleCallbackResult.SUCCESS(data.toTypeData<ConnectResponse>())
        } else {
            OnlineBattleCallbackResult.Error(toBattleErrorInfo(data))
        }
        // The reqId is passed on unchanged, and that is what ties this result to the request that
        // used the same id.
        OnlineBattleCallbackDispatcher.onCallback(reqId, result)
    }

    fun createRoomCallback(reqId: Long, clientId: String, success: Boolean, data: ByteArray?) {
        TapLogger.logi(TAG, "createRoomCallback: reqID=$reqId, clientID=$clientId, success=$success, dataSize=${data?.size}")
        val result = if (success) {
            OnlineBattleCallbackResult.SUCCESS(data.toTypeData<CreateRoomResponse>())
        } else {
            OnlineBattleCallbackResult.Error(toBattleErrorInfo(data))
        }
        OnlineBattleCallbackDispatcher.onCallback(reqId, result)
    }

    /**
     * Notification callbacks forward only when parsing yields an object. An empty payload is
     * dropped silently after the size log, and a malformed one also gets toTypeData's exception
     * log; in both cases no listener is called.
     */
    fun customMessageNotificationCallback(clientId: String, data: ByteArray?) {
        TapLogger.logi(
            TAG,
            "customMessageNotificationCallback: clientID=$clientId, dataSize=${data?.size}"
        )

        data.toTypeData<CustomMessageNotification>()?.also {
            OnlineBattlePushDispatcher.INSTANCE.onCustomMessageReceived(it)
        }
    }

    /**
     * A disconnect reply carries no success flag and no payload. The dispatcher therefore always
     * receives SUCCESS(null) for this reqId.
     */
    fun disconnectCallback(reqId: Long, clientId: String) {
        TapLogger.logi(TAG, "disconnectCallback: reqID=$reqId, clientID=$clientId")
        OnlineBattleCallbackDispatcher.onCallback(reqId, OnlineBattleCallbackResult.SUCCESS(null))
    }

    /**
     * Unlike the other notifications, a disconnect push is never dropped. Its payload is read as a
     * BattleErrorInfo, and the fallback object is used when the payload is missing or cannot be
     * parsed.
     */
    fun disconnectNotificationCallback(clientId: String, data: ByteArray?) {
        TapLogger.logi(
            TAG,
            "disconnectNotificationCallback: clientID=$clientId, dataSize=${data?.size}"
        )
        OnlineBattlePushDispatcher.INSTANCE.onDisconnected(toBattleErrorInfo(data))
    }

    fun enterRoomNotificationCallback(clientId: String, data: ByteArray?) {
        TapLogger.logi(
            TAG,
            "enterRoomNotificationCallback: clientID=$clientId, dataSize=${data?.size}"
        )

        data.toTypeData<EnterRoomNotification>()?.also {
            OnlineBattlePushDispatcher.INSTANCE.onPlayerEntered(it)
        }
    }

    /**
     * Unlike the other callbacks, this one writes no log line. A frame whose payload is empty or
     * unparsable is dropped.
     */
    fun frameSyncCallback(clientId: String, data: ByteArray?) {
        data.toTypeData<FrameSynchronization>()?.also {
            // Before dispatch, each input's serverTime is overwritten with its serverTms. When
            // inputs is null the copy is skipped, but the frame is still forwarded.
            it.inputs?.forEach { input ->
                input.serverTime = input.serverTms
            }
            OnlineBattlePushDispatcher.INSTANCE.onFrameReceived(it)
        }
    }

    fun frameSyncStartNotificationCallback(clientId: String, data: ByteArray?) {
        TapLogger.logi(
            TAG,
            "frameSyncStartNotificationCallback: clientID=$clientId, dataSize=${data?.size}"
        )

        data.toTypeData<FrameSyncStartNotification>()?.also {
            // This is the same serverTms-to-serverTime copy that frameSyncCallback applies to each
            // input. It runs before listeners see the notification.
            it.serverTime = it.serverTms
            OnlineBattlePushDispatcher.INSTANCE.onFrameSyncStarted(it)
        }
    }

    fun frameSyncStopNotificationCallback(clientId: String, data: ByteArray?) {
        TapLogger.logi(
            TAG,
            "frameSyncStopNotificationCallback: clientID=$clientId, dataSize=${data?.size}"
        )

        data.toTypeData<FrameSyncStopNotification>()?.also {
            OnlineBattlePushDispatcher.INSTANCE.onFrameSyncStopped(it)
        }
    }

    fun getRoomListCallback(reqId: Long, clientId: String, success: Boolean, data: ByteArray?) {
        TapLogger.logi(TAG, "getRoomListCallback: reqID=$reqId, clientID=$clientId, success=$success, dataSize=${data?.size}")

        val result = if (success) {
            OnlineBattleCallbackResult.SUCCESS(data.toTypeData<GetRoomListResponse>())
        } else {
            OnlineBattleCallbackResult.Error(toBattleErrorInfo(data))
        }
        OnlineBattleCallbackDispatcher.onCallback(reqId, result)
    }

    fun joinRoomCallback(reqId: Long, clientId: String, success: Boolean, data: ByteArray?) {
        TapLogger.logi(TAG, "joinRoomCallback: reqID=$reqId, clientID=$clientId, success=$success, dataSize=${data?.size}")

        val result = if (success) {
            OnlineBattleCallbackResult.SUCCESS(data.toTypeData<JoinRoomResponse>())
        } else {
            OnlineBattleCallbackResult.Error(toBattleErrorInfo(data))
        }
        OnlineBattleCallbackDispatcher.onCallback(reqId, result)
    }

    fun kickRoomPlayerCallback(reqId: Long, clientId: String, success: Boolean, data: ByteArray?) {
        TapLogger.logi(TAG, "kickRoomPlayerCallback: reqID=$reqId, clientID=$clientId, success=$success, dataSize=${data?.size}")

        val result = if (success) {
            // Replies that have no dedicated response type are parsed as JSONObject through
            // toTypeData. An empty payload still reaches the dispatcher as SUCCESS(null).
            OnlineBattleCallbackResult.SUCCESS(data.toTypeData<JSONObject>())
        } else {
            OnlineBattleCallbackResult.Error(toBattleErrorInfo(data))
        }
        OnlineBattleCallbackDispatcher.onCallback(reqId, result)
    }

    fun leaveRoomCallback(reqId: Long, clientId: String, success: Boolean, data: ByteArray?) {
        TapLogger.logi(TAG, "leaveRoomCallback: reqID=$reqId, clientID=$clientId, success=$success, dataSize=${data?.size}")

        val result = if (success) {
            OnlineBattleCallbackResult.SUCCESS(data.toTypeData<JSONObject>())
        } else {
            OnlineBattleCallbackResult.Error(toBattleErrorInfo(data))
        }
        OnlineBattleCallbackDispatcher.onCallback(reqId, result)
    }

    fun leaveRoomNotificationCallback(clientId: String, data: ByteArray?) {
        TapLogger.logi(
            TAG,
            "leaveRoomNotificationCallback: clientID=$clientId, dataSize=${data?.size}"
        )

        data.toTypeData<LeaveRoomNotification>()?.also {
            OnlineBattlePushDispatcher.INSTANCE.onPlayerLeft(it)
        }
    }

    fun matchRoomCallback(reqId: Long, clientId: String, success: Boolean, data: ByteArray?) {
        TapLogger.logi(TAG, "matchRoomCallback: reqID=$reqId, clientID=$clientId, success=$success, dataSize=${data?.size}")

        val result = if (success) {
            // matchRoom replies are parsed with CreateRoomResponse, the same type
            // createRoomCallback uses.
            OnlineBattleCallbackResult.SUCCESS(data.toTypeData<CreateRoomResponse>())
        } else {
            OnlineBattleCallbackResult.Error(toBattleErrorInfo(data))
        }
        OnlineBattleCallbackDispatcher.onCallback(reqId, result)
    }

    fun playerCustomPropertiesNotificationCallback(clientId: String, data: ByteArray?) {
        TapLogger.logi(
            TAG,
            "playerCustomPropertiesNotificationCallback: , clientID=$clientId,  dataSize=${data?.size}"
        )
        // Listeners receive the notification exactly as parsed. Nothing is copied or adjusted on
        // it first, unlike the frame-sync notifications.
        data.toTypeData<PlayerCustomPropertiesNotification>()?.also {
            OnlineBattlePushDispatcher.INSTANCE.onPlayerCustomPropertiesChanged(it)
        }
    }

    fun playerCustomStatusNotificationCallback(clientId: String, data: ByteArray?) {
        TapLogger.logi(
            TAG,
            "playerCustomStatusNotificationCallback: , clientID=$clientId, dataSize=${data?.size}"
        )
        data.toTypeData<PlayerCustomStatusNotification>()?.also {
            OnlineBattlePushDispatcher.INSTANCE.onPlayerCustomStatusChanged(it)
        }
    }

    fun playerOfflineNotificationCallback(clientId: String, data: ByteArray?) {
        TapLogger.logi(
            TAG,
            "playerOfflineNotificationCallback: clientID=$clientId, dataSize=${data?.size}"
        )
        data.toTypeData<PlayerOfflineNotification>()?.also {
            OnlineBattlePushDispatcher.INSTANCE.onPlayerOffline(it)
        }
    }

    fun roomPlayerKickedNotificationCallback(clientId: String, data: ByteArray?) {
        TapLogger.logi(
            TAG,
            "roomPlayerKickedNotificationCallback: clientID=$clientId, dataSize=${data?.size}"
        )
        data.toTypeData<RoomPlayerKickedNotification>()?.also {
            OnlineBattlePushDispatcher.INSTANCE.onPlayerKicked(it)
        }
    }

    fun roomPropertiesNotificationCallback(clientId: String, data: ByteArray?) {
        TapLogger.logi(
            TAG,
            "RoomPropertiesNotificationCallback: , clientID=$clientId,  dataSize=${data?.size}"
        )
        data.toTypeData<RoomPropertiesNotification>()?.also {
            OnlineBattlePushDispatcher.INSTANCE.onRoomPropertiesChanged(it)
        }
    }

    fun sendCustomMessageCallback(reqId: Long, clientId: String, success: Boolean, data: ByteArray?) {
        TapLogger.logi(TAG, "sendCustomMessageCallback: reqID=$reqId, clientID=$clientId, success=$success, dataSize=${data?.size}")

        val result = if (success) {
            OnlineBattleCallbackResult.SUCCESS(data.toTypeData<JSONObject>())
        } else {
            OnlineBattleCallbackResult.Error(toBattleErrorInfo(data))
        }
        OnlineBattleCallbackDispatcher.onCallback(reqId, result)
    }

    fun sendFrameInputCallback(reqId: Long, clientId: String, success: Boolean, data: ByteArray?) {
        TapLogger.logi(TAG, "sendFrameInputCallback: reqID=$reqId, clientID=$clientId, success=$success, dataSize=${data?.size}")

        val result = if (success) {
            OnlineBattleCallbackResult.SUCCESS(data.toTypeData<JSONObject>())
        } else {
            OnlineBattleCallbackResult.Error(toBattleErrorInfo(data))
        }
        OnlineBattleCallbackDispatcher.onCallback(reqId, result)
    }

    fun startFrameSyncCallback(reqId: Long, clientId: String, success: Boolean, data: ByteArray?) {
        TapLogger.logi(TAG, "startFrameSyncCallback: reqID=$reqId, clientID=$clientId, success=$success, dataSize=${data?.size}")

        val result = if (success) {
            OnlineBattleCallbackResult.SUCCESS(data.toTypeData<JSONObject>())
        } else {
            OnlineBattleCallbackResult.Error(toBattleErrorInfo(data))
        }
        OnlineBattleCallbackDispatcher.onCallback(reqId, result)
    }

    fun stopFrameSyncCallback(reqId: Long, clientId: String, success: Boolean, data: ByteArray?) {
        TapLogger.logi(TAG, "stopFrameSyncCallback: reqID=$reqId, clientID=$clientId, success=$success, dataSize=${data?.size}")

        val result = if (success) {
            OnlineBattleCallbackResult.SUCCESS(data.toTypeData<JSONObject>())
        } else {
            OnlineBattleCallbackResult.Error(toBattleErrorInfo(data))
        }
        OnlineBattleCallbackDispatcher.onCallback(reqId, result)
    }

    fun updatePlayerCustomPropertiesCallback(reqId: Long, clientId: String, success: Boolean, data: ByteArray?) {
        TapLogger.logi(TAG, "updatePlayerCustomPropertiesCallback: reqID=$reqId, clientID=$clientId, success=$success, dataSize=${data?.size}")

        val result = if (success) {
            OnlineBattleCallbackResult.SUCCESS(data.toTypeData<JSONObject>())
        } else {
            OnlineBattleCallbackResult.Error(toBattleErrorInfo(data))
        }
        OnlineBattleCallbackDispatcher.onCallback(reqId, result)
    }

    fun updatePlayerCustomStatusCallback(reqId: Long, clientId: String, success: Boolean, data: ByteArray?) {
        TapLogger.logi(TAG, "updatePlayerCustomStatusCallback: reqID=$reqId, clientID=$clientId, success=$success, dataSize=${data?.size}")

        val result = if (success) {
            OnlineBattleCallbackResult.SUCCESS(data.toTypeData<JSONObject>())
        } else {
            OnlineBattleCallbackResult.Error(toBattleErrorInfo(data))
        }
        OnlineBattleCallbackDispatcher.onCallback(reqId, result)
    }

    fun updateRoomPropertiesCallback(reqId: Long, clientId: String, success: Boolean, data: ByteArray?) {
        TapLogger.logi(TAG, "UpdateRoomPropertiesCallback: reqID=$reqId, clientID=$clientId, success=$success, dataSize=${data?.size}")

        val result = if (success) {
            OnlineBattleCallbackResult.SUCCESS(data.toTypeData<JSONObject>())
        } else {
            OnlineBattleCallbackResult.Error(toBattleErrorInfo(data))
        }
        OnlineBattleCallbackDispatcher.onCallback(reqId, result)
    }

    // Decodes the UTF-8 JSON payload; parse failures are logged and yield null.
    private inline fun <reified T> ByteArray?.toTypeData(): T? {
        // Null or zero-length input returns null before any decoding. That is why success
        // callbacks can end up with SUCCESS(null) and notifications can be dropped.
        if (this == null || this.isEmpty()) return null
        val text = String(this)
        if (text.isEmpty()) return null
        // Any Exception from fromJson is caught and logged under the tag TapJson rather than TAG,
        // and null is returned, so a bad payload does not propagate an exception out of a
        // callback.
        return try {
            TapJson.json.fromJson(text, T::class.java)
        } catch (e: Exception) {
            TapLogger.loge("TapJson", throwable = e)
            null
        }
    }

    /**
     * Holds the same success-or-error branching that each reply callback above writes out inline.
     * RESPONSE must be reified so toTypeData can pass its class to fromJson.
     */
    private inline fun <reified RESPONSE> dispatchCallbackEvent(reqId: Long, success: Boolean, data: ByteArray?) {
        val result = if (success) {
            val response = data.toTypeData<RESPONSE>()
            OnlineBattleCallbackResult.SUCCESS(response)
        } else {
            OnlineBattleCallbackResult.Error(toBattleErrorInfo(data))
        }
        OnlineBattleCallbackDispatcher.onCallback(reqId, result)
    }
}
