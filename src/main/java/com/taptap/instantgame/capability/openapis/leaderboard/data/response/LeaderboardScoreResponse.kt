/*
 * Holds a leaderboard, its scores and a truncation flag with a continuation token. Every field is
 * nullable and defaults to null, so the object can be built even when a key is missing.
 */
package com.taptap.instantgame.capability.openapis.leaderboard.data.response

import com.taptap.instantgame.capability.openapis.leaderboard.data.response.common.Leaderboard
import com.taptap.instantgame.capability.openapis.leaderboard.data.response.common.Score
import unnamed.ApiMarker

@ApiMarker
data class LeaderboardScoreResponse(
    val leaderboard: Leaderboard? = null,
    val scores: List<Score>? = null,
    val isTruncated: Boolean? = null,
    val nextContinuationToken: String? = null,
)
