/*
 * Gson-mapped, Parcelable wrapper for a template response whose contents field may be null or
 * absent.
 */
package com.taptap.instantgame.capability.share

import android.os.Parcelable
import com.google.gson.annotations.SerializedName
import kotlinx.parcelize.Parcelize

@Parcelize
data class TemplateInfoResponse(
    @SerializedName("contents")
    val contents: String?,
) : Parcelable
