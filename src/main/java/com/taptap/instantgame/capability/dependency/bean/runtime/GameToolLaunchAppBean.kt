/*
 * Bundles what launching a game tool needs: identifier, launch params, test type, tool id, display
 * name and icon. Gson maps it from JSON and it travels between components as a Parcelable. Since
 * every field has a default, a key missing from the JSON leaves null strings or zero numbers.
 */
package com.taptap.instantgame.capability.dependency.bean.runtime

import android.os.Parcel
import android.os.Parcelable
import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName
import unnamed.ApiMarker

@ApiMarker
data class GameToolLaunchAppBean(
    @Expose
    @SerializedName("identifier")
    val identifier: String? = null,

    @Expose
    @SerializedName("launchParams")
    val launchParams: String? = null,

    @Expose
    @SerializedName("testType")
    val testType: Int = 0,

    @Expose
    @SerializedName("gameToolId")
    val gameToolId: Long = 0L,

    @Expose
    @SerializedName("displayName")
    val displayName: String? = null,

    @Expose
    @SerializedName("iconUrl")
    val iconUrl: String? = null,
) : Parcelable {
    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(identifier)
        parcel.writeString(launchParams)
        // The Int and Long slots sit between strings, so the constructor below must read testType
        // before gameToolId.
        parcel.writeInt(testType)
        parcel.writeLong(gameToolId)
        parcel.writeString(displayName)
        parcel.writeString(iconUrl)
    }

    /**
     * Mirrors writeToParcel: two strings, an Int, a Long, then two strings.
     */
    constructor(parcel: Parcel) : this(
        parcel.readString(),
        parcel.readString(),
        parcel.readInt(),
        parcel.readLong(),
        parcel.readString(),
        parcel.readString()
    )

    override fun describeContents() = 0

    companion object CREATOR : Parcelable.Creator<GameToolLaunchAppBean> {
        override fun createFromParcel(parcel: Parcel) = GameToolLaunchAppBean(parcel)

        override fun newArray(size: Int) = arrayOfNulls<GameToolLaunchAppBean>(size)
    }
}
