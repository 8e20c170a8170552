/*
 * Holds the preload resource list and parcels it by hand. It writes a presence flag, then the
 * element count, then each PreloadLaunchResource inline through its own writeToParcel, and
 * createFromParcel reads them back in that order.
 */
package com.taptap.game.launcher.bean.preload

import android.os.Parcel
import android.os.Parcelable
import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName
import unnamed.ApiMarker

/**
 * 预拉资源，返回的主体内容
 * 返回内容包含的字段: MiniApp、Version、和各种runtime的data
 * @param list 预拉资源列表
 * */
@ApiMarker
data class LaunchResourcesResponse(
    @SerializedName("list")
    @Expose
    var list: List<PreloadLaunchResource>? = null
) : Parcelable {
    override fun describeContents() = 0

    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.run {
            // A null list writes only 0, while an empty list writes 1 and then a size of 0, so the
            // reader can tell the two apart.
            list?.let {
                writeInt(1)
                writeInt(it.size)
                it.forEach {
                    it.writeToParcel(this, flags)
                }
            } ?: writeInt(0)
        }
    }

    companion object CREATOR : Parcelable.Creator<LaunchResourcesResponse> {
        override fun createFromParcel(parcel: Parcel) =
            LaunchResourcesResponse(
                parcel.run {
                    if (readInt() == 0) null
                    else {
                        // For example, flag 1 and size 2 make the loop call
                        // PreloadLaunchResource.CREATOR twice. Each call consumes exactly what one
                        // element wrote.
                        val size = readInt()
                        ArrayList<PreloadLaunchResource>(size).apply {
                            repeat(size) {
                                add(PreloadLaunchResource.CREATOR.createFromParcel(parcel))
                            }
                        }
                    }
                }
            )

        override fun newArray(size: Int): Array<LaunchResourcesResponse?> = arrayOfNulls(size)
    }
}
