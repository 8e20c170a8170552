/*
 * Describes one downloadable package as a URL, byte size, md5 string and expiry value, filled by
 * Gson or rebuilt from a Parcel. Its fields are mutable, and a value read back from a parcel may
 * leave url or md5 null.
 */
package com.taptap.instantgame.capability.dependency.bean.runtime

import android.os.Parcel
import android.os.Parcelable

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

data class MiniAppEntryPackageBean(

  @Expose @SerializedName("url")
  var url: String? = null,

  @Expose @SerializedName("sizeBytes")
  var sizeBytes: Long = 0L,

  @Expose @SerializedName("md5")
  var md5: String? = "",

  @Expose @SerializedName("expiredTime")
  var expiredTime: Long = 0L

) : Parcelable {

  override fun describeContents(): Int = 0

  /**
   * The order is string, long, string, long, and the Creator must read in exactly this order;
   * writeString also accepts null.
   */
  override fun writeToParcel(out: Parcel, flags: Int) {
    out.writeString(url)
    out.writeLong(sizeBytes)
    out.writeString(md5)
    out.writeLong(expiredTime)
  }

  class Creator : Parcelable.Creator<MiniAppEntryPackageBean> {
    override fun createFromParcel(parcel: Parcel): MiniAppEntryPackageBean {
      // Arguments are positional, so url, sizeBytes, md5 and expiredTime keep the write order.
      return MiniAppEntryPackageBean(
        parcel.readString(),
        parcel.readLong(),
        parcel.readString(),
        parcel.readLong()
      )
    }

    override fun newArray(size: Int): Array<MiniAppEntryPackageBean?> {
      return arrayOfNulls(size)
    }

  }

  companion object {
    @JvmField
    val CREATOR: Parcelable.Creator<MiniAppEntryPackageBean> = Creator()
  }
}
