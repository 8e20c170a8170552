package com.taptap.instantgame.capability.review.network

import com.google.gson.Gson
import com.google.gson.JsonObject
import com.taptap.instantgame.capability.review.data.CreateReviewRequest
import com.taptap.instantgame.capability.review.data.CreateReviewResponse
import com.taptap.instantgame.capability.review.data.ReviewActionsResponse
import com.taptap.instantgame.capability.review.data.ReviewEditorData
import com.taptap.instantgame.net.ClientHolder
import com.taptap.instantgame.net.call.TapHttpCall
import com.taptap.instantgame.net.handler.TapHttpParser
import com.taptap.instantgame.net.handler.TapHttpRetry
import com.taptap.instantgame.net.json.TapJson
import com.taptap.instantgame.net.log.TapLogger
import org.json.JSONObject

/**
 * Review API
 * Wraps network requests related to game reviews
 */
object ReviewApi {
    private const val TAG = "ReviewApi"
    
    // Endpoint for review actions
    private const val PATH_ACTIONS = "/review/v1/actions"
    
    // Endpoint to create a review
    private const val PATH_CREATE = "/review/v1/create"
    
    // Endpoint to get review editor data
    private const val PATH_EDITOR_DATA = "/review/v1/create-editor-data"

    /**
     * Used only to serialize outgoing request bodies. Responses are parsed with TapJson.json, so
     * the two may not share the same settings.
     */
    private val gson = Gson()

    /**
     * Check user's review status
     * 
     * @param appId App ID
     * @return Result with review status
     */
    suspend fun checkUserReviewStatus(appId: String): Result<ReviewActionsResponse> {
        // Failures come back as a failed Result rather than being thrown, so the caller must check
        // it.
        return runCatching {
            TapLogger.logd(TAG, "getActions: appId=$appId")
            val param = ClientHolder.INSTANCE.getApi(appId, null).get(PATH_ACTIONS)
            TapHttpCall(
                param,
                TapHttpParser.SdkDefaultParser<ReviewActionsResponse> { jsonObject: JsonObject? ->
                    parseJson(jsonObject, ReviewActionsResponse::class.java)
                },
                TapHttpRetry.SdkDefault(param.backoffHandler)
            ).enqueue()
        }
    }
    
    /**
     * Create review
     * 
     * @param appId App ID
     * @param request Request params
     * @return Create Result
     */
    suspend fun createReview(appId: String, request: CreateReviewRequest): CreateReviewResponse {
        TapLogger.logd(TAG, "createReview: appId=$appId, score=${request.score}")
        
        // Convert request to a JSONObject body
        val json = gson.toJson(request)
        
        val param = ClientHolder.INSTANCE.getApi(appId, null).postJson(PATH_CREATE)
        param.addBody(if (json != null) JSONObject(json) else JSONObject())
        // Unlike the other two calls, this one has no runCatching, so network and parse exceptions
        // reach the caller instead of being wrapped or turned into null.
        return TapHttpCall(
            param,
            TapHttpParser.SdkDefaultParser<CreateReviewResponse> { jsonObject: JsonObject? ->
                parseJson(jsonObject, CreateReviewResponse::class.java)
            },
            TapHttpRetry.SdkDefault(param.backoffHandler)
        ).enqueue()
    }

    /**
     * Fetch editor data for review
     * 
     * Returns null on failure
     */
    suspend fun fetchEditorData(appId: String): ReviewEditorData? {
        val result = runCatching {
            TapLogger.logd(TAG, "getEditorData: appId=$appId")
            val param = ClientHolder.INSTANCE.getApi(appId, null).get(PATH_EDITOR_DATA)
            TapHttpCall(
                param,
                TapHttpParser.SdkDefaultParser<ReviewEditorData> { jsonObject: JsonObject? ->
                    parseJson(jsonObject, ReviewEditorData::class.java)
                },
                TapHttpRetry.SdkDefault(param.backoffHandler)
            ).enqueue()
        }
        // A failure is only logged here, and the caller just gets null.
        result.exceptionOrNull()?.let {
            TapLogger.loge(TAG, "Failed to get editor data: $it")
        }
        return result.getOrNull()
    }

    // Parses a response body into the given type; logs and returns null when parsing fails
    private fun <T> parseJson(jsonObject: JsonObject?, clazz: Class<T>): T? {
        // An absent body maps to null, not to an empty object.
        if (jsonObject == null) {
            return null
        }
        return try {
            TapJson.json.fromJson(jsonObject, clazz)
        } catch (e: Exception) {
            // Logged under the "TapJson" tag rather than TAG. The failure is swallowed and null is
            // returned, so a malformed body does not throw from the parser.
            TapLogger.loge("TapJson", throwable = e)
            null
        }
    }
}
