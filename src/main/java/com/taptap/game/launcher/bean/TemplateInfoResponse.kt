/*
 * Wraps the one nullable contents string of a template response and parcels it as a single string.
 * Null stays null after a round trip through the parcel.
 */
package com.taptap.game.launcher.bean

import android.os.Parcel
import android.os.Parcelable
import com.google.gson.annotations.SerializedName
import unnamed.ApiMarker

/**
 * Template 需要返回的bean
 * */
@ApiMarker
data class TemplateInfoResponse(
    @SerializedName("contents")
    val contents: String?
) : Parcelable {
    override fun describeContents(): Int = 0
    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeString(contents)
    }

    companion object CREATOR : Parcelable.Creator<TemplateInfoResponse> {
        override fun createFromParcel(parcel: Parcel) = TemplateInfoResponse(parcel.readString())
        override fun newArray(size: Int): Array<TemplateInfoResponse?> = arrayOfNulls(size)
    }
}
