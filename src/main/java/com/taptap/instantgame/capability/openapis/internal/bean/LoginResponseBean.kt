/*
 * Holds a login response read from JSON, with a nested BaseResponse and a list of scopes, and
 * makes it Parcelable. Writing and reading walk the fields in the same fixed order, and the nested
 * response is written inline rather than as a separate parcelable.
 */
package com.taptap.instantgame.capability.openapis.internal.bean

import android.os.Parcel
import android.os.Parcelable
import com.google.gson.annotations.SerializedName

data class LoginResponseBean(
    @SerializedName("appicon_url")
    val appIconUrl: String = "",
    @SerializedName("appname")
    val appName: String = "",

    @SerializedName("baseresponse")
    val baseResponse: BaseResponse = BaseResponse(),
    @SerializedName("code")
    val code: String = "",

    @SerializedName("scope_list")
    val scopeList: List<String> = emptyList(),
    @SerializedName("state")
    val state: String = "",
) : Parcelable {
    override fun describeContents(): Int {
        return 0
    }

    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeString(appIconUrl)
        dest.writeString(appName)
        // The nested response's bytes sit between appName and code with no marker.
        // createFromParcel must call BaseResponse.CREATOR at exactly this position.
        baseResponse.writeToParcel(dest, flags)
        dest.writeString(code)
        dest.writeStringList(scopeList)
        dest.writeString(state)
    }

    companion object CREATOR : Parcelable.Creator<LoginResponseBean> {
        override fun createFromParcel(parcel: Parcel): LoginResponseBean {
            // Argument order must mirror writeToParcel field for field. Any null string or null
            // list fails its non-null assertion.
            return LoginResponseBean(
                parcel.readString()!!,
                parcel.readString()!!,
                BaseResponse.CREATOR.createFromParcel(parcel),
                parcel.readString()!!,
                parcel.createStringArrayList()!!,
                parcel.readString()!!,
            )
        }

        override fun newArray(size: Int): Array<LoginResponseBean?> {
            return arrayOfNulls(size)
        }
    }
}
