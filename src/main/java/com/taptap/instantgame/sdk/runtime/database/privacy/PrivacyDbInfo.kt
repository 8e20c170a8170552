package com.taptap.instantgame.sdk.runtime.database.privacy

import android.os.Parcel
import android.os.Parcelable
import unnamed.ApiMarker
import unnamed.ParcelableCreator

@ApiMarker
data class PrivacyDbInfo(
    val miniAppId: String,
    val privacyId: Int,
    val wxPrivacyStatus: Int,
    val userStatus: Int,//user交互状态：none(0)、granted(1)、decline(2)
    val jsonStr: String
) : Parcelable {
    companion object {

        /**
         * Values that userStatus holds: none, granted and decline.
         */
        const val USER_STATUS_NONE = 0
        const val USER_STATUS_GRANTED = 1
        const val USER_STATUS_DECLINE = 2
        @JvmField
        val CREATOR: Parcelable.Creator<PrivacyDbInfo> = ParcelableCreator {
            // Reads fields in the same order that writeToParcel writes them, and a null string
            // read here throws a NullPointerException through !!.
            PrivacyDbInfo(it.readString()!!, it.readInt(), it.readInt(), it.readInt(), it.readString()!!)
        }
    }

    override fun describeContents(): Int {
        // Zero means the parcel holds no file descriptors.
        return 0
    }

    override fun writeToParcel(out: Parcel, flags: Int) {
        // This write order must stay in step with CREATOR, because Parcel values are read back by
        // position, not by name.
        out.writeString(miniAppId)
        out.writeInt(privacyId)
        out.writeInt(wxPrivacyStatus)
        out.writeInt(userStatus)
        out.writeString(jsonStr)
    }
}
