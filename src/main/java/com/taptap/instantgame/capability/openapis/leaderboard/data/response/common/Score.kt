/*
 * One leaderboard entry: rank and score, each with a display string, and the user who holds it,
 * with every field nullable and null by default.
 */
package com.taptap.instantgame.capability.openapis.leaderboard.data.response.common

import unnamed.InnerApi

@InnerApi
data class Score(
    val rank: Long? = null,
    val rankDisplay: String? = null,
    val score: Long? = null,
    val scoreDisplay: String? = null,
    val user: User? = null
) {
    @InnerApi
    data class User(
        val avatar: Image? = null,
        val name: String? = null,
        val openid: String? = null,
        val unionid: String? = null
    )
}
