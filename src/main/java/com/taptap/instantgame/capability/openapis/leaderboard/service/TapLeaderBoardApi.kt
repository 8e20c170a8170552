/*
 * Wraps the leaderboard HTTP endpoints as suspend functions that report through a TapTapCallback
 * instead of returning a value. Each function builds a request on the client that ClientHolder
 * returns for the given api string, adds query parameters or a JSON body, and hands it to
 * TapHttpCall with a Gson-based parser and the default retry policy. The result of enqueue is cast
 * to the expected response type and passed to onSuccess. Any exception thrown while building,
 * sending, retrying or casting is caught by runCatching, logged under TAG and passed to onFail.
 * The object holds no mutable state, so calls do not need to follow any order.
 */
package com.taptap.instantgame.capability.openapis.leaderboard.service

import com.google.gson.JsonObject
import com.taptap.instantgame.capability.err.toErrorInfo
import com.taptap.instantgame.capability.openapis.internal.callback.TapTapCallback
import com.taptap.instantgame.capability.openapis.leaderboard.data.request.SubmitScoresRequest
import com.taptap.instantgame.capability.openapis.leaderboard.data.response.LeaderboardScoreResponse
import com.taptap.instantgame.capability.openapis.leaderboard.data.response.SubmitScoresResponse
import com.taptap.instantgame.capability.openapis.leaderboard.data.response.UrlResponse
import com.taptap.instantgame.capability.openapis.leaderboard.data.response.UserScoreResponse
import com.taptap.instantgame.net.ClientHolder
import com.taptap.instantgame.net.call.TapHttpCall
import com.taptap.instantgame.net.handler.TapHttpParser
import com.taptap.instantgame.net.handler.TapHttpRetry
import com.taptap.instantgame.net.json.TapJson
import com.taptap.instantgame.net.log.TapLogger
import org.json.JSONObject

internal object TapLeaderBoardApi {

    /**
     * Endpoint used only by getLeaderboardUrl; the score queries take their paths from the enums
     * below instead.
     */
    private const val PATH_GET_URL = "/leaderboard/v1/get-url"

    private const val PATH_TOP_SCORES = "/leaderboard/v1/top-scores"

    private const val PATH_FRIEND_SCORES = "/leaderboard/v1/friend-scores"

    private const val PATH_USER_LEADER_BOARD_MY_TOP_SCORE = "/leaderboard/v1/my-top-score"

    private const val PATH_USER_LEADER_BOARD_MY_FRIEND_SCORE = "/leaderboard/v1/my-friend-score"

    private const val PATH_USER_CENTERED_TOP_SCORES = "/leaderboard/v1/user-centered-top-scores"

    private const val PATH_USER_CENTERED_FRIEND_SCORES = "/leaderboard/v1/user-centered-friend-scores"

    /**
     * POST target for submitScores, which is the only function here that sends a JSON body rather
     * than query parameters.
     */
    private const val PATH_SUBMIT_SCORES = "/leaderboard/v1/submit-scores"

    /**
     * Callers pick the endpoint by choosing a constant, and value is sent unchanged as the GET
     * path; for example FRIEND_SCORES requests /leaderboard/v1/friend-scores.
     */
    enum class LeaderScoresPath(val value: String) {
        TOP_SCORES("/leaderboard/v1/top-scores"),
        FRIEND_SCORES("/leaderboard/v1/friend-scores")
    }

    enum class UserCenteredScorePath(val value: String) {
        USER_CENTER_TOP("/leaderboard/v1/user-centered-top-scores"),
        USER_CENTER_FRIEND("/leaderboard/v1/user-centered-friend-scores")
    }

    enum class UserLeaderScorePath(val value: String) {
        MY_TOP_SCORE("/leaderboard/v1/my-top-score"),
        MY_FRIEND_SCORE("/leaderboard/v1/my-friend-score")
    }

    /**
     * Prefix for the request-level error logs in the onFailure handlers; mapping failures inside
     * the parsers are logged under "TapJson" instead.
     */
    private const val TAG = "TapLeaderBoardApi"

