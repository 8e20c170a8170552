/*
 * Holds a review's text twice, under the keys "rawText" and "text".
 */
package com.taptap.instantgame.capability.review.data

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

data class ReviewContents(
    @Expose @SerializedName("rawText") val rawText: String,
    @Expose @SerializedName("text") val text: String
)
