/*
 * Fetches share template details by sending a GET to /share/v1/template-info on the IO dispatcher,
 * with templateCode and an optional runtimeVersion as query parameters, and maps the JSON body to
 * TemplateInfoResponse under the SDK default retry policy; any exception becomes a failed Result
 * instead of propagating.
 */
package com.taptap.instantgame.capability.share

import com.taptap.instantgame.net.ClientHolder
import com.taptap.instantgame.net.call.TapHttpCall
import com.taptap.instantgame.net.handler.TapHttpParser
import com.taptap.instantgame.net.handler.TapHttpRetry
import com.taptap.instantgame.net.json.TapJson
import com.taptap.instantgame.net.log.TapLogger
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import unnamed.AppLog

internal suspend fun getShareInfo(
    templateCode: String,
    miniAppId: String,
    runtimeVersion: String? = null
): Result<TemplateInfoResponse> = withContext(Dispatchers.IO) {
    runCatching {
        val map = mutableMapOf<String, String>()
        map["templateCode"] = templateCode
        // runtimeVersion is sent only when it is non-null; otherwise the query parameter is left
        // out rather than sent empty.
        if (runtimeVersion != null) {
            map["runtimeVersion"] = runtimeVersion
        }
        val param = ClientHolder.INSTANCE.getApi(miniAppId, null).get("/share/v1/template-info")
        for ((key, value) in map) {
            param.addQuery(key, value)
        }
        TapHttpCall(
            param,
            TapHttpParser.SdkDefaultParser<TemplateInfoResponse>(transformer = { jsonObject ->
                if (jsonObject == null) {
                    null
                } else {
                    // A malformed body is logged and turned into null here, so the transformer
                    // itself does not throw.
                    try {
                        TapJson.json.fromJson(jsonObject, TemplateInfoResponse::class.java)
                    } catch (e: Exception) {
                        TapLogger.loge("TapJson", throwable = e)
                        null
                    }
                }
            }),
            TapHttpRetry.SdkDefault(param.backoffHandler)
        ).enqueue()
    }.onFailure {
        // onFailure only logs the error; the failed Result is still returned to the caller.
        AppLog.logger.e("MiniAppRequest", "/share/v1/template-info failed", it)
    }
}
