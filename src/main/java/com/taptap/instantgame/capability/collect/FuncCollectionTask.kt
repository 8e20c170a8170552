/*
 * Reports a game's missing function names to the runtime service. upload builds a JSON body from
 * the name list and the package and version ids. It posts the body through the API client that
 * ClientHolder supplies for this game. The call is wrapped in a TapHttpCall with a default parser
 * and a retry policy that uses the request's own backoff handler. The Boolean callback reflects
 * only whether these steps threw.
 */
package com.taptap.instantgame.capability.collect

import com.google.gson.JsonObject
import com.taptap.instantgame.net.ClientHolder
import com.taptap.instantgame.net.call.TapHttpCall
import com.taptap.instantgame.net.handler.TapHttpParser
import com.taptap.instantgame.net.handler.TapHttpRetry
import com.taptap.instantgame.net.json.TapJson
import com.taptap.instantgame.net.log.TapLogger

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.launch

import org.json.JSONArray
import org.json.JSONObject

import unnamed.AppLog

internal class FuncCollectionTask(
    val gameId: String,
    val packageId: Int,
    val versionId: Int,
) {

    private val scope: CoroutineScope = CoroutineScope(SupervisorJob() + Dispatchers.IO)

    companion object {
        private const val TAG = "FuncCollectionTask"
    }

    /**
     * Path, relative to the game's API client, where missing-function reports are posted.
     */
    val PATH_UPLOAD_MISS_FUNC = "/runtime/v1/upload-miss-func"

    fun upload(missFunc: List<String>, callback: (Boolean) -> Unit) {
        scope.launch {
            runCatching {
                val request = JSONObject()
                // For missFunc [a, b], packageId 3 and versionId 7, the body is
                // {"missFunc":["a","b"],"packageId":3,"versionId":7}.
                request.put("missFunc", JSONArray(missFunc))
                request.put("packageId", packageId)
                request.put("versionId", versionId)

                val authRequest = ClientHolder.INSTANCE.getApi(gameId, null).postJson(PATH_UPLOAD_MISS_FUNC)
                authRequest.addBody(request)
                // Success is judged by runCatching around building and enqueueing the call.
                // callback(true) fires as soon as enqueue returns without throwing, and neither
                // the parsed response nor the retry outcome reaches the callback.
                TapHttpCall(
                    authRequest,
                    // Re-parses the response body as a JsonObject, logging and yielding null on failure
                    TapHttpParser.SdkDefaultParser(
                        parser = { json: JsonObject? ->
                            if (json == null) {
                                null
                            } else {
                                try {
                                    TapJson.json.fromJson(json, JsonObject::class.java)
                                } catch (e: Exception) {
                                    TapLogger.loge("TapJson", throwable = e)
                                    null
                                }
                            }
                        },
                    ),
                    TapHttpRetry.SdkDefault(authRequest.backoffHandler),
                ).enqueue()
            }.onSuccess {
                AppLog.logger.i(TAG, "upload miss func success")
                callback(true)
            }.onFailure {
                // When the throwable has no message, the logged text ends with the word null.
                AppLog.logger.e(TAG, "upload miss func fail: " + it.message)
                callback(false)
            }
        }
    }
}
