/*
 * Wraps a nullable list of resource items decoded from the JSON field list, and parcels it by
 * writing each item inline. writeToParcel emits a presence flag, then the count, then every item
 * in order. CREATOR reads the same sequence back and rebuilds each entry through
 * RemoteResourcesItemBean.CREATOR, so both sides depend on that item's own field order.
 */
package com.taptap.game.launcher.bean

import android.os.Parcel
import android.os.Parcelable
import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName
import unnamed.ApiMarker

@ApiMarker
data class RemoteResourcesBean @JvmOverloads constructor(
        @SerializedName("list")
        @Expose
        val list: List<RemoteResourcesItemBean>?,

) : Parcelable {
    override fun writeToParcel(dest: Parcel, flags: Int) {
        // A null list writes only the flag 0, while an empty list writes 1 and then a size of 0,
        // so null and empty stay distinct after unparceling.
        if (list == null) {
            dest.writeInt(0)
        } else {
            dest.writeInt(1)
            dest.writeInt(list!!.size)
            for (item in list!!) {
                item.writeToParcel(dest, flags)
            }
        }
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<RemoteResourcesBean> =
                object : Parcelable.Creator<RemoteResourcesBean> {
                    override fun createFromParcel(parcel: Parcel): RemoteResourcesBean {
                        return RemoteResourcesBean(if (parcel.readInt() == 0) null else {
                            val size = parcel.readInt()
                            ArrayList<RemoteResourcesItemBean>(size).apply {
                                repeat(size) {
                                    add(RemoteResourcesItemBean.CREATOR.createFromParcel(parcel))
                                }
                            }
                        }
                        )
                    }

                    override fun newArray(size: Int): Array<RemoteResourcesBean?> {
                        return arrayOfNulls(size)
                    }
                }
    }
}
