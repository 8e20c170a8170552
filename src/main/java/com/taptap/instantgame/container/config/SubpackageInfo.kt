/*
 * Holds a subpackage's name and root as read from JSON through Gson, and passes them between
 * Android components as a Parcel; writeToParcel writes name and then root, so any reader of this
 * parcel must take the two strings in that order.
 */
package com.taptap.instantgame.container.config

import android.os.Parcel
import android.os.Parcelable

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

import unnamed.ParcelableCreator
import unnamed.ApiMarker

@ApiMarker
data class SubpackageInfo(
    @SerializedName("name") @Expose
    val name: String?,
    @SerializedName("root") @Expose
    val root: String?
) : Parcelable {
    override fun describeContents(): Int {
        return 0
    }

    /**
     * Either string may be null, which Parcel.writeString accepts.
     */
    override fun writeToParcel(out: Parcel, flags: Int) {
        out.writeString(name)
        out.writeString(root)
    }

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<SubpackageInfo> = ParcelableCreator(4)
    }
}
