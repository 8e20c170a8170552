/*
 * Describes a subpackage response with a root, a nested SubpackageBean and a name, decoded by Gson
 * and passed between components as a Parcelable. It can be turned into the engine's own
 * SubpackageRespBean. It parcels the nested bean inline between the two strings, so CREATOR must
 * read in the order root, then a flag with the optional subpackage, then name.
 */
package com.taptap.game.launcher.bean

import android.os.Parcel
import android.os.Parcelable
import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName
import com.taptap.game.launcher.engine.instant.subpackage.SubpackageBean
import unnamed.ApiMarker

@ApiMarker
data class SubpackageRespBean @JvmOverloads constructor(
    @SerializedName("root")
    @Expose
    val root: String?,
    @SerializedName("subpackage")
    @Expose
    val subpackage: SubpackageBean?,
    @SerializedName("name")
    @Expose
    val name: String?,
) : Parcelable {
    /**
     * Copies only root and subpackage into the engine type, so name is not carried over.
     */
    fun convertToSubpackageRespBeanOrigin(): com.taptap.game.launcher.engine.instant.subpackage.SubpackageRespBean {
        return com.taptap.game.launcher.engine.instant.subpackage.SubpackageRespBean(
            root,
            subpackage
        )
    }

    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeString(root)
        // The nested bean is preceded by a flag: 0 for null, and 1 when its own fields follow.
        if (subpackage == null) {
            dest.writeInt(0)
        } else {
            dest.writeInt(1)
            subpackage!!.writeToParcel(dest, flags)
        }
        dest.writeString(name)
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<SubpackageRespBean> =
            object : Parcelable.Creator<SubpackageRespBean> {
                override fun createFromParcel(parcel: Parcel): SubpackageRespBean {
                    return SubpackageRespBean(
                        parcel.readString(),
                        if (parcel.readInt() == 0) null else SubpackageBean.CREATOR.createFromParcel(
                            parcel
                        ),
                        parcel.readString()
                    )
                }

                override fun newArray(size: Int): Array<SubpackageRespBean?> {
                    return arrayOfNulls(size)
                }
            }
    }
}
