/*
 * Bridges online-battle calls from game script to the TapOnlineBattleInternal engine, dispatching
 * each request by method name and answering asynchronously through the caller's
 * CallbackDispatcher2. onInitCrossObject must run first: it builds the engine from the page's app
 * id and the OAuth key, and if either is missing the engine stays null. Every later onCrossMethod
 * call then checks init on the main thread before routing to a handler. Each handler takes a fresh
 * request id, validates the JSON arguments, and forwards them as JSON bytes with a callback
 * adapter that reports the outcome.
 */
package com.taptap.instantgame.capability.openapis

import android.util.Log
import com.google.gson.JsonElement
import com.google.gson.JsonObject
import com.taptap.instantgame.capability.openapis.onlinebattle.TapOnlineBattleInternal
import com.taptap.instantgame.capability.openapis.onlinebattle.data.CreateRoomRequest
import com.taptap.instantgame.capability.openapis.onlinebattle.data.JoinRoomRequest
import com.taptap.instantgame.capability.openapis.onlinebattle.data.OnlineBattleInitResult
import com.taptap.instantgame.capability.openapis.onlinebattle.data.SendCustomMessageRequest
import com.taptap.instantgame.capability.openapis.onlinebattle.data.SendInputRequest
import com.taptap.instantgame.capability.openapis.onlinebattle.data.CheckValidResultKt
import com.taptap.instantgame.capability.openapis.onlinebattle.eventdispatcher.OnlineBattleCallbackDispatcher
import com.taptap.instantgame.capability.openapis.onlinebattle.eventdispatcher.OnlineBattleCallbackResult
import com.taptap.instantgame.capability.utils.success
import com.taptap.instantgame.net.extentions.runAsync
import com.taptap.instantgame.net.handler.ObtainAuthorization
import com.taptap.instantgame.net.json.TapJson
import com.taptap.instantgame.net.log.loge
import com.taptap.instantgame.net.log.logi
import kotlinx.coroutines.MainScope
import kotlinx.coroutines.launch
import unnamed.CallbackDispatcher2
import unnamed.CrossResult
import unnamed.GameHost
import unnamed.JsBoundObject
import unnamed.RequestPayload

class TapOnlineBattle : JsBoundObject() {
    /**
     * Null until onInitCrossObject succeeds; only this class can assign it, and every handler
     * reaches the engine through a safe call.
     */
    var onlineBattleInternal: TapOnlineBattleInternal? = null
        private set

    /**
     * Created on first use; MainScope runs its coroutines on the Android main dispatcher, so the
     * dispatch and handler code below runs on the main thread.
     */
    private val mainScope by lazy { MainScope() }

