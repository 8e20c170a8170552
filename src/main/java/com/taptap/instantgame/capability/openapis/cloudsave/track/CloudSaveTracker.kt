/*
 * Builds cloud-save tracking events and sends them to the host's APM channel. Each public method
 * puts "func_name" into a string map, adding "session_id" for start, success and fail and the
 * error fields for fail. It turns that map into one JSON string with TapJson and passes it as the
 * only "args" parameter to reportBizLog. reportBizLog logs the call, turns the params into a
 * JSONObject, adds shared performance fields from the game info given at construction, and sends
 * the result under the action's value. The class keeps no state beyond that game info.
 */
package com.taptap.instantgame.capability.openapis.cloudsave.track

import com.taptap.instantgame.capability.dependency.utils.HostTrackerLogUtils
import com.taptap.instantgame.capability.utils.TrackExtKt.addPerformanceCommonInfo
import com.taptap.instantgame.net.json.TapJson
import com.taptap.instantgame.net.log.TapLogger
import org.json.JSONObject
import unnamed.GameInfoParcelable

/**
 * 云存档埋点上报
 */
class CloudSaveTracker(private val gameInfo: GameInfoParcelable) {
    companion object {
        private const val TAG = "CloudSaveTracker"
    }

    // 上报业务日志
    private fun reportBizLog(action: String, params: Map<String, String> = emptyMap()) {
        TapLogger.logi(TAG, "reportBizLog: action=$action, params=$params")
        // The action string becomes the event name, and the payload is the params map plus
        // whatever addPerformanceCommonInfo adds for this gameInfo.
        HostTrackerLogUtils.sendApm(
            action,
            addPerformanceCommonInfo(JSONObject(params), gameInfo)
        )
    }

    fun trackFail(
        funcName: String,
        sessionId: String,
        errorCode: Int? = null,
        errorMsg: String? = null
    ) {
        val map = mutableMapOf<String, String>(
            "func_name" to funcName,
            "session_id" to sessionId
        )
        // Error fields are added only when given, so trackFail("load", "s1", 404) sends three
        // keys: func_name "load", session_id "s1" and error_code "404", with no error_msg.
        if (errorCode != null) {
            map["error_code"] = errorCode.toString()
        }
        if (errorMsg != null) {
            map["error_msg"] = errorMsg
        }
        reportBizLog(
            action = CloudSaveTrackAction.API_FAIL.value,
            params = mapOf(
                "args" to (try {
                    // If serialising throws, the exception is logged and null falls through to the
                    // elvis operator, so the event is still sent with "args" set to "json convert
                    // error" rather than dropped.
                    TapJson.json.toJson(map)
                } catch (e: Exception) {
                    TapLogger.loge("TapJson", throwable = e)
                    null
                } ?: "json convert error")
            )
        )
    }

    fun trackInit() {
        // Init is the only event without a session id; its args carry just func_name "init".
        val map = mutableMapOf<String, String>(
            "func_name" to "init"
        )
        reportBizLog(
            action = CloudSaveTrackAction.INIT.value,
            params = mapOf(
                "args" to (try {
                    TapJson.json.toJson(map)
                } catch (e: Exception) {
                    TapLogger.loge("TapJson", throwable = e)
                    null
                } ?: "json convert error")
            )
        )
    }

    fun trackStart(funcName: String, sessionId: String) {
        // Start and success carry the same two keys as a failure without error fields, so only the
        // action value tells these events apart.
        val map = mutableMapOf<String, String>(
            "func_name" to funcName,
            "session_id" to sessionId
        )
        reportBizLog(
            action = CloudSaveTrackAction.API_START.value,
            params = mapOf(
                "args" to (try {
                    TapJson.json.toJson(map)
                } catch (e: Exception) {
                    TapLogger.loge("TapJson", throwable = e)
                    null
                } ?: "json convert error")
            )
        )
    }

    fun trackSuccess(funcName: String, sessionId: String) {
        val map = mutableMapOf<String, String>(
            "func_name" to funcName,
            "session_id" to sessionId
        )
        reportBizLog(
            action = CloudSaveTrackAction.API_SUCCESS.value,
            params = mapOf(
                "args" to (try {
                    TapJson.json.toJson(map)
                } catch (e: Exception) {
                    TapLogger.loge("TapJson", throwable = e)
                    null
                } ?: "json convert error")
            )
        )
    }
}
