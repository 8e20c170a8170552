/*
 * Carries one privacy record from JSON and makes it Parcelable. The record holds an id, a status
 * from the STATUS_ constants, an optional name, url and popup, and four lists of undeclared or
 * unauthorized scope and API names. writeToParcel and CREATOR must read and write the fields in
 * the same order. The nested Popup is preceded by a 0/1 presence flag, so a null popup survives
 * the round trip.
 */
package com.taptap.instantgame.capability.openapis.internal.bean

import android.os.Parcel
import android.os.Parcelable
import com.google.gson.annotations.SerializedName

data class WxPrivacyBean(
    @SerializedName("id")
    val id: Int,
    @SerializedName("status")
    val status: Int = STATUS_DEFAULT,
    @SerializedName("name")
    val name: String?,
    @SerializedName("url")
    val url: String?,
    @SerializedName("popup")
    val popup: Popup?,
    @SerializedName("undeclaredScopes")
    val undeclaredScopes: List<String>?,
    @SerializedName("undeclaredAPIs")
    val undeclaredAPIs: List<String>?,
    @SerializedName("unauthorizedScopes")
    val unauthorizedScopes: List<String>?,
    @SerializedName("unauthorizedAPIs")
    val unauthorizedAPIs: List<String>?
) : Parcelable {
  companion object {
    // 未选择状态
    const val STATUS_DEFAULT = 0
    // 同意
    const val STATUS_GRANTED = 1
    // 不处理
    const val STATUS_NOT_HANDLE = 2

    @JvmField
    val CREATOR = object : Parcelable.Creator<WxPrivacyBean> {
      override fun createFromParcel(parcel: Parcel): WxPrivacyBean {
        return WxPrivacyBean(
            parcel.readInt(),
            parcel.readInt(),
            parcel.readString(),
            parcel.readString(),
        Popup.CREATOR.run {
            // Reads the flag written in writeToParcel. A 0 gives null and reads nothing more. Any
            // other value makes Popup's creator read title, then contents, from the current
            // position.
            if (parcel.readInt() == 0) null else createFromParcel(parcel)
          },
          parcel.createStringArrayList(),
          parcel.createStringArrayList(),
          parcel.createStringArrayList(),
          parcel.createStringArrayList()
        )
      }

      override fun newArray(size: Int): Array<WxPrivacyBean?> {
        return arrayOfNulls(size)
      }
    }
  }

  override fun describeContents(): Int {
    return 0
  }

  override fun writeToParcel(out: Parcel, flags: Int) {
    out.writeInt(id)
    out.writeInt(status)
    out.writeString(name)
    out.writeString(url)
    // Popup is written inline rather than through writeParcelable, so no class name is stored. The
    // reader must call Popup.CREATOR itself right after reading the flag.
    if (popup == null) {
      out.writeInt(0)
    } else {
      out.writeInt(1)
      popup.writeToParcel(out, flags)
    }
    // writeStringList stores a null list as length -1, which createStringArrayList turns back into
    // null, so an absent list stays distinct from an empty one.
    out.writeStringList(undeclaredScopes)
    out.writeStringList(undeclaredAPIs)
    out.writeStringList(unauthorizedScopes)
    out.writeStringList(unauthorizedAPIs)
  }

  data class Popup(
      @SerializedName("title")
      val title: String?,
      @SerializedName("contents")
      val contents: String?
  ) : Parcelable {
    override fun describeContents(): Int {
      return 0
    }

    override fun writeToParcel(out: Parcel, flags: Int) {
      out.writeString(title)
      out.writeString(contents)
    }

    companion object {
      @JvmField
      val CREATOR = object : Parcelable.Creator<Popup> {
        override fun createFromParcel(parcel: Parcel): Popup {
          return Popup(
              parcel.readString(),
              parcel.readString()
          )
        }

        override fun newArray(size: Int): Array<Popup?> {
          return arrayOfNulls(size)
        }
      }
    }
  }
}
