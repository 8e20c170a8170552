/*
 * Describes one authorization scope with its status (STATUS_NONE, STATUS_GRANTED or
 * STATUS_DECLINE) and a reason, read from JSON and passed through Parcels.
 */
package com.taptap.instantgame.capability.openapis.internal.bean

import android.os.Parcel
import android.os.Parcelable
import com.google.gson.annotations.SerializedName

data class WxScope(
        @SerializedName("scope")
        val scope: String = "",
        @SerializedName("status")
        val status: Int = STATUS_NONE,
        @SerializedName("reason")
        val reason: String = ""

) : Parcelable {
    override fun describeContents(): Int {
        return 0
    }

    /**
     * The order scope, status, reason must match createFromParcel, whose !! on each string throws
     * if the parcel holds null there.
     */
    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeString(scope)
        dest.writeInt(status)
        dest.writeString(reason)
    }

    /**
     * Naming the companion CREATOR exposes it as the static field that Parcelable lookup requires.
     * It also holds the status constants.
     */
    companion object CREATOR : Parcelable.Creator<WxScope> {
        override fun createFromParcel(parcel: Parcel): WxScope {
            return WxScope(
                    parcel.readString()!!,
                    parcel.readInt(),
                    parcel.readString()!!
            )
        }

        override fun newArray(size: Int): Array<WxScope?> {
            return arrayOfNulls(size)
        }

        /** 未设置状态*/
        const val STATUS_NONE = 0

        /** 同意*/
        const val STATUS_GRANTED = 1

        /** 拒绝*/
        const val STATUS_DECLINE = 2
    }
}
