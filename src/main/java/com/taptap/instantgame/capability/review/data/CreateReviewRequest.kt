/*
 * Holds the fields the client sends to create a review, serialized by Gson under JSON keys
 * identical to the property names.
 */
package com.taptap.instantgame.capability.review.data

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

/**
 * score and spent are plain Ints, and the two hidden flags are sent separately from the values
 * they refer to.
 */
data class CreateReviewRequest(
    @Expose @SerializedName("contents") val contents: String,
    @Expose @SerializedName("device") val device: String,
    @Expose @SerializedName("fromSdk") val fromSdk: Boolean,
    @Expose @SerializedName("hiddenDevice") val hiddenDevice: Boolean,
    @Expose @SerializedName("hiddenSpent") val hiddenSpent: Boolean,
    @Expose @SerializedName("isCopied") val isCopied: Boolean,
    @Expose @SerializedName("score") val score: Int,
    @Expose @SerializedName("spent") val spent: Int
)
