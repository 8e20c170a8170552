/*
 * Carries a subpackage request (game, version and package numbers, subpackage name and type, game
 * file path) between components as a Parcelable.
 */
package com.taptap.instantgame.capability.dependency.bean

import android.os.Parcel
import android.os.Parcelable
import unnamed.ApiMarker

@ApiMarker
data class SubpackageReqInfo(
    val gameId: String,
    val versionId: Int,
    val packageId: Int,
    val subpackageName: String,
    val subpackageType: String,
    val gameFilePath: String,
) : Parcelable {

    /**
     * Reads the fields in exactly the order writeToParcel writes them. The !! makes a null string
     * in the parcel throw here rather than produce an object whose non-null field holds null.
     */
    constructor(parcel: Parcel) : this(
        parcel.readString()!!,
        parcel.readInt(),
        parcel.readInt(),
        parcel.readString()!!,
        parcel.readString()!!,
        parcel.readString()!!,
    )

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(gameId)
        parcel.writeInt(versionId)
        parcel.writeInt(packageId)
        parcel.writeString(subpackageName)
        parcel.writeString(subpackageType)
        parcel.writeString(gameFilePath)
    }

    override fun describeContents(): Int {
        return 0
    }

    /**
     * Android finds the companion by the name CREATOR when rebuilding instances and typed arrays
     * from a parcel.
     */
    companion object CREATOR : Parcelable.Creator<SubpackageReqInfo> {
        override fun createFromParcel(parcel: Parcel): SubpackageReqInfo {
            return SubpackageReqInfo(parcel)
        }

        override fun newArray(size: Int): Array<SubpackageReqInfo?> {
            return arrayOfNulls(size)
        }
    }

}
