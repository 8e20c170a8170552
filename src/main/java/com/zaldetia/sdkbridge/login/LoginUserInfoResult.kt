/*
 * Wraps the single encryptedData string from the JSON response and passes it through a Parcel as
 * one string.
 */
package com.zaldetia.sdkbridge.login

import android.os.Parcel
import android.os.Parcelable
import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

data class LoginUserInfoResult(

        @Expose
        @SerializedName("encryptedData")
        var encryptedData: String? = null

) : Parcelable {
    override fun describeContents(): Int {
        return 0
    }

    override fun writeToParcel(out: Parcel, flags: Int) {
        out.writeString(this.encryptedData)
    }

    companion object CREATOR : Parcelable.Creator<LoginUserInfoResult> {
        override fun createFromParcel(parcel: Parcel): LoginUserInfoResult {
            // The read must mirror writeToParcel's single writeString, so a null encryptedData
            // comes back as null.
            return LoginUserInfoResult(parcel.readString())
        }

        override fun newArray(size: Int): Array<LoginUserInfoResult?> {
            return arrayOfNulls(size)
        }
    }

}
