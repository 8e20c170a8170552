/*
 * Holds a mini-app descriptor that Gson fills from JSON and writes it to an Android Parcel by
 * hand. createFromParcel must read the fields in the same order that writeToParcel writes them:
 * id, gameType, env, versionId, ext, artifactId.
 */
package com.taptap.game.launcher.bean

import android.os.Parcel
import android.os.Parcelable
import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName
import unnamed.ApiMarker

@ApiMarker
data class TapMiniAppInfo(
    @SerializedName("id")
    @Expose
    var id: String?,
    @SerializedName("gameType")
    @Expose
    var gameType: String?,
    @SerializedName("env")
    @Expose
    var env: String? = null,
    @SerializedName("versionId")
    @Expose
    var versionId: Int? = null,
    @SerializedName("ext")
    @Expose
    val ext: ExtParams = ExtParams(),
    @SerializedName("artifactId")
    @Expose
    val artifactId: Int? = null,
) : Parcelable {
    override fun describeContents(): Int = 0

    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeString(id)
        dest.writeString(gameType)
        dest.writeString(env)
        // A nullable Int is written as a presence flag and then the value. Null writes only 0, and
        // 42 writes 1 then 42. The reader checks the flag before reading the value.
        versionId?.let {
            dest.writeInt(1)
            dest.writeInt(it)
        } ?: dest.writeInt(0)
        // ext is non-null, so it writes its fields inline with no flag, and createFromParcel
        // passes the parcel straight to ExtParams.CREATOR at this point.
        ext.writeToParcel(dest, flags)
        artifactId?.let {
            dest.writeInt(1)
            dest.writeInt(it)
        } ?: dest.writeInt(0)
    }

    /**
     * Android rebuilds Parcelable objects through a static field named CREATOR, and a named
     * companion object provides it.
     */
    companion object CREATOR : Parcelable.Creator<TapMiniAppInfo> {
        override fun createFromParcel(parcel: Parcel): TapMiniAppInfo {
            return TapMiniAppInfo(
                parcel.readString(),
                parcel.readString(),
                parcel.readString(),
                if (parcel.readInt() == 0) null else parcel.readInt(),
                ExtParams.CREATOR.createFromParcel(parcel),
                if (parcel.readInt() == 0) null else parcel.readInt(),
            )
        }

        override fun newArray(size: Int): Array<TapMiniAppInfo?> {
            return arrayOfNulls(size)
        }
    }
}
