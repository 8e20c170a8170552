/*
 * Carries a download's URL, target path and md5 as non-null strings and flattens them into an
 * Android Parcel.
 */
package com.taptap.game.launcher.engine.instant.subpackage

import android.os.Parcel
import android.os.Parcelable
import unnamed.ApiMarker
import unnamed.SubpackageParcelCreator

@ApiMarker
data class SubpackageDownloadInfo(
    val url: String,
    val path: String,
    val md5: String
) : Parcelable {
    override fun describeContents(): Int = 0

    /**
     * Strings go out as url, path, md5, and a reader must read them back in that order.
     */
    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeString(url)
        dest.writeString(path)
        dest.writeString(md5)
    }

    companion object {
        @Suppress("UNCHECKED_CAST")
        @JvmField
        val CREATOR = SubpackageParcelCreator(3) as Parcelable.Creator<SubpackageDownloadInfo>
    }
}
