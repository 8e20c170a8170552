/*
 * Identifies a mini app to preload as a full package: a required id plus optional app id,
 * environment, version id and artifact id. Gson fills it from JSON, and it is passed as a
 * Parcelable. Each nullable Int is written as a presence flag, followed by the value only when it
 * is present.
 */
package com.taptap.game.launcher.bean

import android.os.Parcel
import android.os.Parcelable
import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName
import unnamed.ApiMarker

@ApiMarker
data class FullPackagePreloadInfo(
    @Expose
    @SerializedName("id")
    val miniAppId: String,
    @Expose
    @SerializedName("tapAppId")
    val tapAppId: String? = null,
    @Expose
    @SerializedName("env")
    val env: String? = null,
    @Expose
    @SerializedName("versionId")
    val versionId: Int? = null,
    @Expose
    @SerializedName("artifactId")
    val artifactId: Int? = null,
) : Parcelable {

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(miniAppId)
        parcel.writeString(tapAppId)
        parcel.writeString(env)
        // Example: versionId 7 writes 1 then 7, while null writes only 0.
        if (versionId == null) {
            parcel.writeInt(0)
        } else {
            parcel.writeInt(1)
            parcel.writeInt(versionId)
        }
        if (artifactId == null) {
            parcel.writeInt(0)
        } else {
            parcel.writeInt(1)
            parcel.writeInt(artifactId)
        }
    }

    override fun describeContents(): Int = 0

    companion object {
        @JvmField
        val CREATOR = object : Parcelable.Creator<FullPackagePreloadInfo> {
            // Kotlin evaluates named arguments in the order they appear at the call site, so these
            // reads follow the write order above. miniAppId is always written non-null, so its !!
            // holds.
            override fun createFromParcel(parcel: Parcel): FullPackagePreloadInfo = FullPackagePreloadInfo(
                miniAppId = parcel.readString()!!,
                tapAppId = parcel.readString(),
                env = parcel.readString(),
                versionId = if (parcel.readInt() == 0) null else parcel.readInt(),
                artifactId = if (parcel.readInt() == 0) null else parcel.readInt(),
            )

            override fun newArray(size: Int): Array<FullPackagePreloadInfo?> = arrayOfNulls(size)
        }
    }
}
