/*
 * Pairs an error code with its message for leaderboard failures.
 */
package com.taptap.instantgame.capability.openapis.leaderboard.data.error

data class LeaderboardError(
    val errorCode: ErrorCode,
    val message: String
)
