/*
 * Holds a subpackage's md5, byte size and URL as mapped from JSON keys by Gson, and writes all
 * three into an Android Parcel, flagging a missing size.
 */
package com.taptap.game.launcher.engine.instant.subpackage

import android.os.Parcel
import android.os.Parcelable
import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName
import unnamed.ApiMarker
import unnamed.SubpackageParcelCreator

@ApiMarker
data class SubpackageBean(
    @SerializedName("md5")
    @Expose
    val md5: String?,
    @SerializedName("sizeBytes")
    @Expose
    val sizeBytes: Long?,
    @SerializedName("url")
    @Expose
    val url: String?
) : Parcelable {
    override fun describeContents(): Int = 0

    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeString(md5)
        // Parcel has no nullable long, so a 0/1 flag comes first: null writes only 0, while 2048
        // writes 1 then 2048, and the reader must check the flag before reading a long.
        if (sizeBytes == null) dest.writeInt(0) else {
            dest.writeInt(1)
            dest.writeLong(sizeBytes)
        }
        dest.writeString(url)
    }

    companion object {
        @Suppress("UNCHECKED_CAST")
        @JvmField
        val CREATOR = SubpackageParcelCreator(2) as Parcelable.Creator<SubpackageBean>
    }
}
