/*
 * Gson envelope whose "actions" object is read into ReviewActions.
 */
package com.taptap.instantgame.capability.review.data

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

data class ReviewActionsResponse(
    @Expose @SerializedName("actions") val actions: ReviewActions
)
