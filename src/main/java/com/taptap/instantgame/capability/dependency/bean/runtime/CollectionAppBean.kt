/*
 * Describes an app by name, icon URL and id, mapped from JSON by Gson and carried as a Parcelable.
 * H5LaunchAppBean writes this bean inline inside its own parcel.
 */
package com.taptap.instantgame.capability.dependency.bean.runtime

import android.os.Parcel
import android.os.Parcelable
import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

data class CollectionAppBean(
    @Expose
    @SerializedName("name")
    var name: String? = null,
    @Expose
    @SerializedName("iconUrl")
    var iconUrl: String? = null,
    @Expose
    @SerializedName("appId")
    var appId: String? = null
) : Parcelable {
    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(name)
        parcel.writeString(iconUrl)
        parcel.writeString(appId)
    }

    /**
     * Reads the three strings in the order writeToParcel wrote them. Reordering only one side
     * would shift, for example, the icon URL into name without any error.
     */
    constructor(parcel: Parcel) : this(
        parcel.readString(),
        parcel.readString(),
        parcel.readString()
    )

    override fun describeContents() = 0

    companion object CREATOR : Parcelable.Creator<CollectionAppBean> {
        override fun createFromParcel(parcel: Parcel) = CollectionAppBean(parcel)

        override fun newArray(size: Int) = arrayOfNulls<CollectionAppBean>(size)
    }
}
