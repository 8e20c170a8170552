/*
 * Describes a stored review: its contents, score, id, and played time together with its hidden
 * flag.
 */
package com.taptap.instantgame.capability.review.data

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

/**
 * id and playedSpent are Longs, unlike the Int spent and score sent in CreateReviewRequest.
 */
data class ReviewDetail(
    @Expose @SerializedName("contents") val contents: ReviewContents,
    @Expose @SerializedName("hiddenSpent") val hiddenSpent: Boolean,
    @Expose @SerializedName("id") val id: Long,
    @Expose @SerializedName("playedSpent") val playedSpent: Long,
    @Expose @SerializedName("score") val score: Int
)
