/*
 * Carries a nullable list of keyed resource items from the JSON field list, and parcels it as a
 * flag, a count and each item written inline. CREATOR.createFromParcel mirrors that layout: it
 * allocates an ArrayList with the count it reads and fills it through ResourceItemBean.CREATOR, so
 * the item format must match what ResourceItemBean writes.
 */
package com.taptap.game.launcher.bean

import android.os.Parcel
import android.os.Parcelable
import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName
import unnamed.ApiMarker

@ApiMarker
data class ResourceContentBean @JvmOverloads constructor(
        @SerializedName("list")
        @Expose
        val list: List<ResourceItemBean>?,

        ) : Parcelable {
    override fun writeToParcel(dest: Parcel, flags: Int) {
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
        val CREATOR: Parcelable.Creator<ResourceContentBean> =
                object : Parcelable.Creator<ResourceContentBean> {
                    override fun createFromParcel(parcel: Parcel): ResourceContentBean {
                        // Flag 0 yields a null list. Otherwise, with a count of 3, three items are
                        // read in sequence from the current parcel position.
                        return ResourceContentBean(if (parcel.readInt() == 0) null else {
                            val size = parcel.readInt()
                            ArrayList<ResourceItemBean>(size).apply {
                                repeat(size) {
                                    add(ResourceItemBean.CREATOR.createFromParcel(parcel))
                                }
                            }
                        }
                        )
                    }

                    override fun newArray(size: Int): Array<ResourceContentBean?> {
                        return arrayOfNulls(size)
                    }
                }
    }
}