    /**
     * Returns CrossResult.ok() at once, before any routing happens, so that value only means the
     * call was accepted. The real outcome reaches the caller later through param.parsedResult.
     */
    override fun onCrossMethod(param: RequestPayload): CrossResult {
        logi("TapOnlineBattle", "onCrossMethod start")
        mainScope.launch {
            logi("TapOnlineBattle", "onCrossMethod start main thread")
            // checkInit runs on every call, not once. If the engine was never built, the result is
            // null and the else branch reports the generic "sdk not success initialized" message
            // with code -1.
            val checkInitResult = onlineBattleInternal?.checkInit()
            if (checkInitResult != null && checkInitResult.success) {
                // param.method is matched exactly against the companion constants. For example,
                // "startFrameSync" routes to startBattle, and a name with any other spelling falls
                // into else.
                when (param.method) {
                    METHOD_KICK_ROOM_PLAYER -> {
                        kickRoomPlayer(param.element, param.parsedResult)
                    }

                    METHOD_SEND_CUSTOM_MESSAGE -> {
                        sendCustomMessage(param.element, param.parsedResult)
                    }

                    METHOD_MATCH_ROOM -> {
                        matchRoom(param.element, param.parsedResult)
                    }

                    METHOD_JOIN_ROOM -> {
                        joinRoom(param.element, param.parsedResult)
                    }

                    METHOD_CREATE_ROOM -> {
                        createRoom(param.element, param.parsedResult)
                    }

                    METHOD_LEAVE_ROOM -> {
                        leaveRoom(param.element, param.parsedResult)
                    }

                    METHOD_GET_ROOM_LIST -> {
                        getRoomList(param.element, param.parsedResult)
                    }

                    METHOD_UPDATE_ROOM_PROPERTIES -> {
                        updateRoomProperties(param.element, param.parsedResult)
                    }

                    METHOD_UPDATE_PLAYER_CUSTOM_PROPERTIES -> {
                        updatePlayerCustomProperties(param.element, param.parsedResult)
                    }

                    METHOD_SEND_FRAME_INPUT -> {
                        sendInput(param.element, param.parsedResult)
                    }

                    METHOD_SET_BATTLE_NOTIFICATION_LISTENER -> {
                        setBattleNotificationListener(param.parsedResult)
                    }

                    METHOD_START_FRAME_SYNC -> {
                        startBattle(param.element, param.parsedResult)
                    }

                    METHOD_STOP_FRAME_SYNC -> {
                        stopBattle(param.element, param.parsedResult)
                    }

                    METHOD_UPDATE_PLAYER_CUSTOM_STATUS -> {
                        updatePlayerCustomStatus(param.element, param.parsedResult)
                    }

                    METHOD_CONNECT -> {
                        doConnect(param.parsedResult)
                    }

                    METHOD_DISCONNECT -> {
                        disconnect(param.parsedResult)
                    }

                    else -> {
                        loge(
                            TAG,
                            "onCrossMethod: unknown method ${param.method}"
                        )
                        // An unknown method is answered with code -1, so a caller waiting on
                        // parsedResult still gets a reply.
                        param.parsedResult?.reportError(
                            -1,
                            "${param.method} failed: unknown method"
                        )
                    }
                }
            } else {
                // The engine's own errCode and errMsg are passed on when present. -1 and a generic
                // message are used only when there is no result at all.
                logi(TAG, "onCrossMethod: init failed, errCode:${checkInitResult?.errCode}, errMsg:${checkInitResult?.errMsg}")
                param.parsedResult?.reportError(
                    checkInitResult?.errCode ?: -1,
                    checkInitResult?.errMsg
                        ?: "${param.method} failed: sdk not success initialized"
                )
            }
        }
        return CrossResult.ok()
    }

    /**
     * Needs an integer "status" in the argument object. It is read as a boxed Int so that a
     * missing or unreadable value shows up as null instead of 0. For example, {"status": 2}
     * forwards 2, while {"status": "x"} fails inside runCatching and is answered with -1.
     */
    private fun updatePlayerCustomStatus(firstArgs: JsonElement?, secondArgs: CallbackDispatcher2?) {
        val reqId = OnlineBattleCallbackDispatcher.generateRequestId()
        val status = (firstArgs as? JsonObject)?.let { obj ->
            runCatching { TapJson.json.fromJson(obj["status"], Int::class.javaObjectType) }.getOrNull()
        }
        logi(TAG, " updatePlayerCustomStatus status: $status")
        if (status == null) {
            loge(TAG, "updatePlayerCustomStatus failed: data is invalid")
            secondArgs?.reportError(
                -1,
                "updatePlayerCustomStatus failed: data is invalid"
            )
            return
        }
        onlineBattleInternal?.updatePlayerCustomStatus(
            reqId,
            status,
            TapOnlineBattleUpdatePlayerCustomStatusCallback(secondArgs)
        )
    }

    /**
     * Needs a non-empty string "playerId". Both a missing value and "" are rejected before a
     * request id is generated.
     */
    private fun kickRoomPlayer(firstArgs: JsonElement?, secondArgs: CallbackDispatcher2?) {
        val playerId = (firstArgs as? JsonObject)?.let { obj ->
            runCatching { TapJson.json.fromJson(obj["playerId"], String::class.java) }.getOrNull()
        }
        if (playerId.isNullOrEmpty()) {
            loge(TAG, "kickRoomPlayer failed: playerId is empty")
            secondArgs?.reportError(
                -1,
                "kickRoomPlayer failed: playerId is empty"
            )
            return
        }
        val reqId = OnlineBattleCallbackDispatcher.generateRequestId()
        onlineBattleInternal?.kickRoomPlayer(reqId, playerId, TapOnlineBattleKickRoomPlayerCallback(secondArgs))
    }

