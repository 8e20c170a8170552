/*
 * Holds a price parsed from JSON, with Gson names mapped onto the properties (formattedAmount to
 * formatPrice, formattedOriginalAmount to originalPrice), and lets it cross Android Parcels.
 * writeToParcel and CREATOR must handle the eight values in the same order and widths, so any new
 * field goes in the same place in both.
 */
package com.taptap.instantgame.capability.openapis.internal.bean

import android.os.Parcel
import android.os.Parcelable
import com.google.gson.annotations.SerializedName

data class WxPriceBean(
    @SerializedName("fee") var fee: Int = 0,
    @SerializedName("tax") var tax: Int = 0,
    @SerializedName("amount") var amount: Long = 0,
    @SerializedName("currency") var currency: String = "",
    @SerializedName("formattedAmount") var formatPrice: String = "",
    @SerializedName("formattedOriginalAmount") var originalPrice: String = "",
    @SerializedName("discountRate") var discountRate: Int = 0,
    @SerializedName("originalAmount") var originalAmount: Long = 0
) : Parcelable {
  override fun describeContents(): Int {
    return 0
  }

  /**
   * Writing amount with writeInt instead of writeLong here would shift every later value that
   * createFromParcel reads.
   */
  override fun writeToParcel(out: Parcel, flags: Int) {
    out.writeInt(fee)
    out.writeInt(tax)
    out.writeLong(amount)
    out.writeString(currency)
    out.writeString(formatPrice)
    out.writeString(originalPrice)
    out.writeInt(discountRate)
    out.writeLong(originalAmount)
  }

  companion object CREATOR : Parcelable.Creator<WxPriceBean> {

    override fun createFromParcel(parcel: Parcel): WxPriceBean {
      // The !! calls throw if a string slot holds null. The three string properties are declared
      // non-null, so the values written are not null.
      return WxPriceBean(
          parcel.readInt(),
          parcel.readInt(),
          parcel.readLong(),
          parcel.readString()!!,
          parcel.readString()!!,
          parcel.readString()!!,
          parcel.readInt(),
          parcel.readLong()
      )
    }

    override fun newArray(size: Int): Array<WxPriceBean?> {
      return arrayOfNulls<WxPriceBean?>(size)
    }
  }
}
