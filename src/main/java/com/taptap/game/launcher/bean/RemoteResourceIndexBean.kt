/*
 * Holds the location, byte size and md5 of one remote resource index, filled from JSON by Gson
 * through the serialized names, and passes it between Android components as a Parcelable.
 * writeToParcel and CREATOR.createFromParcel must handle the fields in the same order: url, then a
 * presence flag with the optional size, then md5.
 */
package com.taptap.game.launcher.bean

import android.os.Parcel
import android.os.Parcelable
import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName
import unnamed.ApiMarker

@ApiMarker
data class RemoteResourceIndexBean @JvmOverloads constructor(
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
        dest.writeString(url)
        // A Long cannot be written as null, so an int flag comes first: 0 means absent and 1 means
        // a long follows, and createFromParcel reads the flag before it decides whether to read
        // the long.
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
        val CREATOR: Parcelable.Creator<RemoteResourceIndexBean> =
                object : Parcelable.Creator<RemoteResourceIndexBean> {
                    override fun createFromParcel(parcel: Parcel): RemoteResourceIndexBean {
                        return RemoteResourceIndexBean(parcel.readString(),
                                if (parcel.readInt() == 0) null else parcel.readLong(),
                                parcel.readString()
                        )
                    }

                    override fun newArray(size: Int): Array<RemoteResourceIndexBean?> {
                        return arrayOfNulls(size)
                    }
                }
    }
}
