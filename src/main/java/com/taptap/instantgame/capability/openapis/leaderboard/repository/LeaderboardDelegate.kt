/*
 * Wraps a LeaderboardRepository so that each leaderboard call is reported as tracking events
 * around the actual work. Every public method follows the same sequence: it generates a fresh
 * session id, submits an API_START event, hands the request to the repository, and then handles
 * the repository's callback. In that callback it submits API_SUCCESS or API_FAIL with the same
 * session id, and only then passes the result or error on to the caller unchanged. The only state
 * shared across calls is the repository and the game info attached to every event.
 */
package com.taptap.instantgame.capability.openapis.leaderboard.repository

import android.app.Activity
import com.taptap.instantgame.capability.dependency.bean.ErrorInfo
import com.taptap.instantgame.capability.openapis.internal.callback.TapTapCallback
import com.taptap.instantgame.capability.openapis.leaderboard.core.LeaderboardInterface
import com.taptap.instantgame.capability.openapis.leaderboard.data.request.LeaderboardCollection
import com.taptap.instantgame.capability.openapis.leaderboard.data.request.SubmitScoresRequest
import com.taptap.instantgame.capability.openapis.leaderboard.data.response.LeaderboardScoreResponse
import com.taptap.instantgame.capability.openapis.leaderboard.data.response.SubmitScoresResponse
import com.taptap.instantgame.capability.openapis.leaderboard.data.response.UserScoreResponse
import com.taptap.instantgame.capability.openapis.leaderboard.event.DefaultTrackEvent
import com.taptap.instantgame.capability.openapis.leaderboard.event.LeaderboardApiAction
import com.taptap.instantgame.capability.openapis.leaderboard.utils.SessionUtils
import com.taptap.instantgame.net.json.TapJson
import com.taptap.instantgame.net.log.TapLogger
import unnamed.GameInfoParcelable
import java.lang.ref.WeakReference

/**
 * Implements LeaderboardInterface. The activity reference, instant game id and TapTap app id are
 * not kept here and only reach the repository, while gameInfo is kept because every tracking event
 * is built with it.
 */
