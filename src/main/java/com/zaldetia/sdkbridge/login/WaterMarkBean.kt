/*
 * Gson-mapped, parcelable holder that pairs an app id with an integer timestamp; both fields have
 * defaults, so an empty instance can be built.
 */
package com.zaldetia.sdkbridge.login

import android.os.Parcelable
import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName
import kotlinx.parcelize.Parcelize

@Parcelize
data class WaterMarkBean(
    @SerializedName("appId")
    @Expose
    var appId: String? = null,

    @SerializedName("timestamp")
    @Expose
    var timestamp: Int = 0) : Parcelable
