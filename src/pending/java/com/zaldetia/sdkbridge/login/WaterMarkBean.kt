package com.zaldetia.sdkbridge.login

import android.os.Parcel
import android.os.Parcelable
import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

/**
 * Fields missing from the JSON keep their defaults: null appId, timestamp 0.
 */
data class WaterMarkBean(
    @SerializedName("appId")
    @Expose
    var appId: String? = null,

    @SerializedName("timestamp")
    @Expose
    var timestamp: Int = 0) : Parcelable {

    // Written by hand in the field order the parcelize plugin uses (the build has no such plugin).
    override fun describeContents(): Int = 0

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(appId)
        parcel.writeInt(timestamp)
    }

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<WaterMarkBean> = object : Parcelable.Creator<WaterMarkBean> {
            override fun createFromParcel(parcel: Parcel): WaterMarkBean =
                WaterMarkBean(parcel.readString(), parcel.readInt())

            override fun newArray(size: Int): Array<WaterMarkBean?> = arrayOfNulls(size)
        }
    }
}
