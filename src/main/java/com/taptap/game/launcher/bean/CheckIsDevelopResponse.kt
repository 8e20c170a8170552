/*
 * Carries the isDevelop flag read from a JSON response and lets it pass between Android components
 * as a Parcelable.
 */
package com.taptap.game.launcher.bean

import android.os.Parcel
import android.os.Parcelable
import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

data class CheckIsDevelopResponse(
    @Expose @SerializedName("isDevelop") val isDevelop: Boolean
) : Parcelable {
    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<CheckIsDevelopResponse> =
            object : Parcelable.Creator<CheckIsDevelopResponse> {
                override fun createFromParcel(parcel: Parcel): CheckIsDevelopResponse {
                    // Any nonzero int reads back as true, matching the 1 or 0 written by
                    // writeToParcel.
                    return CheckIsDevelopResponse(parcel.readInt() != 0)
                }

                override fun newArray(size: Int): Array<CheckIsDevelopResponse?> {
                    return arrayOfNulls(size)
                }
            }
    }

    override fun describeContents(): Int {
        // Zero means the parcel holds no file descriptors.
        return 0
    }

    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeInt(if (isDevelop) 1 else 0)
    }
}
