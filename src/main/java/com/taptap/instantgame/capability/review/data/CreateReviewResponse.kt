/*
 * Gson model of the reply after a review is created: a device string, an id carried as a string,
 * and the stored ReviewDetail.
 */
package com.taptap.instantgame.capability.review.data

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

data class CreateReviewResponse(
    @Expose @SerializedName("device") val device: String,
    @Expose @SerializedName("idStr") val idStr: String,
    @Expose @SerializedName("review") val review: ReviewDetail
)
