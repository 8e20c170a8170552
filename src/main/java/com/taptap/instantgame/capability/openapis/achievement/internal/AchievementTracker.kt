/*
 * Builds a record for the start, success or failure of an achievement call and hands it to
 * reportBizLog. Each method puts the function name and session id in a string map. It adds the
 * achievement id only when non-empty, and the error code and message only when given. It then
 * encodes the map as JSON text and passes it under the key args with an action label. reportBizLog
 * only writes an info log line, inside runAsync.
 */
package com.taptap.instantgame.capability.openapis.achievement.internal

import com.taptap.instantgame.net.extentions.runAsync
import com.taptap.instantgame.net.json.TapJson
import com.taptap.instantgame.net.log.TapLogger

/**
 * 成就模块日志埋点处理器
 */
internal object AchievementTracker {

    internal fun trackStart(
        funcName: String,
        sessionId: String,
        achievementId: String = "",
    ) {
        val params = mutableMapOf<String, String>(
            "func_name" to funcName,
            "session_id" to sessionId,
        )
        // An empty achievement id is left out rather than sent as an empty value.
        if (achievementId.isNotEmpty()) {
            params["achievement_id"] = achievementId
        }
        // If encoding throws, the error is logged and the text json convert error is reported in
        // place of the arguments, so the event is still logged.
        val paramsJsonStr = try {
            TapJson.json.toJson(params)
        } catch (e: Exception) {
            TapLogger.loge("TapJson", null, e)
            null
        } ?: "json convert error"
        reportBizLog(action = "start", paramMap = mapOf("args" to paramsJsonStr))
    }

    internal fun trackSuccess(
        funcName: String,
        sessionId: String,
        achievementId: String = "",
    ) {
        val params = mutableMapOf<String, String>(
            "func_name" to funcName,
            "session_id" to sessionId,
        )
        if (achievementId.isNotEmpty()) {
            params["achievement_id"] = achievementId
        }
        val paramsJsonStr = try {
            TapJson.json.toJson(params)
        } catch (e: Exception) {
            TapLogger.loge("TapJson", null, e)
            null
        } ?: "json convert error"
        reportBizLog(action = "success", paramMap = mapOf("args" to paramsJsonStr))
    }

    internal fun trackFail(
        funcName: String,
        sessionId: String,
        achievementId: String = "",
        errorCode: Int? = null,
        errorMsg: String? = null
    ) {
        val params = mutableMapOf<String, String>(
            "func_name" to funcName,
            "session_id" to sessionId,
        )
        // The map holds only strings, so the code is stored as its decimal text, for example 1001
        // becomes "1001".
        if (errorCode != null) {
            params["error_code"] = errorCode.toString()
        }
        if (errorMsg != null) {
            params["error_msg"] = errorMsg
        }
        if (achievementId.isNotEmpty()) {
            params["achievement_id"] = achievementId
        }
        val paramsJsonStr = try {
            TapJson.json.toJson(params)
        } catch (e: Exception) {
            TapLogger.loge("TapJson", null, e)
            null
        } ?: "json convert error"
        reportBizLog(action = "fail", paramMap = mapOf("args" to paramsJsonStr))
    }

    /**
     * paramMap appears only in the log message; with the default it prints as {}.
     */
    private fun reportBizLog(action: String, paramMap: Map<String, String> = emptyMap()) =
        runAsync {
            TapLogger.logi(LOGGER_TAG, "reportBizLog: action=$action, params=$paramMap")
        }
}
