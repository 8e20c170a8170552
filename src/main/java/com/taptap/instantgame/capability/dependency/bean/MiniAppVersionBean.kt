/*
 * Describes one version of a mini app package as read from JSON, and carries it across a Parcel.
 * The two ids and two strings are written directly. Each nullable number or flag is encoded with a
 * presence marker: writeToParcel writes 0 for null, or 1 followed by the value. createFromParcel
 * reads that marker before deciding whether to read a value, so both sides must keep the same
 * field order.
 */
package com.taptap.instantgame.capability.dependency.bean

import android.os.Parcel
import android.os.Parcelable

import com.google.gson.annotations.SerializedName

data class MiniAppVersionBean(
    // 包Id
    @SerializedName("packageId")
    val packageId: Int = 0,

    // 版本Id
    @SerializedName("versionId")
    val versionId: Int = -1,

    // 版本号
    @SerializedName("version")
    val version: String? = null,

    // 最低支持Runtime版本
    @SerializedName("minRuntimeVersion")
    val minRuntimeVersion: String? = null,

    @SerializedName("offlineSupported")
    val offlineSupported: Boolean? = null,

    @SerializedName("miniappType")
    val miniAppType: Int?= 0,

    // 小游戏类型
    @SerializedName("miniappKind")
    val miniAppKind: Int?= null
) : Parcelable {
    override fun describeContents(): Int {
        return 0
    }

    override fun writeToParcel(out: Parcel, flags: Int) {
        out.writeInt(packageId)
        out.writeInt(versionId)
        out.writeString(version)
        out.writeString(minRuntimeVersion)

        // The Boolean is stored as ints. For example, false gives 1 then 0, true gives 1 then 1,
        // and null gives a single 0.
        if(offlineSupported == null) {
            out.writeInt(0)
        }else {
            out.writeInt(1)
            out.writeInt(if(offlineSupported) 1 else 0)
        }

        if(miniAppType == null) {
            out.writeInt(0)
        }else {
            out.writeInt(1)
            out.writeInt(miniAppType)
        }

        if(miniAppKind == null) {
            out.writeInt(0)
        }else {
            out.writeInt(1)
            out.writeInt(miniAppKind)
        }
    }

    companion object CREATOR : Parcelable.Creator<MiniAppVersionBean> {
        override fun createFromParcel(parcel: Parcel): MiniAppVersionBean {
            return MiniAppVersionBean(
                parcel.readInt(),
                parcel.readInt(),
                parcel.readString(),
                parcel.readString(),
                if(parcel.readInt() == 0) null else parcel.readInt() != 0,
                if(parcel.readInt() == 0) null else parcel.readInt(),
                if(parcel.readInt() == 0) null else parcel.readInt()
            )
        }

        override fun newArray(size: Int): Array<MiniAppVersionBean?> {
            return arrayOfNulls(size)
        }
    }
}