    /**
     * Sends a GET with every params entry as a query parameter and delivers the parsed
     * UrlResponse; all failures reach the callback's onFail labelled "getLeaderboardUrl".
     */
    suspend fun getLeaderboardUrl(
        api: String,
        params: Map<String, String>,
        callback: TapTapCallback<UrlResponse>
    ) {
        // runCatching makes the callback the only outcome channel, so this function never throws
        // to its caller.
        runCatching {
            val request = ClientHolder.INSTANCE.getApi(api, null)
                .get(PATH_GET_URL)
            // apply returns the same request object, so call and request refer to one builder; the
            // entries are added in the map's iteration order.
            val call = request.apply {
                params.forEach { (key, value) ->
                    addQuery(key, value)
                }
            }
            // The retry policy is built from the call's own backoffHandler, so retry timing is
            // tied to this request.
            TapHttpCall(
                call,
                TapHttpParser.SdkDefaultParser<UrlResponse> { jsonObject: JsonObject? ->
                    if (jsonObject == null) {
                        // A missing body maps to null. If enqueue then returns null, the non-null
                        // cast below throws, and the caller gets onFail rather than a null
                        // success.
                        null
                    } else {
                        try {
                            TapJson.json.fromJson(jsonObject, UrlResponse::class.java)
                        } catch (e: Exception) {
                            // A Gson mapping error is logged and turned into null instead of being
                            // thrown, so a malformed body takes the same path as an empty one.
                            TapLogger.loge("TapJson", throwable = e)
                            null
                        }
                    }
                },
                TapHttpRetry.SdkDefault(call.backoffHandler)
            ).enqueue() as UrlResponse
        }.onSuccess { response ->
            callback.onSuccess(response)
        }.onFailure { e ->
            TapLogger.loge(TAG, "getLeaderboardUrl error: ${e.message}")
            // The method name is passed as the label so the error info shows which leaderboard
            // call failed.
            callback.onFail(e.toErrorInfo("getLeaderboardUrl"))
        }
    }

    /**
     * Same flow as getLeaderboardUrl, but the path comes from the enum; for example, MY_TOP_SCORE
     * sends a GET to /leaderboard/v1/my-top-score and parses the body as UserScoreResponse.
     */
    suspend fun loadCurrentPlayerLeaderboardScore(
        api: String,
        path: UserLeaderScorePath,
        params: Map<String, String>,
        callback: TapTapCallback<UserScoreResponse>
    ) {
        runCatching {
            val request = ClientHolder.INSTANCE.getApi(api, null)
                .get(path.value)
            val call = request.apply {
                params.forEach { (key, value) ->
                    addQuery(key, value)
                }
            }
            TapHttpCall(
                call,
                TapHttpParser.SdkDefaultParser<UserScoreResponse> { jsonObject: JsonObject? ->
                    if (jsonObject == null) {
                        null
                    } else {
                        try {
                            TapJson.json.fromJson(jsonObject, UserScoreResponse::class.java)
                        } catch (e: Exception) {
                            TapLogger.loge("TapJson", throwable = e)
                            null
                        }
                    }
                },
                TapHttpRetry.SdkDefault(call.backoffHandler)
            ).enqueue() as UserScoreResponse
        }.onSuccess { response ->
            callback.onSuccess(response)
        }.onFailure { e ->
            TapLogger.loge(TAG, "loadCurrentPlayerLeaderboardScore error: ${e.message}")
            callback.onFail(e.toErrorInfo("loadCurrentPlayerLeaderboardScore"))
        }
    }

