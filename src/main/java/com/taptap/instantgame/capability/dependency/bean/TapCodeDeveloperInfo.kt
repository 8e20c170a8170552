/*
 * Holds two optional endpoint strings, filled from JSON under the snake_case keys given by
 * SerializedName and passed between components as a Parcelable.
 */
package com.taptap.instantgame.capability.dependency.bean

import android.os.Parcel
import android.os.Parcelable
import com.google.gson.annotations.SerializedName
import unnamed.ApiMarker

@ApiMarker
data class TapCodeDeveloperInfo(
    @SerializedName("log_api") val logApi: String?,
    @SerializedName("screenshot_api") val screenshotApi: String?,
) : Parcelable {
    /**
     * Both fields are nullable, so null strings come back as null without error. The read order
     * must stay the same as in writeToParcel.
     */
    constructor(parcel: Parcel) : this(
        parcel.readString(),
        parcel.readString()
    )

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(logApi)
        parcel.writeString(screenshotApi)
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object CREATOR : Parcelable.Creator<TapCodeDeveloperInfo> {
        override fun createFromParcel(parcel: Parcel): TapCodeDeveloperInfo {
            return TapCodeDeveloperInfo(parcel)
        }

        override fun newArray(size: Int): Array<TapCodeDeveloperInfo?> {
            return arrayOfNulls(size)
        }
    }

}