    /**
     * Takes no arguments; only the request id and the callback adapter go to the engine.
     */
    private fun disconnect(secondArgs: CallbackDispatcher2?) {
        val reqId = OnlineBattleCallbackDispatcher.generateRequestId()
        onlineBattleInternal?.disconnect(reqId, TapOnlineBattleDisconnectCallback(secondArgs))
    }

    /**
     * The "data" member must be a JSON object. If it is missing, obj["data"] is null, and if it is
     * a primitive, asJsonObject throws; runCatching turns both into null.
     */
    private fun joinRoom(firstArgs: JsonElement?, secondArgs: CallbackDispatcher2?) {
        val reqId = OnlineBattleCallbackDispatcher.generateRequestId()
        val data =
            (firstArgs as? JsonObject)?.let { obj -> runCatching { obj["data"].asJsonObject }.getOrNull() }
        logi(TAG, " joinRoom data: $data")
        // The parsed JoinRoomRequest is used only to validate. What goes to the engine is the
        // original data object re-serialized, so fields that JoinRoomRequest does not declare are
        // still forwarded.
        val request = if (data != null) {
            try {
                TapJson.json.fromJson(data, JoinRoomRequest::class.java)
            } catch (e: Exception) {
                loge("TapJson", throwable = e)
                null
            }
        } else {
            null
        }
        // The typed request, which can be null after a parse failure, is checked by isValid. Its
        // message is added to the -1 error text the caller receives.
        val validateResult = CheckValidResultKt.isValid(request)

        if (!validateResult.result) {
            loge(TAG, "joinRoom failed: data is invalid, ${validateResult.message}")
            secondArgs?.reportError(
                -1,
                "joinRoom failed: data is invalid,  ${validateResult.message}"
            )
            return
        }
        onlineBattleInternal?.joinRoom(
            reqId,
            data.toString().toByteArray(),
            TapOnlineBattleJoinRoomCallback(secondArgs)
        )
    }

    /**
     * Registers one listener adapter wrapping this call's dispatcher, so events are pushed back
     * through that same dispatcher.
     */
    private fun setBattleNotificationListener(
        secondArgs: CallbackDispatcher2?
    ) {
        onlineBattleInternal?.setNotificationListener(TapOnlineBattleNotificationListener(secondArgs))
    }

    /**
     * Only checks that "data" is a JSON object; no typed request or isValid check runs, so any
     * object is forwarded as is.
     */
    private fun updateRoomProperties(firstArgs: JsonElement?, secondArgs: CallbackDispatcher2?) {
        val reqId = OnlineBattleCallbackDispatcher.generateRequestId()
        val data =
            (firstArgs as? JsonObject)?.let { obj -> runCatching { obj["data"].asJsonObject }.getOrNull() }
        logi(TAG, " UpdateRoomProperties data: $data")

        if (data == null) {
            loge(TAG, "UpdateRoomProperties failed: data is empty")
            secondArgs?.reportError(
                -1,
                "updateRoomProperties failed: data is empty"
            )
            return
        }

        // Instead of a named adapter class, a lambda maps SUCCESS to
        // success("updateRoomProperties") and maps Error to reportError, passing on the engine's
        // code and message.
        onlineBattleInternal?.updateRoomProperties(
            reqId,
            data.toString().toByteArray()
        ) { result ->
            // Answered as the other room calls' adapters answer theirs.
            when (result) {
                is OnlineBattleCallbackResult.SUCCESS<*> -> secondArgs?.success("updateRoomProperties")
                is OnlineBattleCallbackResult.Error ->
                    secondArgs?.reportError(result.errorInfo.code, "updateRoomProperties failed: ${result.errorInfo.msg}")
            }
        }
    }