class LeaderboardDelegate(
    activityRef: WeakReference<Activity?>,
    instantGameId: String,
    tapAppId: String,
    private val gameInfo: GameInfoParcelable
) : LeaderboardInterface {
    /**
     * Created once per delegate, so all calls made on this instance share one repository.
     */
    private val leaderboardRepository = LeaderboardRepository(activityRef, instantGameId, tapAppId,gameInfo)
    
    /**
     * Loads the current player's or friends' score and tracks the start, success and fail events.
     *
     * @param leaderboardId Leaderboard ID
     * @param leaderboardCollection Collection of leaderboard
     * @param periodToken Period token, may be null
     * @param callback Receives the score on success
     */
    override fun loadCurrentPlayerOrFriendsScore(
        leaderboardId: String,
        leaderboardCollection: LeaderboardCollection,
        periodToken: String?,
        callback: TapTapCallback<UserScoreResponse>
    ) {
        // A new id per call lets the start event be matched to the outcome event of this
        // particular request, even when several calls overlap.
        val sessionId = SessionUtils.generateSessionId()
        // The func_name tag here is loadCurrentPlayerLeaderboardScore rather than this method's
        // own name, and all three events of this call carry that same value.
        DefaultTrackEvent.Builder(LeaderboardApiAction.API_START.value, gameInfo)
            .putArgs("func_name", "loadCurrentPlayerLeaderboardScore")
            .putArgs("session_id", sessionId)
            .putArgs("leaderboard_id", leaderboardId)
            .putArgs("leaderboard_collection", leaderboardCollection.label)
            .putArgs("period_token", periodToken)
            .build()
            .submit()
        // The start event has already been submitted synchronously at this point, so for a given
        // session it is sent before any success or failure event.
        leaderboardRepository.loadCurrentPlayerOrFriendsScore(leaderboardId, leaderboardCollection, periodToken, object :TapTapCallback<UserScoreResponse>{
            override fun onSuccess(result: UserScoreResponse) {
                DefaultTrackEvent.Builder(LeaderboardApiAction.API_SUCCESS.value, gameInfo)
                    .putArgs("func_name", "loadCurrentPlayerLeaderboardScore")
                    .putArgs("session_id", sessionId)
                    .putArgs("leaderboard_id", leaderboardId)
                    .putArgs("leaderboard_collection", leaderboardCollection.label)
                    .putArgs("period_token", periodToken)
                    .build()
                    .submit()
                // Forwarded only after the success event is submitted; the result object is passed
                // through as the repository delivered it.
                callback.onSuccess(result)
            }

            // Failure events carry the error code and message but not the leaderboard id,
            // collection or period token, so those can only be related to the failure through
            // session_id.
            override fun onFail(error: ErrorInfo) {
                DefaultTrackEvent.Builder(LeaderboardApiAction.API_FAIL.value, gameInfo)
                    .putArgs("func_name", "loadCurrentPlayerLeaderboardScore")
                    .putArgs("session_id", sessionId)
                    .putArgs("error_code", error.errorCode.toString())
                    .putArgs("error_msg", error.errorMsg)
                    .build()
                    .submit()
                callback.onFail(error)
            }
        })
    }

    override fun loadLeaderboardScores(
        leaderboardId: String,
        leaderboardCollection: LeaderboardCollection,
        continuationToken: String?,
        maxSize: Int?,
        periodToken: String?,
        callback: TapTapCallback<LeaderboardScoreResponse>
    ) {
        // As in every method, the id is created before the start event so that both outcome
        // branches can capture it in the anonymous callback.
        val sessionId = SessionUtils.generateSessionId()
        // maxSize is nullable, and Kotlin's toString on a null Int gives the text "null", so an
        // absent size is tracked as "null" while a size of 20 is tracked as "20". The nullable
        // tokens are passed to putArgs as they are.
        DefaultTrackEvent.Builder(LeaderboardApiAction.API_START.value, gameInfo)
            .putArgs("func_name", "loadLeaderboardScores")
            .putArgs("session_id", sessionId)
            .putArgs("leaderboard_id", leaderboardId)
            .putArgs("leaderboard_collection", leaderboardCollection.label)
            .putArgs("continuation_token", continuationToken)
            .putArgs("max_size", maxSize.toString())
            .putArgs("period_token", periodToken)
            .build()
            .submit()
        // All five request arguments go to the repository exactly as received. This class does no
        // validation or defaulting of maxSize or the tokens.
        leaderboardRepository.loadLeaderboardScores(leaderboardId, leaderboardCollection, continuationToken, maxSize, periodToken, object : TapTapCallback<LeaderboardScoreResponse>{
            override fun onSuccess(result: LeaderboardScoreResponse) {
                DefaultTrackEvent.Builder(LeaderboardApiAction.API_SUCCESS.value, gameInfo)
                    .putArgs("func_name", "loadLeaderboardScores")
                    .putArgs("session_id", sessionId)
                    .putArgs("leaderboard_id", leaderboardId)
                    .putArgs("leaderboard_collection", leaderboardCollection.label)
                    .putArgs("continuation_token", continuationToken)
                    .putArgs("max_size", maxSize.toString())
                    .putArgs("period_token", periodToken)
                    .build()
                    .submit()
                callback.onSuccess(result)
            }

            // As in the other load methods, only session_id links this failure event back to the
            // request arguments recorded in the start event.
            override fun onFail(error: ErrorInfo) {
                DefaultTrackEvent.Builder(LeaderboardApiAction.API_FAIL.value, gameInfo)
                    .putArgs("func_name", "loadLeaderboardScores")
                    .putArgs("session_id", sessionId)
                    .putArgs("error_code", error.errorCode.toString())
                    .putArgs("error_msg", error.errorMsg)
                    .build()
                    .submit()
                callback.onFail(error)
            }
        })
    }

    /**
     * size is forwarded to the repository, but unlike maxSize in loadLeaderboardScores, it is not
     * recorded in any of this method's events.
     */
    override fun loadPlayerCenteredScores(
        leaderboardId: String,
        leaderboardCollection: LeaderboardCollection,
        size: Int?,
        callback: TapTapCallback<LeaderboardScoreResponse>
    ) {
        val sessionId = SessionUtils.generateSessionId()
        DefaultTrackEvent.Builder(LeaderboardApiAction.API_START.value, gameInfo)
            .putArgs("func_name", "loadPlayerCenteredScores")
            .putArgs("session_id", sessionId)
            .putArgs("leaderboard_id", leaderboardId)
            .putArgs("leaderboard_collection", leaderboardCollection.label)
            .build()
            .submit()
        leaderboardRepository.loadPlayerCenteredScores(leaderboardId, leaderboardCollection, size, object : TapTapCallback<LeaderboardScoreResponse> {
            override fun onSuccess(result: LeaderboardScoreResponse) {
                DefaultTrackEvent.Builder(LeaderboardApiAction.API_SUCCESS.value, gameInfo)
                    .putArgs("func_name", "loadPlayerCenteredScores")
                    .putArgs("session_id", sessionId)
                    .putArgs("leaderboard_id", leaderboardId)
                    .putArgs("leaderboard_collection", leaderboardCollection.label)
                    .build()
                    .submit()
                callback.onSuccess(result)
            }
            
            override fun onFail(error: ErrorInfo) {
                DefaultTrackEvent.Builder(LeaderboardApiAction.API_FAIL.value, gameInfo)
                    .putArgs("func_name", "loadPlayerCenteredScores")
                    .putArgs("session_id", sessionId)
                    .putArgs("error_code", error.errorCode.toString())
                    .putArgs("error_msg", error.errorMsg)
                    .build()
                    .submit()
                callback.onFail(error)
            }
        })
    }

    /**
     * Uses a plain function callback instead of TapTapCallback. The repository reports the outcome
     * as a Boolean plus an optional error code and message, and this method tracks and forwards
     * those three values.
     */
    override fun openLeaderboard(
        leaderboardId: String,
        collection: LeaderboardCollection,
        callback: (Boolean, Int?, String?) -> Unit
    ) {
        val sessionId: String = SessionUtils.generateSessionId()
        DefaultTrackEvent.Builder(LeaderboardApiAction.API_START.value, gameInfo)
            .putArgs("func_name", "openLeaderboard")
            .putArgs("session_id", sessionId)
            .putArgs("leaderboard_id", leaderboardId)
            .putArgs("leaderboard_collection", collection.label)
            .build()
            .submit()
        // The success flag alone picks which event is sent. errorCode and errorMsg play no part in
        // that choice, so a true flag that arrives with an error code still counts as success.
        leaderboardRepository.openLeaderboard(leaderboardId, collection){success, errorCode, errorMsg ->
            if (success){
                DefaultTrackEvent.Builder(LeaderboardApiAction.API_SUCCESS.value, gameInfo)
                    .putArgs("func_name", "openLeaderboard")
                    .putArgs("session_id", sessionId)
                    .putArgs("leaderboard_id", leaderboardId)
                    .putArgs("leaderboard_collection", collection.label)
                    .build()
                    .submit()
            }else{
                // errorCode is nullable, so a failure reported without a code is tracked as the
                // text "null".
                DefaultTrackEvent.Builder(LeaderboardApiAction.API_FAIL.value, gameInfo)
                    .putArgs("func_name", "openLeaderboard")
                    .putArgs("session_id", sessionId)
                    .putArgs("error_code", errorCode.toString())
                    .putArgs("error_msg", errorMsg)
                    .build()
                    .submit()
            }
            // Runs after either branch has submitted its event, passing the repository's three
            // values through untouched, so the caller sees failures exactly as the repository
            // reported them.
            callback.invoke(success, errorCode, errorMsg)
        }
    }

    /**
     * Unlike the load methods, this one includes the scores in the start, success and failure
     * events and tracks no leaderboard id of its own.
     */
    override fun submitScores(
        requestData: SubmitScoresRequest,
        callback: TapTapCallback<SubmitScoresResponse>
    ) {
        val sessionId = SessionUtils.generateSessionId()
        // Serialize the scores once for tracking; fall back to a marker text on failure
        val scoresJson = try {
            // If toJson returns null instead of throwing, the elvis operator below substitutes the
            // same marker, so scoresJson is never null.
            TapJson.json.toJson(requestData.scores)
        } catch (e: Exception) {
            // The serialization error is logged and swallowed here, so a tracking problem does not
            // prevent the scores from being submitted.
            TapLogger.loge("TapJson", throwable = e)
            null
        } ?: "json convert error"
        DefaultTrackEvent.Builder(LeaderboardApiAction.API_START.value, gameInfo)
            .putArgs("func_name", "submitScores")
            .putArgs("session_id", sessionId)
            .putArgs("scores", scoresJson)
            .build()
            .submit()
        // requestData is handed to the repository as received. scoresJson exists only for tracking
        // and plays no part in the request itself.
        leaderboardRepository.submitScores(requestData, object : TapTapCallback<SubmitScoresResponse>{
            // Failure events here also carry scoresJson, so the submitted scores appear alongside
            // the error code and message without looking up the start event.
            override fun onFail(error: ErrorInfo) {
                DefaultTrackEvent.Builder(LeaderboardApiAction.API_FAIL.value, gameInfo)
                    .putArgs("func_name", "submitScores")
                    .putArgs("session_id", sessionId)
                    .putArgs("error_code", error.errorCode.toString())
                    .putArgs("error_msg", error.errorMsg)
                    .putArgs("scores", scoresJson)
                    .build()
                    .submit()
                callback.onFail(error)
            }

            // The success event repeats the scores text but carries nothing from the response; the
            // result goes to the caller only after this event is submitted.
            override fun onSuccess(result: SubmitScoresResponse) {
                DefaultTrackEvent.Builder(LeaderboardApiAction.API_SUCCESS.value, gameInfo)
                    .putArgs("func_name", "submitScores")
                    .putArgs("session_id", sessionId)
                    .putArgs("scores", scoresJson)
                    .build()
                    .submit()
                callback.onSuccess(result)
            }

        })
    }
}
