/*
 * Describes a downloadable resource by URL, md5 and integer type, and flattens those three values
 * into an Android Parcel.
 */
package com.taptap.game.launcher.engine.instant.offline.database

import android.os.Parcel
import android.os.Parcelable
import unnamed.ApiMarker
import unnamed.ParcelableCreator

@ApiMarker
data class ResourceDbInfo(
    /**
     * 下载链接地址
     */
    val url: String,
    /**
     * 文件md5
     */
    val md5: String,
    /**
     * 资源类型
     */
    val sourceType: Int
) : Parcelable {
    override fun describeContents(): Int = 0

    /**
     * Field order is url, md5, then sourceType as an int; the parcel reader must consume them in
     * exactly this order.
     */
    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeString(url)
        dest.writeString(md5)
        dest.writeInt(sourceType)
    }

    companion object {
        @Suppress("UNCHECKED_CAST")
        @JvmField
        val CREATOR: Parcelable.Creator<ResourceDbInfo> = ParcelableCreator(26)
    }
}