    /**
     * Matching is validated against CreateRoomRequest, the same shape createRoom uses. As in
     * joinRoom, the raw data object is what gets sent.
     */
    private fun matchRoom(firstArgs: JsonElement?, secondArgs: CallbackDispatcher2?) {
        val reqId = OnlineBattleCallbackDispatcher.generateRequestId()
        val data =
            (firstArgs as? JsonObject)?.let { obj -> runCatching { obj["data"].asJsonObject }.getOrNull() }
        logi(TAG, " matchRoom data: $data")
        val request = if (data != null) {
            try {
                TapJson.json.fromJson(data, CreateRoomRequest::class.java)
            } catch (e: Exception) {
                loge("TapJson", throwable = e)
                null
            }
        } else {
            null
        }
        val validateResult = CheckValidResultKt.isValid(request)

        if (!validateResult.result) {
            loge(TAG, "matchRoom failed: data is invalid, ${validateResult.message}")
            secondArgs?.reportError(
                -1,
                "matchRoom failed: data is invalid, ${validateResult.message}"
            )
            return
        }

        onlineBattleInternal?.matchRoom(
            reqId,
            data.toString().toByteArray(),
            TapOnlineBattleMatchRoomCallback(secondArgs)
        )
    }

    private fun createRoom(firstArgs: JsonElement?, secondArgs: CallbackDispatcher2?) {
        val reqId = OnlineBattleCallbackDispatcher.generateRequestId()

        // 打印参数
        (firstArgs as? JsonObject)?.let { jsonObj ->
            jsonObj.entrySet().forEach { entry ->
                val value = entry.value
                Log.i("TapOnlineBattle", "createRoom firstArgs key: $entry value: $value")
            }
        }
        Log.i("TapOnlineBattle", "createRoom firstArgs: $firstArgs")

        val data = (firstArgs as? JsonObject)?.let { obj ->
                runCatching { obj["data"].asJsonObject }.getOrNull() }
        logi(TAG, " createRoom data: $data")
        val request = if (data != null) {
            try {
                TapJson.json.fromJson(data, CreateRoomRequest::class.java)
            } catch (e: Exception) {
                loge("TapJson", throwable = e)
                null
            }
        } else {
            null
        }
        // Unlike the other room calls, createRoom uses no isValid check. It only requires that
        // "data" is an object and that it parses to a request whose roomCfg is non-null. For
        // example, {"data": {}} parses but has no roomCfg, so it is rejected with -1.
        if (data == null || request?.roomCfg == null) {
            loge(TAG, "createRoom failed: requestData is invalid")
            secondArgs?.reportError(
                -1,
                "createRoom failed: requestData is invalid"
            )
            return
        }
        // As with the other room calls, the bytes of the untouched data object are sent, not the
        // parsed request.
        onlineBattleInternal?.createRoom(
            reqId,
            data.toString().toByteArray(),
            TapOnlineBattleCreateRoomCallback(secondArgs)
        )
    }

    /**
     * Here "data" must be a JSON string, not an object, and an empty string is rejected. The
     * string is wrapped in SendInputRequest and serialized again before sending.
     */
    private fun sendInput(firstArgs: JsonElement?, secondArgs: CallbackDispatcher2?) {
        val reqId = OnlineBattleCallbackDispatcher.generateRequestId()
        val data = (firstArgs as? JsonObject)?.let { obj ->
            runCatching { TapJson.json.fromJson(obj["data"], String::class.java) }.getOrNull()
        }
        logi(TAG, " sendInput data: $data")
        if (data.isNullOrEmpty()) {
            loge(TAG, "sendInput failed: data is empty")
            secondArgs?.reportError(
                -1,
                "sendFrameInput failed: data is empty"
            )
            return
        }
        // 打印data的字节长度
        val dataBytes = data.toByteArray()
        logi(TAG, "sendInput data size : ${dataBytes.size} bytes")
        val request = SendInputRequest(data)

        // If serialization throws, the exception is logged and the method returns at the elvis
        // without calling the engine.
        val jsonRequest = try {
            TapJson.json.toJson(request)
        } catch (e: Exception) {
            loge("TapJson", throwable = e)
            null
        } ?: return
        // The engine receives the wrapper's JSON, so the game's string arrives as a field inside
        // an object rather than as raw bytes.
        onlineBattleInternal?.sendInput(reqId, jsonRequest.toByteArray(), TapOnlineBattleSendInputCallback(secondArgs))
    }

