/*
 * Holds a Gson-mapped root string and an optional subpackage, and writes both into an Android
 * Parcel with the subpackage nested inline.
 */
package com.taptap.game.launcher.engine.instant.subpackage

import android.os.Parcel
import android.os.Parcelable
import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName
import unnamed.ApiMarker
import unnamed.SubpackageParcelCreator

@ApiMarker
data class SubpackageRespBean(
    @SerializedName("root")
    @Expose
    val root: String?,
    @SerializedName("subpackage")
    @Expose
    val subpackage: SubpackageBean?
) : Parcelable {
    override fun describeContents(): Int = 0

    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeString(root)
        // A null subpackage writes only the 0 flag and stops; otherwise 1 is followed by the
        // subpackage's own fields, written directly with no type tag, so the reader decodes them
        // in SubpackageBean's order.
        if (subpackage == null) {
            dest.writeInt(0)
            return
        }
        dest.writeInt(1)
        subpackage.writeToParcel(dest, flags)
    }

    companion object {
        @Suppress("UNCHECKED_CAST")
        @JvmField
        val CREATOR = SubpackageParcelCreator(5) as Parcelable.Creator<SubpackageRespBean>
    }
}
