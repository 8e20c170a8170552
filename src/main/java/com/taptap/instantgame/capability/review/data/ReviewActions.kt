/*
 * Wraps one Boolean flag read from the JSON key "create".
 */
package com.taptap.instantgame.capability.review.data

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

data class ReviewActions(
    @Expose @SerializedName("create") val create: Boolean
)
