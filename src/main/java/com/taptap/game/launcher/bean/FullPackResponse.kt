/*
 * Holds a mini game's full-package download response, which Gson fills from the JSON keys in
 * @SerializedName and which travels between Android components as a Parcelable. getDownloadSize
 * totals the bytes of all subpackages and remote resources. writeToParcel and
 * CREATOR.createFromParcel must handle the fields in exactly the same order. Each nullable list or
 * nested bean is preceded by a 0/1 presence flag, and the subpackage list also carries its element
 * count.
 */
package com.taptap.game.launcher.bean

import android.os.Parcel
import android.os.Parcelable
import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName
import com.taptap.game.launcher.engine.instant.subpackage.SubpackageBean
import com.taptap.instantgame.capability.dependency.bean.MiniAppBean
import com.taptap.instantgame.capability.dependency.bean.MiniAppVersionBean
import com.taptap.instantgame.capability.dependency.bean.runtime.MiniAppDomainsBean
import com.taptap.instantgame.capability.dependency.bean.runtime.MiniAppEntryPackageBean

/**
 * 小游戏全量包下载响应
 */
data class FullPackResponse(
    @Expose
    @SerializedName("deviceOrientation")
    val deviceOrientation: String?,
    @Expose
    @SerializedName("domains")
    val domains: MiniAppDomainsBean?,
    @Expose
    @SerializedName("entryPackage")
    val entryPackage: MiniAppEntryPackageBean? = null,
    @Expose
    @SerializedName("envVersion")
    val envVersion: String = "release",
    @Expose
    @SerializedName("forceUpgrade")
    val forceUpgrade: Boolean,
    @Expose
    @SerializedName("miniapp")
    val miniApp: MiniAppBean = MiniAppBean(),
    @Expose
    @SerializedName("version")
    val version: MiniAppVersionBean? = null,
    @Expose
    @SerializedName("subpackages")
    val subpackages: List<SubpackageRespBean>? = null,
    @Expose
    @SerializedName("remoteResources")
    val remoteResources: RemoteResourcesBean? = null,
    @Expose
    @SerializedName("remoteResourceIndex")
    val remoteResourceIndex: RemoteResourceIndexBean? = null,
) : Parcelable {

    /**
     * Sizes that are missing count as zero, and so do null lists, so an empty response gives 0.
     * For example, subpackages of 100 and 200 bytes, one item with no subpackage, and remote
     * resources of 50 bytes and null give 350.
     */
    fun getDownloadSize(): Long {
        var size = 0L
        // 分包大小
        this.subpackages?.forEach { item ->
            val subpackage: SubpackageBean? = item.subpackage
            size += (subpackage?.sizeBytes ?: 0L)
        }
        // 远程资源大小
        this.remoteResources?.list?.forEach { item ->
            size += (item.sizeBytes ?: 0L)
        }
        return size
    }

    /**
     * Builds a new default bean on every read while entryPackage is null, so changes made to that
     * bean are not kept.
     */
    val safeEntryPackage: MiniAppEntryPackageBean
        get() = entryPackage ?: MiniAppEntryPackageBean()

    /**
     * The order of writes here is the contract that createFromParcel reads back. Reordering,
     * adding or removing any field on only one side shifts every later read.
     */
    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(deviceOrientation)
        parcel.writeParcelable(domains, flags)
        parcel.writeParcelable(entryPackage, flags)
        parcel.writeString(envVersion)
        // The boolean is stored as 1 or 0 and read back as != 0.
        parcel.writeInt(if (forceUpgrade) 1 else 0)
        parcel.writeParcelable(miniApp, flags)
        parcel.writeParcelable(version, flags)

        // The flag tells the reader whether a count and elements follow, which keeps null apart
        // from an empty list.
        if (subpackages == null) {
            parcel.writeInt(0)
        } else {
            parcel.writeInt(1)
            parcel.writeInt(subpackages.size)
            // Elements are written inline with their own writeToParcel and no class name, so the
            // reader must rebuild them directly through SubpackageRespBean.CREATOR.
            subpackages.forEach { it.writeToParcel(parcel, flags) }
        }

        if (remoteResources == null) {
            parcel.writeInt(0)
        } else {
            parcel.writeInt(1)
            remoteResources.writeToParcel(parcel, flags)
        }

        if (remoteResourceIndex == null) {
            parcel.writeInt(0)
        } else {
            parcel.writeInt(1)
            remoteResourceIndex.writeToParcel(parcel, flags)
        }
    }

    override fun describeContents(): Int = 0

    companion object {
        @JvmField
        val CREATOR = object : Parcelable.Creator<FullPackResponse> {
            override fun createFromParcel(parcel: Parcel): FullPackResponse {
                val deviceOrientation = parcel.readString()
                // The class loader of FullPackResponse is used to resolve the concrete classes of
                // nested Parcelables.
                val domains = parcel.readParcelable<MiniAppDomainsBean>(FullPackResponse::class.java.classLoader)
                val entryPackage = parcel.readParcelable<MiniAppEntryPackageBean>(FullPackResponse::class.java.classLoader)
                // envVersion has a non-null type and is always written, so the !! holds for
                // parcels produced by writeToParcel.
                val envVersion = parcel.readString()!!
                val forceUpgrade = parcel.readInt() != 0
                val miniApp = parcel.readParcelable<MiniAppBean>(FullPackResponse::class.java.classLoader)!!
                val version = parcel.readParcelable<MiniAppVersionBean>(FullPackResponse::class.java.classLoader)

                val subpackages = if (parcel.readInt() == 0) {
                    null
                } else {
                    val size = parcel.readInt()
                    // MutableList runs the lambda for indices 0 to size-1 in order, so the
                    // elements are read one after another, just as they were written.
                    MutableList(size) { SubpackageRespBean.CREATOR.createFromParcel(parcel) }
                }

                val remoteResources = if (parcel.readInt() == 0) {
                    null
                } else {
                    RemoteResourcesBean.CREATOR.createFromParcel(parcel)
                }

                val remoteResourceIndex = if (parcel.readInt() == 0) {
                    null
                } else {
                    RemoteResourceIndexBean.CREATOR.createFromParcel(parcel)
                }

                return FullPackResponse(
                    deviceOrientation = deviceOrientation,
                    domains = domains,
                    entryPackage = entryPackage,
                    envVersion = envVersion,
                    forceUpgrade = forceUpgrade,
                    miniApp = miniApp,
                    version = version,
                    subpackages = subpackages,
                    remoteResources = remoteResources,
                    remoteResourceIndex = remoteResourceIndex,
                )
            }

            override fun newArray(size: Int): Array<FullPackResponse?> = arrayOfNulls(size)
        }
    }
}
