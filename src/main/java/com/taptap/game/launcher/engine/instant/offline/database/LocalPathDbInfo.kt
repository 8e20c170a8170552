/*
 * Pairs an md5 with a local file path and flattens both strings into an Android Parcel.
 */
package com.taptap.game.launcher.engine.instant.offline.database

import android.os.Parcel
import android.os.Parcelable
import unnamed.ApiMarker
import unnamed.ParcelableCreator

@ApiMarker
data class LocalPathDbInfo(
    val md5: String,
    /**
     * 本地路径
     */
    val path: String,
) : Parcelable {
    override fun describeContents(): Int = 0

    /**
     * Writes md5 before path, so whatever reads this parcel must read the two strings back in that
     * same order.
     */
    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeString(md5)
        dest.writeString(path)
    }

    companion object {
        @Suppress("UNCHECKED_CAST")
        @JvmField
        val CREATOR: Parcelable.Creator<LocalPathDbInfo> = ParcelableCreator(17)
    }
}
