/*
 * Holds the identification string and spent count that sit under "userApp".
 */
package com.taptap.instantgame.capability.review.data

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

/**
 * Every parameter has a default, so Kotlin generates a no-arg constructor and absent keys keep
 * their defaults.
 */
data class ReviewEditorUserApp(
    @Expose @SerializedName("identification")
    val identification: String = "",
    @Expose @SerializedName("spent")
    val spent: Int = 0
)
