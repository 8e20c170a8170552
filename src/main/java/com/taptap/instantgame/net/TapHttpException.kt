/*
 * Groups three exceptions, all extending TapTapException, for failed HTTP calls: one carrying a
 * server-reported error, one for a response whose data could not be parsed, and one holding only
 * the status code and raw body.
 */
package com.taptap.instantgame.net

import com.taptap.instantgame.net.bean.TapHttpResponse
import com.taptap.instantgame.net.bean.TapHttpResponseError
import com.taptap.instantgame.net.json.TapJson
import com.taptap.instantgame.net.log.TapLogger

class TapHttpException {
    class ServerError(
        val httpCode: Int,
        val response: TapHttpResponse<*>,
        val error: TapHttpResponseError
    ) : TapTapException("ServerError(${error.msg})")

    /**
     * The message embeds the whole response serialized by TapJson; if serialization throws, the
     * error is logged and the message becomes ParseDataError(null), so building the exception does
     * not itself fail.
     */
    class ParseDataError(
        val httpCode: Int,
        private val response: TapHttpResponse<*>
    ) : TapTapException(
        "ParseDataError(${
            try {
                TapJson.json.toJson(response)
            } catch (e: Exception) {
                TapLogger.loge("TapJson", e = e)
                null
            }
        })"
    )

    class NoServerError(
        val httpCode: Int,
        private val httpBody: String?
    ) : TapTapException("NoServerError(code:$httpCode, body:$httpBody)")
}
