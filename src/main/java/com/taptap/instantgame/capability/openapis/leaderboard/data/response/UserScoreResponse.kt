/*
 * Pairs the current user's score with its leaderboard; both default to null, so callers must
 * handle either being absent.
 */
package com.taptap.instantgame.capability.openapis.leaderboard.data.response

import com.taptap.instantgame.capability.openapis.leaderboard.data.response.common.Leaderboard
import com.taptap.instantgame.capability.openapis.leaderboard.data.response.common.Score
import unnamed.ApiMarker

@ApiMarker
data class UserScoreResponse(
  val currentUserScore: Score? = null,
  val leaderboard: Leaderboard? = null
)
