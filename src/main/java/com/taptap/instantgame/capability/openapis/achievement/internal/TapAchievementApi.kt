/*
 * Sends achievement progress and unlock requests and reports the outcome through a callback. Each
 * method builds a small JSON body, posts it through the API client looked up by clientId, and
 * enqueues a TapHttpCall. That call pairs a parser into AchievementResponse with the default retry
 * policy built from the request's own backoff handler. Whatever completes inside the runCatching
 * block goes to onSuccess, and any throwable goes to onFail, always as a TapTapException.
 */
package com.taptap.instantgame.capability.openapis.achievement.internal

import com.google.gson.JsonObject
import com.taptap.instantgame.capability.openapis.achievement.bean.AchievementResponse
import com.taptap.instantgame.capability.openapis.internal.callback.TapTapCallbackWithException
import com.taptap.instantgame.net.ClientHolder
import com.taptap.instantgame.net.TapTapException
import com.taptap.instantgame.net.call.TapHttpCall
import com.taptap.instantgame.net.handler.TapHttpParser
import com.taptap.instantgame.net.handler.TapHttpRetry
import com.taptap.instantgame.net.json.TapJson
import com.taptap.instantgame.net.log.TapLogger
import org.json.JSONObject

object TapAchievementApi {
    suspend fun incrementSteps(
        clientId: String,
        achievementId: String,
        steps: Int,
        callback: TapTapCallbackWithException<AchievementResponse>
    ) {
        // Any exception from building the body, looking up the client or enqueueing the call ends
        // up in onFailure instead of escaping to the caller.
        runCatching {
            // For example, achievementId "a1" with steps 3 gives the body
            // {"achievementId":"a1","steps":3}, which is turned into a string and then parsed
            // again into a new JSONObject for addBody.
            val payload = JSONObject().apply {
                put("achievementId", achievementId)
                put("steps", steps)
            }.toString()

            val param = ClientHolder.INSTANCE.getApi(clientId, null).postJson("/achievement/v1/increment")
            param.addBody(JSONObject(payload))
            // Parses the response body into AchievementResponse, null when absent or malformed
            TapHttpCall(
                param,
                TapHttpParser.SdkDefaultParser<AchievementResponse> { json: JsonObject? ->
                    if (json == null) {
                        null
                    } else {
                        try {
                            TapJson.json.fromJson(json, AchievementResponse::class.java)
                        } catch (e: Exception) {
                            TapLogger.loge("TapJson", throwable = e)
                            null
                        }
                    }
                },
                TapHttpRetry.SdkDefault(param.backoffHandler)
            ).enqueue()
        }.onSuccess {
            // The value handed to the callback is whatever enqueue() returned.
            callback.onSuccess(it)
        }.onFailure {
            // A TapTapException passes through unchanged; any other throwable is wrapped, keeping
            // its message or using "increment error" when the message is null.
            if (it is TapTapException) callback.onFail(it)
            else callback.onFail(TapTapException(it.message ?: "increment error"))
        }
    }

    /**
     * Follows the same request flow as incrementSteps but posts only the achievement id to the
     * unlock endpoint; a failure without a message falls back to "unlock error".
     */
    suspend fun unlockAchievement(
        clientId: String,
        achievementId: String,
        callback: TapTapCallbackWithException<AchievementResponse>
    ) {
        runCatching {
            val payload = JSONObject().apply {
                put("achievementId", achievementId)
            }.toString()

            val param = ClientHolder.INSTANCE.getApi(clientId, null).postJson("/achievement/v1/unlock")
            param.addBody(JSONObject(payload))
            // Parses the response body into AchievementResponse, null when absent or malformed
            TapHttpCall(
                param,
                TapHttpParser.SdkDefaultParser<AchievementResponse> { json: JsonObject? ->
                    if (json == null) {
                        null
                    } else {
                        try {
                            TapJson.json.fromJson(json, AchievementResponse::class.java)
                        } catch (e: Exception) {
                            TapLogger.loge("TapJson", throwable = e)
                            null
                        }
                    }
                },
                TapHttpRetry.SdkDefault(param.backoffHandler)
            ).enqueue()
        }.onSuccess {
            callback.onSuccess(it)
        }.onFailure {
            if (it is TapTapException) callback.onFail(it)
            else callback.onFail(TapTapException(it.message ?: "unlock error"))
        }
    }
}
