/*
 * Carries one stored package record of a mini app across a Parcel so it can be passed between
 * Android components. writeToParcel and createFromParcel must keep the same field order. Each of
 * the two nullable fields is preceded by a 0/1 presence flag.
 */
package com.taptap.game.launcher.database

import android.os.Parcel
import android.os.Parcelable

data class FullPackageDBInfo(
    val miniAppId: String,
    val versionId: Int,
    val env: String,
    val packageId: Int,
    val isFullPackage: Boolean?,
    val resourceMap: HashMap<String, String>? = null
): Parcelable {

    companion object CREATOR: Parcelable.Creator<FullPackageDBInfo> {
        override fun createFromParcel(source: Parcel): FullPackageDBInfo {
            return FullPackageDBInfo(
                source.readString()!!,
                source.readInt(),
                source.readString()!!,
                source.readInt(),
                if (source.readInt() == 0) null else source.readInt() != 0,
                if (source.readInt() == 0) null else {
                    // After the presence flag 1, the map is read as a count followed by
                    // key-then-value string pairs; {a=1} is laid out as 1, 1, "a", "1".
                    val size = source.readInt()
                    HashMap<String, String>(size).apply {
                        for (i in 0 until size) {
                            this[source.readString()!!] = source.readString()!!
                        }
                    }
                },
            )
        }

        override fun newArray(size: Int): Array<FullPackageDBInfo?> {
            return arrayOfNulls(size)
        }
    }


    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeString(miniAppId)
        dest.writeInt(versionId)
        dest.writeString(env)
        dest.writeInt(packageId)
        // A null isFullPackage writes only the flag 0. True writes 1 then 1, and false writes 1
        // then 0, which matches the nested readInt in createFromParcel.
        dest.writeInt(if (isFullPackage == null) 0 else 1)
        isFullPackage?.let {
            dest.writeInt(if (it) 1 else 0)
        }
        dest.writeInt(if (resourceMap == null) 0 else 1)
        resourceMap?.let { map ->
            dest.writeInt(map.size)
            for (entry in map) {
                dest.writeString(entry.key)
                dest.writeString(entry.value)
            }
        }
    }

    override fun describeContents(): Int {
        return 0
    }
}
