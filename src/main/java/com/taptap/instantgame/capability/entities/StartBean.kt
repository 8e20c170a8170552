/*
 * Parcelable start payload holding an optional mini-app bean, which Gson reads from the JSON key
 * "miniapp".
 */
package com.taptap.instantgame.capability.entities

import android.os.Parcelable
import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName
import com.taptap.instantgame.capability.dependency.bean.MiniAppBean
import kotlinx.parcelize.Parcelize

@Parcelize
data class StartBean(
    @SerializedName("miniapp") @Expose val miniApp: MiniAppBean?
) :
    Parcelable
