/*
 * Holds the package and domain data used to launch an app. Gson reads it from JSON, using only the
 * @Expose fields, and it is passed between Android components as a Parcelable. Each nullable field
 * is written to a Parcel as a 0/1 presence flag, followed by that field's own parcel data when
 * present. Creator reads the fields back in the same fixed order. The safe getters give callers a
 * non-null package bean, building a default one when the field is absent.
 */
package com.taptap.instantgame.capability.dependency.bean.runtime

import android.os.Parcel
import android.os.Parcelable
import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName
import com.taptap.instantgame.capability.dependency.bean.CollectUploadParam

/**
 * 启动应用信息
 */
data class TapLaunchAppBean(

    /**
     * 用于统计的上传参数
     *
     */
    @Expose
    @SerializedName("collectUploadParam")
    val collectUploadParam: CollectUploadParam? = null,

    /**
     * 入口包信息
     */
    @Expose
    @SerializedName("entryPackage")
    val entryPackage: MiniAppEntryPackageBean? = null,

    /**
     * 预下载包信息
     */
    @Expose
    @SerializedName("prefetch")
    val prefetch: MiniAppEntryPackageBean? = null,

    @Expose
    @SerializedName("splitIosFuncBin")
    val splitIosFuncBin: MiniAppEntryPackageBean? = null,

    @Expose
    @SerializedName("domains")
    val domains: MiniAppDomainsBean? = null

) : Parcelable {

    /**
     * When entryPackage is null, every read builds a new default instance, so two reads do not
     * return the same object.
     */
    val safeEntryPackage: MiniAppEntryPackageBean
        get() = entryPackage ?: MiniAppEntryPackageBean()

    val safePrefetch: MiniAppEntryPackageBean
        get() = prefetch ?: MiniAppEntryPackageBean()

    val safeSplitIosFuncBin: MiniAppEntryPackageBean
        get() = splitIosFuncBin ?: MiniAppEntryPackageBean()


    /**
     * Returning 0 tells Parcel that no special contents, such as file descriptors, are included.
     */
    override fun describeContents(): Int {
        return 0
    }

    /**
     * The field order here must match the argument order in Creator.createFromParcel. For example,
     * a null entryPackage writes only 0, so the reader moves straight to prefetch's flag.
     * Reordering either side shifts every later read.
     */
    override fun writeToParcel(out: Parcel, flags: Int) {

        // A presence flag of 0 stands for null. A flag of 1 is followed by the nested object's
        // data.
        if (collectUploadParam == null) {
            out.writeInt(0)
        } else {
            out.writeInt(1)
            collectUploadParam.writeToParcel(out, flags)
        }

        if (entryPackage == null) {
            out.writeInt(0)
        } else {
            out.writeInt(1)
            entryPackage.writeToParcel(out, flags)
        }

        if (prefetch == null) {
            out.writeInt(0)
        } else {
            out.writeInt(1)
            prefetch.writeToParcel(out, flags)
        }

        if (splitIosFuncBin == null) {
            out.writeInt(0)
        } else {
            out.writeInt(1)
            splitIosFuncBin.writeToParcel(out, flags)
        }

        if (domains == null) {
            out.writeInt(0)
        } else {
            out.writeInt(1)
            domains.writeToParcel(out, flags)
        }

    }

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<TapLaunchAppBean> = Creator()
    }

    class Creator : Parcelable.Creator<TapLaunchAppBean> {
        override fun createFromParcel(parcel: Parcel): TapLaunchAppBean {
            // Each readInt consumes one presence flag. A nonzero flag means nested data follows,
            // which is read by that type's CREATOR. The arguments are positional and follow the
            // constructor order: collectUploadParam, entryPackage, prefetch, splitIosFuncBin,
            // domains.
            return TapLaunchAppBean(
                if (parcel.readInt() == 0) null else CollectUploadParam.CREATOR.createFromParcel(parcel),
                if (parcel.readInt() == 0) null else MiniAppEntryPackageBean.CREATOR.createFromParcel(parcel),
                if (parcel.readInt() == 0) null else MiniAppEntryPackageBean.CREATOR.createFromParcel(parcel),
                if (parcel.readInt() == 0) null else MiniAppEntryPackageBean.CREATOR.createFromParcel(parcel),
                if (parcel.readInt() == 0) null else MiniAppDomainsBean.CREATOR.createFromParcel(parcel),
            )
        }

        override fun newArray(size: Int): Array<TapLaunchAppBean?> {
            return arrayOfNulls(size)
        }
    }
}
