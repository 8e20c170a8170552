/*
 * Holds a mini app id with a version id and a package id, parceled as one string and two ints in
 * the same order both ways. The id must be present when reading, because createFromParcel asserts
 * it with !!.
 */
package com.taptap.game.launcher.database

import android.os.Parcel
import android.os.Parcelable

data class ServerVersionDBInfo(
    val miniAppId: String,
    val versionId: Int,
    val packageId: Int
): Parcelable {
    companion object CREATOR: Parcelable.Creator<ServerVersionDBInfo> {
        override fun createFromParcel(source: Parcel): ServerVersionDBInfo {
            return ServerVersionDBInfo(source.readString()!!, source.readInt(), source.readInt())
        }

        override fun newArray(size: Int): Array<ServerVersionDBInfo?> {
            return arrayOfNulls(size)
        }
    }

    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeString(miniAppId)
        dest.writeInt(versionId)
        dest.writeInt(packageId)
    }

    override fun describeContents(): Int {
        return 0
    }
}
