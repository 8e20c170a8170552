/*
 * Holds a mini app's id, name, icon URL and app id, which Gson maps from JSON fields of the same
 * names, and passes them between components as a Parcelable. writeToParcel writes these four
 * strings in constructor order, and createFromParcel reads them back in that same order.
 */
package com.taptap.instantgame.capability.dependency.bean

import android.os.Parcel
import android.os.Parcelable

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

import unnamed.ApiMarker

@ApiMarker
data class MiniAppBean(
    @SerializedName("id")
    @Expose
    var id: String = "",

    @SerializedName("name")
    @Expose
    var name: String? = null,

    @SerializedName("iconUrl")
    @Expose
    var iconUrl: String? = null,

    @SerializedName("appId")
    @Expose
    var appId: String? = null
) : Parcelable {

    /**
     * This field and icpNumber are declared outside the constructor. They are therefore never
     * written to the Parcel, are null after a round trip, and are excluded from the data class's
     * equals, hashCode, copy and toString.
     */
    @SerializedName("icpEntityName")
    @Expose
    var icpEntityName: String? = null

    @SerializedName("icpNumber")
    @Expose
    var icpNumber: String? = null

    override fun describeContents(): Int {
        return 0
    }

    override fun writeToParcel(out: Parcel, flags: Int) {
        out.writeString(id)
        out.writeString(name)
        out.writeString(iconUrl)
        out.writeString(appId)
    }

    companion object CREATOR : Parcelable.Creator<MiniAppBean> {
        override fun createFromParcel(parcel: Parcel): MiniAppBean {
            return MiniAppBean(
                parcel.readString()!!,
                parcel.readString(),
                parcel.readString(),
                parcel.readString())
        }

        override fun newArray(size: Int): Array<MiniAppBean?> {
            return arrayOfNulls(size)
        }
    }
}