    /**
     * Loads a ranked list from the top or friend endpoint chosen by path; both endpoints are
     * parsed into LeaderboardScoreResponse.
     */
    suspend fun loadLeaderboardScores(
        api: String,
        path: LeaderScoresPath,
        params: Map<String, String>,
        callback: TapTapCallback<LeaderboardScoreResponse>
    ) {
        runCatching {
            val request = ClientHolder.INSTANCE.getApi(api, null)
                .get(path.value)
            val call = request.apply {
                params.forEach { (key, value) ->
                    addQuery(key, value)
                }
            }
            TapHttpCall(
                call,
                TapHttpParser.SdkDefaultParser<LeaderboardScoreResponse> { jsonObject: JsonObject? ->
                    if (jsonObject == null) {
                        null
                    } else {
                        try {
                            TapJson.json.fromJson(jsonObject, LeaderboardScoreResponse::class.java)
                        } catch (e: Exception) {
                            TapLogger.loge("TapJson", throwable = e)
                            null
                        }
                    }
                },
                TapHttpRetry.SdkDefault(call.backoffHandler)
            ).enqueue() as LeaderboardScoreResponse
        }.onSuccess { response ->
            callback.onSuccess(response)
        }.onFailure { e ->
            TapLogger.loge(TAG, "loadLeaderboardScores error: ${e.message}")
            callback.onFail(e.toErrorInfo("loadLeaderboardScores"))
        }
    }

    /**
     * Loads the list centred on the current player; it uses the same LeaderboardScoreResponse type
     * as loadLeaderboardScores, so callers can handle both results with one code path.
     */
    suspend fun loadPlayerCenteredScores(
        api: String,
        path: UserCenteredScorePath,
        params: Map<String, String>,
        callback: TapTapCallback<LeaderboardScoreResponse>
    ) {
        runCatching {
            val request = ClientHolder.INSTANCE.getApi(api, null)
                .get(path.value)
            val call = request.apply {
                params.forEach { (key, value) ->
                    addQuery(key, value)
                }
            }
            TapHttpCall(
                call,
                TapHttpParser.SdkDefaultParser<LeaderboardScoreResponse> { jsonObject: JsonObject? ->
                    if (jsonObject == null) {
                        null
                    } else {
                        try {
                            TapJson.json.fromJson(jsonObject, LeaderboardScoreResponse::class.java)
                        } catch (e: Exception) {
                            TapLogger.loge("TapJson", throwable = e)
                            null
                        }
                    }
                },
                TapHttpRetry.SdkDefault(call.backoffHandler)
            ).enqueue() as LeaderboardScoreResponse
        }.onSuccess { response ->
            callback.onSuccess(response)
        }.onFailure { e ->
            TapLogger.loge(TAG, "loadPlayerCenteredScores error: ${e.message}")
            callback.onFail(e.toErrorInfo("loadPlayerCenteredScores"))
        }
    }

    /**
     * Posts the request as JSON and delivers the parsed SubmitScoresResponse; errors reach onFail
     * labelled "submitScores".
     */
    suspend fun submitScores(
        api: String,
        request: SubmitScoresRequest,
        callback: TapTapCallback<SubmitScoresResponse>
    ) {
        runCatching {
            // The body is serialised before the client is obtained, so a failure here also ends in
            // onFail.
            val body = request.toRequestJsonString()
            val call = ClientHolder.INSTANCE.getApi(api, null)
                .postJson(PATH_SUBMIT_SCORES)
                .apply {
                    // A null body string becomes an empty JSON object, so the POST always carries
                    // a JSON object; a non-null string that is not valid JSON makes JSONObject
                    // throw, which runCatching routes to onFail.
                    addBody(body?.let { JSONObject(it) } ?: JSONObject())
                }
            TapHttpCall(
                call,
                TapHttpParser.SdkDefaultParser<SubmitScoresResponse> { jsonObject: JsonObject? ->
                    if (jsonObject == null) {
                        null
                    } else {
                        try {
                            TapJson.json.fromJson(jsonObject, SubmitScoresResponse::class.java)
                        } catch (e: Exception) {
                            TapLogger.loge("TapJson", throwable = e)
                            null
                        }
                    }
                },
                TapHttpRetry.SdkDefault(call.backoffHandler)
            ).enqueue() as SubmitScoresResponse
        }.onSuccess { response ->
            callback.onSuccess(response)
        }.onFailure { e ->
            TapLogger.loge(TAG, "submitScores error: ${e.message}")
            // Unlike the parser, which only logs and returns null, this handler also notifies the
            // caller, so each call ends in exactly one of onSuccess or onFail.
            callback.onFail(e.toErrorInfo("submitScores"))
        }
    }
}
