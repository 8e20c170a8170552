package com.taptap.instantgame.capability.dependency.bean.runtime

import android.os.Parcel
import android.os.Parcelable
import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName
import kotlinx.parcelize.Parcelize

/**
 * 轻量化启动数据
 */
@Parcelize
data class SparkLaunchAppBean(
    @Expose
    @SerializedName("collectionApp")
    var collectionApp: CollectionAppBean = CollectionAppBean(),
    @Expose
    @SerializedName("identifier")
    var identifier: String? = null,
    @Expose
    @SerializedName("launchParams")
    var launchParams: String? = null,
    @Expose
    @SerializedName("sceEngineType")
    var sceEngineType: String? = null,
    @Expose
    @SerializedName("testType")
    var testType: Int = 0,
) : Parcelable {
    override fun describeContents(): Int = 0

    // Hand-written in the order Parcelize would use (declaration order): the plugin that would
    // generate it is not part of this build.
    override fun writeToParcel(dest: Parcel, flags: Int) {
        collectionApp.writeToParcel(dest, flags)
        dest.writeString(identifier)
        dest.writeString(launchParams)
        dest.writeString(sceEngineType)
        dest.writeInt(testType)
    }

    companion object CREATOR : Parcelable.Creator<SparkLaunchAppBean> {
        override fun createFromParcel(source: Parcel) = SparkLaunchAppBean(
            CollectionAppBean.createFromParcel(source), source.readString(), source.readString(), source.readString(), source.readInt()
        )

        override fun newArray(size: Int): Array<SparkLaunchAppBean?> = arrayOfNulls(size)
    }
}
