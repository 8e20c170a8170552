/*
 * Wraps a single WxScope read from the JSON key "scope". The parcel holds only that scope's bytes.
 */
package com.taptap.instantgame.capability.openapis.internal.bean

import android.os.Parcel
import android.os.Parcelable
import com.google.gson.annotations.SerializedName

data class ScopeReqResult(
    @SerializedName("scope")
    val scope: WxScope
) : Parcelable {
    override fun describeContents(): Int {
        return 0
    }

    override fun writeToParcel(dest: Parcel, flags: Int) {
        // No wrapper data is written, so reading just hands the parcel to WxScope.CREATOR.
        scope.writeToParcel(dest, flags)
    }

    companion object CREATOR : Parcelable.Creator<ScopeReqResult> {
        override fun createFromParcel(parcel: Parcel): ScopeReqResult {
            return ScopeReqResult(WxScope.CREATOR.createFromParcel(parcel))
        }

        override fun newArray(size: Int): Array<ScopeReqResult?> {
            return arrayOfNulls(size)
        }
    }
}
