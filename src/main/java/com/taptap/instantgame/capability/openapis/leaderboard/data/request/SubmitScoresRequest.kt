/*
 * Turns score arguments passed in as Gson JSON into a typed request, then writes that request out
 * as an org.json string. fromJsArgs returns Success or Failure instead of throwing, and keeps at
 * most MAX_SCORES well-formed entries. toRequestJsonString then writes the kept entries under
 * "submitScores".
 */
package com.taptap.instantgame.capability.openapis.leaderboard.data.request

import com.google.gson.JsonArray
import com.google.gson.JsonElement
import com.google.gson.JsonNull
import com.google.gson.JsonObject
import com.taptap.instantgame.net.log.TapLogger
import org.json.JSONArray
import org.json.JSONException
import org.json.JSONObject
import unnamed.ApiMarker
import unnamed.JsonConverter

@ApiMarker
data class SubmitScoresRequest(val scores: List<ScoreItem>) {

    @ApiMarker
    data class ScoreItem(
        val leaderboardId: String,
        val score: Long,
    )

    /**
     * Output has the form {"submitScores":[{"leaderboardId":"a","score":10}]}, keeping list order;
     * an empty list gives an empty array.
     */
    @Throws(JSONException::class)
    fun toRequestJsonString(): String {
        val root = JSONObject()
        val scoresArray = JSONArray()
        scores.forEach { item ->
            val obj = JSONObject()
            obj.put("leaderboardId", item.leaderboardId)
            obj.put("score", item.score)
            scoresArray.put(obj)
        }
        root.put("submitScores", scoresArray)
        return root.toString()
    }

    sealed class ParseJsArgsResult {
        data class Success(val request: SubmitScoresRequest) : ParseJsArgsResult()
        /**
         * errCode is left at its default of -1 everywhere in this class.
         */
        data class Failure(val errorMsg: String, val errCode: Int = -1) : ParseJsArgsResult()
    }

    companion object {
        private const val TAG = "SubmitScoresRequest"
        private const val MAX_SCORES = 5

        /**
         * Null or JSON-null input fails at once; any other shape error surfaces as an exception
         * caught below.
         */
        fun fromJsArgs(jsArgs: JsonElement?): ParseJsArgsResult {
            if (jsArgs == null || jsArgs is JsonNull) {
                TapLogger.loge(TAG, "fromJsArgs: args is null or empty")
                return ParseJsArgsResult.Failure("args is null or empty")
            }

            return try {
                // asJsonObject throws if the args are not an object, and the cast throws if
                // "scores" is missing or not an array; both become Failure.
                val argsObject = jsArgs.asJsonObject
                val scores = argsObject["scores"] as JsonArray

                val scoresList = mutableListOf<ScoreItem>()

                scores.forEach { scoreElement ->
                    when {
                        // The cap counts only accepted entries, so invalid ones take no slot: with
                        // seven entries where the second is malformed, entries 1 and 3 to 6 are
                        // kept and the seventh is skipped.
                        scoresList.size < MAX_SCORES -> {
                            val leaderboardId = if (scoreElement is JsonObject) {
                                // runCatching contains conversion errors, so a bad field drops
                                // only its own entry rather than the whole request.
                                runCatching {
                                    JsonConverter.fromJson(scoreElement.get("leaderboardId"), String::class.java)
                                }.getOrNull() as String?
                            } else {
                                null
                            }
                            val score = if (scoreElement is JsonObject) {
                                runCatching {
                                    // javaObjectType asks for the boxed Long, which the nullable
                                    // cast below needs.
                                    JsonConverter.fromJson(scoreElement.get("score"), Long::class.javaObjectType)
                                }.getOrNull() as Long?
                            } else {
                                null
                            }

                            if (leaderboardId != null && score != null) {
                                scoresList.add(ScoreItem(leaderboardId, score))
                            } else {
                                TapLogger.loge(TAG, "fromJsArgs: leaderboardId or score is null")
                            }
                        }

                        // Entries beyond MAX_SCORES are logged and skipped
                        else -> {
                            TapLogger.loge(TAG, "fromJsArgs: scoresList size exceeds $MAX_SCORES")
                        }
                    }
                }

                // An empty or fully invalid array still yields Success with an empty list.
                ParseJsArgsResult.Success(SubmitScoresRequest(scoresList))
            } catch (e: Exception) {
                e.printStackTrace()
                TapLogger.loge(TAG, "fromJsArgs error: ${e.message}")
                // Wraps any exception in Failure so the caller never has to catch.
                ParseJsArgsResult.Failure("Failed to parse args: ${e.message}")
            }
        }
    }
}
