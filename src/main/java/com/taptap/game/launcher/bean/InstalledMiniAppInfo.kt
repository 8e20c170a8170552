/*
 * Holds an installed mini app's identity, version, size, runtime requirement and display metadata.
 * It carries Gson field names for JSON and implements Parcelable by hand so it can be passed in a
 * Parcel. The parcel layout is positional, so writeToParcel and Creator.createFromParcel must keep
 * the same field order.
 */
package com.taptap.game.launcher.bean

import android.os.Parcel
import android.os.Parcelable
import com.google.gson.annotations.SerializedName
import unnamed.ApiMarker

@ApiMarker
data class InstalledMiniAppInfo(
        @SerializedName("miniAppId")
        val miniAppId: String,
        @SerializedName("tapAppId")
        val tapAppId: String,
        @SerializedName("versionId")
        val versionId: Int,
        @SerializedName("versionName")
        val versionName: String,
        @SerializedName("sizeBytes")
        val sizeBytes: Long,
        @SerializedName("minRuntimeVersion")
        val minRuntimeVersion: String,
        @SerializedName("name")
        val name: String = "",
        @SerializedName("iconUrl")
        val iconUrl: String = "",
) : Parcelable {
    override fun describeContents(): Int = 0

    /**
     * Writes all eight fields by position, including name and iconUrl when they are still at their
     * empty defaults.
     */
    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeString(miniAppId)
        dest.writeString(tapAppId)
        dest.writeInt(versionId)
        dest.writeString(versionName)
        dest.writeLong(sizeBytes)
        dest.writeString(minRuntimeVersion)
        dest.writeString(name)
        dest.writeString(iconUrl)
    }

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<InstalledMiniAppInfo> = Creator()
    }

    class Creator : Parcelable.Creator<InstalledMiniAppInfo> {
        /**
         * Reads fields back in exactly the order writeToParcel wrote them. The !! calls hold for
         * parcels produced by writeToParcel, because every String field is non-null and so never
         * stored as null.
         */
        override fun createFromParcel(parcel: Parcel): InstalledMiniAppInfo {
            return InstalledMiniAppInfo(
                parcel.readString()!!,
                parcel.readString()!!,
                parcel.readInt(),
                parcel.readString()!!,
                parcel.readLong(),
                parcel.readString()!!,
                parcel.readString()!!,
                parcel.readString()!!,
            )
        }

        override fun newArray(size: Int): Array<InstalledMiniAppInfo?> {
            return arrayOfNulls(size)
        }
    }
}
