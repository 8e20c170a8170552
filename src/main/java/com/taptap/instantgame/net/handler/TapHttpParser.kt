package com.taptap.instantgame.net.handler

import com.google.gson.JsonElement
import com.google.gson.JsonObject
import com.google.gson.JsonParseException
import com.google.gson.reflect.TypeToken
import com.taptap.instantgame.net.TapHttpException
import com.taptap.instantgame.net.TapTime
import com.taptap.instantgame.net.bean.TapHttpResponse
import com.taptap.instantgame.net.bean.TapHttpResponseError
import com.taptap.instantgame.net.json.TapJson

/** Turns an answer of the server (its HTTP code and body) into the caller's value, or throws. */
interface TapHttpParser<T> {

    fun parse(httpCode: Int, body: String?): T

    /**
     * The SDK's envelope: with success, data goes through the caller's function (given as parser
     * or as transformer); without it, data is the server's error. A body that is no envelope is a
     * NoServerError, and data that the function turns into null is a ParseDataError.
     */
    class SdkDefaultParser<T>(
        private val parser: ((JsonObject?) -> T?)? = null,
        private val transformer: ((JsonObject?) -> T?)? = null
    ) : TapHttpParser<T> {

        override fun parse(httpCode: Int, body: String?): T {
            val response: TapHttpResponse<JsonElement> = try {
                TapJson.json.fromJson(body, envelopeType)
            } catch (e: JsonParseException) {
                null
            } ?: throw TapHttpException.NoServerError(httpCode, body)
            TapTime.INSTANCE.fixInvalidTime(response.now)
            val data = response.data
            if (!response.success) {
                val error = try {
                    TapJson.json.fromJson(data, TapHttpResponseError::class.java)
                } catch (e: JsonParseException) {
                    null
                } ?: throw TapHttpException.NoServerError(httpCode, body)
                throw TapHttpException.ServerError(httpCode, response, error)
            }
            val function = parser ?: transformer ?: throw TapHttpException.ParseDataError(httpCode, response)
            return function(data as? JsonObject) ?: throw TapHttpException.ParseDataError(httpCode, response)
        }

        private companion object {
            val envelopeType = object : TypeToken<TapHttpResponse<JsonElement>>() {}.type
        }
    }
}