    /**
     * Follows the same parse-validate-forward pattern as joinRoom, using SendCustomMessageRequest
     * as the validation shape.
     */
    private fun sendCustomMessage(firstArgs: JsonElement?, secondArgs: CallbackDispatcher2?) {
        val reqId = OnlineBattleCallbackDispatcher.generateRequestId()
        val data =
            (firstArgs as? JsonObject)?.let { obj -> runCatching { obj["data"].asJsonObject }.getOrNull() }
        val request = if (data != null) {
            try {
                TapJson.json.fromJson(data, SendCustomMessageRequest::class.java)
            } catch (e: Exception) {
                loge("TapJson", throwable = e)
                null
            }
        } else {
            null
        }
        logi(TAG, " sendCustomMessage data: $data")
        val validateResult = CheckValidResultKt.isValid(request)

        if (!validateResult.result) {
            loge(
                TAG,
                "sendCustomMessage failed: requestData is invalid, ${validateResult.message}"
            )
            secondArgs?.reportError(
                -1,
                "sendCustomMessage failed: requestData is invalid, ${validateResult.message}"
            )
            return
        }
        onlineBattleInternal?.sendCustomMessage(
            reqId,
            data.toString().toByteArray(),
            TapOnlineBattleSendCustomMessageCallback(secondArgs)
        )
    }

    /**
     * firstArgs is accepted to keep the handler signatures uniform, but leaving needs only the
     * request id.
     */
    private fun leaveRoom(firstArgs: JsonElement?, secondArgs: CallbackDispatcher2?) {
        val reqId = OnlineBattleCallbackDispatcher.generateRequestId()
        onlineBattleInternal?.leaveRoom(reqId, TapOnlineBattleLeaveRoomCallback(secondArgs))
    }

    /**
     * This is the only room call with no rejection path. A missing or non-object "data" becomes an
     * empty object, so "{}" is sent and the engine applies its own defaults.
     */
    private fun getRoomList(firstArgs: JsonElement?, secondArgs: CallbackDispatcher2?) {
        val reqId = OnlineBattleCallbackDispatcher.generateRequestId()
        val data =
            (firstArgs as? JsonObject)?.let { obj -> runCatching { obj["data"].asJsonObject }.getOrNull() }
        val processedData = data ?: JsonObject()
        logi(TAG, " getRoomList data: $processedData")
        onlineBattleInternal?.getRoomList(
            reqId,
            processedData.toString().toByteArray(),
            TapOnlineBattleGetRoomListCallback(secondArgs)
        )
    }

    /**
     * "properties" is read as a string and passed as a String, not as bytes. Null or empty input
     * is rejected with -1.
     */
    private fun updatePlayerCustomProperties(firstArgs: JsonElement?, secondArgs: CallbackDispatcher2?) {
        val reqId = OnlineBattleCallbackDispatcher.generateRequestId()
        val data = (firstArgs as? JsonObject)?.let { obj ->
            runCatching { TapJson.json.fromJson(obj["properties"], String::class.java) }.getOrNull()
        }
        logi(TAG, " updatePlayerCustomProperties data: $data")

        if (data.isNullOrEmpty()) {
            loge(TAG, "updatePlayerCustomProperties failed: data is empty")
            secondArgs?.reportError(
                -1,
                "updatePlayerCustomProperties failed: data is empty"
            )
            return
        }

        onlineBattleInternal?.updatePlayerCustomProperties(
            reqId,
            data,
            TapOnlineBattleUpdatePlayerCustomPropertiesCallback(secondArgs)
        )
    }

    /**
     * Connecting sends only a request id; connection details are already held by the engine built
     * in onInitCrossObject.
     */
    private fun doConnect(secondArgs: CallbackDispatcher2?) {
        val reqId = OnlineBattleCallbackDispatcher.generateRequestId()
        onlineBattleInternal?.connect(reqId, TapOnlineBattleDoConnectCallback(secondArgs))
    }

