/*
 * Holds six lists of domain strings, one per category, which Gson fills from the serialized names
 * and which Android can pass between components as a Parcelable. writeToParcel writes the lists in
 * a fixed order, and the nested Creator reads them back in that same order. Any field added or
 * reordered must change in both places.
 */
package com.taptap.instantgame.capability.dependency.bean.runtime

import android.os.Parcel
import android.os.Parcelable

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

data class MiniAppDomainsBean(

  @Expose @SerializedName("request")
  val request: List<String> = emptyList(),

  @Expose @SerializedName("socket")
  val socket: List<String> = emptyList(),

  @Expose @SerializedName("upload")
  val upload: List<String> = emptyList(),

  @Expose @SerializedName("download")
  val download: List<String> = emptyList(),

  @Expose @SerializedName("udp")
  val udp: List<String> = emptyList(),

  @Expose @SerializedName("tcp")
  val tcp: List<String> = emptyList(),

  ) : Parcelable {
  override fun describeContents(): Int = 0

  /**
   * The six writes follow constructor order, so createFromParcel can rebuild the object
   * positionally.
   */
  override fun writeToParcel(out: Parcel, flags: Int) {
    out.writeStringList(request)
    out.writeStringList(socket)
    out.writeStringList(upload)
    out.writeStringList(download)
    out.writeStringList(udp)
    out.writeStringList(tcp)
  }

  class Creator : Parcelable.Creator<MiniAppDomainsBean> {
    override fun createFromParcel(parcel: Parcel): MiniAppDomainsBean {
      // orEmpty maps any null list read from the parcel to an empty list, keeping the non-null
      // defaults.
      return MiniAppDomainsBean(
        parcel.createStringArrayList().orEmpty(),
        parcel.createStringArrayList().orEmpty(),
        parcel.createStringArrayList().orEmpty(),
        parcel.createStringArrayList().orEmpty(),
        parcel.createStringArrayList().orEmpty(),
        parcel.createStringArrayList().orEmpty(),
      )
    }

    override fun newArray(size: Int): Array<MiniAppDomainsBean?> {
      return arrayOfNulls(size)
    }

  }

  companion object {
    @JvmField
    val CREATOR: Parcelable.Creator<MiniAppDomainsBean> = Creator()
  }
}
