/*
 * Describes one preloaded mini-app resource: the app and version beans, the orientation and
 * minimum version strings, and the launch data for the tap, H5 and spark runtimes. The parcel is
 * read by position and the constructor arguments match by position, so writeToParcel and
 * createFromParcel must list the eight fields in the same order.
 */
package com.taptap.game.launcher.bean.preload

import android.os.Parcel
import android.os.Parcelable
import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName
import com.taptap.instantgame.capability.dependency.bean.MiniAppBean
import com.taptap.instantgame.capability.dependency.bean.MiniAppVersionBean
import com.taptap.instantgame.capability.dependency.bean.runtime.H5LaunchAppBean
import com.taptap.instantgame.capability.dependency.bean.runtime.SparkLaunchAppBean
import com.taptap.instantgame.capability.dependency.bean.runtime.TapLaunchAppBean
import unnamed.ApiMarker

/**
 * 单个预拉资源
 * */
@ApiMarker
data class PreloadLaunchResource(
    @SerializedName("miniapp")
    @Expose
    var miniApp: MiniAppBean? = null,
    @SerializedName("version")
    @Expose
    var version: MiniAppVersionBean? = null,
    @SerializedName("deviceOrientation")
    @Expose
    var deviceOrientation: String? = null,
    @SerializedName("minRuntimeVersion")
    @Expose
    var minRuntimeVersion: String? = null,
    @SerializedName("minVersion")
    @Expose
    var minVersion: String? = null,
    @SerializedName("tapLaunchData")
    @Expose
    val tapLaunchData: TapLaunchAppBean?,
    @SerializedName("h5LaunchData")
    @Expose
    var h5LaunchData: H5LaunchAppBean?,
    @SerializedName("sparkLaunchData")
    @Expose
    val sparkLaunchData: SparkLaunchAppBean?
) : Parcelable {
    override fun describeContents() = 0

    override fun writeToParcel(dest: Parcel, flags: Int) {
        // writeParcelable stores a class name or a null marker before each bean's data, so
        // nullable beans need no separate presence flag.
        dest.writeParcelable(miniApp, flags)
        dest.writeParcelable(version, flags)
        // writeString accepts null and readString returns it, so these optional strings round-trip
        // unchanged.
        dest.writeString(deviceOrientation)
        dest.writeString(minRuntimeVersion)
        dest.writeString(minVersion)
        dest.writeParcelable(tapLaunchData, flags)
        dest.writeParcelable(h5LaunchData, flags)
        dest.writeParcelable(sparkLaunchData, flags)
    }

    companion object CREATOR : Parcelable.Creator<PreloadLaunchResource> {
        /**
         * Each readParcelable resolves the stored class name through this class's loader, and type
         * inference casts the result to the matching constructor parameter type.
         */
        override fun createFromParcel(parcel: Parcel) =
            PreloadLaunchResource(
                parcel.readParcelable(PreloadLaunchResource::class.java.classLoader),
                parcel.readParcelable(PreloadLaunchResource::class.java.classLoader),
                parcel.readString(),
                parcel.readString(),
                parcel.readString(),
                parcel.readParcelable(PreloadLaunchResource::class.java.classLoader),
                parcel.readParcelable(PreloadLaunchResource::class.java.classLoader),
                parcel.readParcelable(PreloadLaunchResource::class.java.classLoader)
            )

        override fun newArray(size: Int): Array<PreloadLaunchResource?> = arrayOfNulls(size)
    }
}