    /**
     * Start and stop of frame sync ignore firstArgs and differ only in which engine method and
     * adapter they use.
     */
    private fun startBattle(firstArgs: JsonElement?, secondArgs: CallbackDispatcher2?) {
        val reqId = OnlineBattleCallbackDispatcher.generateRequestId()
        onlineBattleInternal?.startBattle(reqId, TapOnlineBattleStartBattleCallback(secondArgs))
    }

    private fun stopBattle(firstArgs: JsonElement?, secondArgs: CallbackDispatcher2?) {
        val reqId = OnlineBattleCallbackDispatcher.generateRequestId()
        onlineBattleInternal?.stopBattle(reqId, TapOnlineBattleStopBattleCallback(secondArgs))
    }

    /**
     * Runs once per page, before any cross call is expected to succeed. super is called first, and
     * then the app id and auth key are read.
     */
    override fun onInitCrossObject(page: GameHost) {
        logi(TAG, "onInitCrossObject start")
        super.onInitCrossObject(page)
        val cfg = page.navigation
        val miniAppId = cfg.appId.orEmpty()
        val authorization = ObtainAuthorization.oAuthKey

        // On a missing app id or auth key, the method only logs and returns. onlineBattleInternal
        // stays null, so every later onCrossMethod reports init failure.
        if (miniAppId.isEmpty() || authorization == null) {
            loge(TAG, "init failed: mimiAppId or authorization is empty")
            return
        }
        // The page's toolbar, navigation and menu style are handed to the engine together with the
        // credentials.
        onlineBattleInternal =
            TapOnlineBattleInternal(
                miniAppId,
                authorization,
                page.toolbar,
                page.navigation,
                page.menuStyle
            )
        // The first checkInit runs off the calling thread, and its result is only logged by
        // prepareBattleSdk. onCrossMethod still calls checkInit again on each request, so it does
        // not depend on this call finishing.
        runAsync {
            onlineBattleInternal?.checkInit()?.let { prepareBattleSdk(it) }
        }

        logi(TAG, "onInitCrossObject end")
    }

    /**
     * Only logs success or failure; it changes no state, so init failure is reported to callers
     * only through onCrossMethod.
     */
    private fun prepareBattleSdk(initResult: OnlineBattleInitResult) {
        if (initResult.success) {
            logi(TAG, "onInitCrossObject: init success")
        } else {
            loge(
                TAG,
                "onInitCrossObject: init failed, errCode:${initResult.errCode}, errMsg:${initResult.errMsg}"
            )
        }
    }

    /**
     * The method constants are the exact names game script must send in param.method. Renaming a
     * value changes the call name that scripts must use.
     */
    companion object {
        const val METHOD_CONNECT = "connect"
        const val METHOD_DISCONNECT = "disconnect"
        const val METHOD_MATCH_ROOM = "matchRoom"
        const val METHOD_CREATE_ROOM = "createRoom"
        const val METHOD_JOIN_ROOM = "joinRoom"
        const val METHOD_LEAVE_ROOM = "leaveRoom"
        const val METHOD_GET_ROOM_LIST = "getRoomList"
        const val METHOD_UPDATE_ROOM_PROPERTIES = "updateRoomProperties"
        const val METHOD_UPDATE_PLAYER_CUSTOM_PROPERTIES = "updatePlayerCustomProperties"
        const val METHOD_KICK_ROOM_PLAYER = "kickRoomPlayer"
        const val METHOD_SEND_CUSTOM_MESSAGE = "sendCustomMessage"
        const val METHOD_UPDATE_PLAYER_CUSTOM_STATUS = "updatePlayerCustomStatus"
        const val METHOD_START_FRAME_SYNC = "startFrameSync"
        const val METHOD_STOP_FRAME_SYNC = "stopFrameSync"
        const val METHOD_SEND_FRAME_INPUT = "sendFrameInput"
        const val METHOD_SET_BATTLE_NOTIFICATION_LISTENER = "setBattleNotificationListener"

        private const val TAG = "TapOnlineBattle"
    }
}
