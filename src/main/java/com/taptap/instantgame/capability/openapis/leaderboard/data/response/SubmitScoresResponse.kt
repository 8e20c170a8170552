/*
 * Models the reply to a score submission as a list of items, each with a nested Score. Defaults
 * are empty strings, false, zero or an empty list, but every field still accepts null.
 */
package com.taptap.instantgame.capability.openapis.leaderboard.data.response

import unnamed.ApiMarker

@ApiMarker
data class SubmitScoresResponse(val results: List<Item>? = emptyList()) {

    @ApiMarker
    data class Item(
        val leaderboardId: String? = "",
        val openid: String? = "",
        val periodToken: String? = "",
        val scoreResult: Score? = null,
        val unionid: String? = ""
    ) {
        @ApiMarker
        data class Score(
            val newBest: Boolean? = false,
            val rawScore: Long? = 0,
            val scoreDisplay: String? = "",
        )
    }
}
