/*
 * Describes one remote resource file by path, download url, byte size and md5, read from JSON by
 * Gson and parceled field by field. The write order is path, url, a size flag with an optional
 * long, then md5, and createFromParcel reads in exactly that order. RemoteResourcesBean writes
 * these items back to back, so any change in length or order here shifts every later item in that
 * list.
 */
package com.taptap.game.launcher.bean

import android.os.Parcel
import android.os.Parcelable
import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName
import unnamed.ApiMarker

@ApiMarker
data class RemoteResourcesItemBean @JvmOverloads constructor(
        /**
         * path
         */
        @SerializedName("path")
        @Expose
        val path: String?,
        /**
         * URL
         */
        @SerializedName("url")
        @Expose
        val url: String?,
        /**
         * sizeBytes
         */
        @SerializedName("sizeBytes")
        @Expose
        val sizeBytes: Long?,

        /**
         * md5
         */
        @SerializedName("md5")
        @Expose
        val md5: String?,

        ) : Parcelable {
    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeString(path)
        dest.writeString(url)
        // A null size writes only 0. A value such as 2048 writes 1 and then 2048L, and the reader
        // takes the flag before the long so that the following md5 string lines up.
        if (sizeBytes == null) {
            dest.writeInt(0)
        } else {
            dest.writeInt(1)
            dest.writeLong(sizeBytes!!.toLong())
        }
        dest.writeString(md5)
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<RemoteResourcesItemBean> =
                object : Parcelable.Creator<RemoteResourcesItemBean> {
                    override fun createFromParcel(parcel: Parcel): RemoteResourcesItemBean {
                        return RemoteResourcesItemBean(parcel.readString(),
                                parcel.readString(),
                                if (parcel.readInt() == 0) null else parcel.readLong(),
                                parcel.readString(),
                        )
                    }

                    override fun newArray(size: Int): Array<RemoteResourcesItemBean?> {
                        return arrayOfNulls(size)
                    }
                }
    }
}
