/*
 * Holds the errcode and errmsg pair read from JSON through Gson names, and makes it Parcelable.
 * The defaults are -1 and an empty string.
 */
package com.taptap.instantgame.capability.openapis.internal.bean

import android.os.Parcel
import android.os.Parcelable
import com.google.gson.annotations.SerializedName

data class BaseResponse(
    @SerializedName("errcode")
    val errorCode: Int = -1,
    @SerializedName("errmsg")
    val errorMsg: String = "",
) : Parcelable {
    override fun describeContents(): Int {
        return 0
    }

    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeInt(errorCode)
        dest.writeString(errorMsg)
    }

    companion object CREATOR : Parcelable.Creator<BaseResponse> {
        override fun createFromParcel(parcel: Parcel): BaseResponse {
            // Values are read in the order writeToParcel wrote them, int then string. A null
            // string fails the non-null assertion.
            return BaseResponse(parcel.readInt(), parcel.readString()!!)
        }

        override fun newArray(size: Int): Array<BaseResponse?> {
            return arrayOfNulls(size)
        }
    }
}
