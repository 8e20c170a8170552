/*
 * Gson model of the data a review editor loads before a review is written.
 */
package com.taptap.instantgame.capability.review.data

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

/**
 * The JSON key "currentDeviceName" feeds the property device, so the annotation, not the property
 * name, sets the key.
 */
data class ReviewEditorData(
    @Expose @SerializedName("userApp")
    val userApp: ReviewEditorUserApp,
    @Expose @SerializedName("currentDeviceName")
    val device: String = ""
)
