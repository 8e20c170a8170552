/*
 * Holds a resource's url, key and md5 as parsed by Gson, and parcels them as three strings.
 * Because createFromParcel reads them by position, the write order url, key, md5 must stay the
 * same on both sides.
 */
package com.taptap.game.launcher.bean

import android.os.Parcel
import android.os.Parcelable
import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName
import unnamed.ApiMarker

@ApiMarker
data class ResourceItemBean @JvmOverloads constructor(
        /**
         * URL
         */
        @SerializedName("url")
        @Expose
        val url: String?,

        /**
         * key
         */
        @SerializedName("key")
        @Expose
        val key: String?,
        /**
         * md5
         */
        @SerializedName("md5")
        @Expose
        val md5: String?,

        ) : Parcelable {
    /**
     * Parcel.writeString accepts null, so no presence flags are needed here, unlike the numeric
     * size fields in the other beans, and a null field reads back as null.
     */
    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeString(url)
        dest.writeString(key)
        dest.writeString(md5)
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<ResourceItemBean> =
                object : Parcelable.Creator<ResourceItemBean> {
                    override fun createFromParcel(parcel: Parcel): ResourceItemBean {
                        return ResourceItemBean(parcel.readString(),
                                parcel.readString(),
                                parcel.readString(),

                                )
                    }

                    override fun newArray(size: Int): Array<ResourceItemBean?> {
                        return arrayOfNulls(size)
                    }
                }
    }
}
