/*
 * Reports whether an offline package is downloading, with its progress percent and size, and
 * writes that state into an Android Parcel.
 */
package com.taptap.game.launcher.engine.instant.offline.bean

import android.os.Parcel
import android.os.Parcelable
import unnamed.ApiMarker
import unnamed.ParcelableCreator

@ApiMarker
data class OfflineDownloadingBean(val isDownloading: Boolean, val percent: Float = 0f, val size: Long = 0L) : Parcelable {

    override fun describeContents(): Int = 0

    override fun writeToParcel(dest: Parcel, flags: Int) {
        // The Boolean is stored as the int 1 or 0, so the reader must turn that int back into a
        // Boolean.
        dest.writeInt(if (isDownloading) 1 else 0)
        dest.writeFloat(percent)
        dest.writeLong(size)
    }

    companion object {
        // Shared creator instance; the index selects this type
        @JvmField
        val CREATOR: Parcelable.Creator<OfflineDownloadingBean> = ParcelableCreator(21)

        /**
         * One shared instance for the idle case, with percent 0f and size 0L.
         */
        @JvmField
        val NotInDownloading = OfflineDownloadingBean(false)
    }
}
