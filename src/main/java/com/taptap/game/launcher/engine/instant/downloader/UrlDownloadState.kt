/*
 * Holds a download's URL, its total byte count and a mutable count of bytes received so far, and
 * writes them into an Android Parcel.
 */
package com.taptap.game.launcher.engine.instant.downloader

import android.os.Parcel
import android.os.Parcelable
import unnamed.ApiMarker
import unnamed.UrlDownloadStateCreator

@ApiMarker
data class UrlDownloadState(
    val url: String,
    val totalBytes: Long,
    var soFarBytes: Long
) : Parcelable {

    override fun describeContents(): Int = 0

    /**
     * Fields go out as string, long, long in declaration order, and the creator must read them
     * back in exactly this order.
     */
    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeString(url)
        dest.writeLong(totalBytes)
        dest.writeLong(soFarBytes)
    }

    companion object {
        // Shared creator instance; the index selects this type
        @JvmField
        val CREATOR: Parcelable.Creator<UrlDownloadState> = UrlDownloadStateCreator(8)
    }
}
