/*
 * Holds a coin price with its currency, formatted and original amounts and a discount rate. Gson
 * fills it from JSON, and it passes between components as a Parcelable whose write and read sides
 * mirror each other field by field.
 */
package com.taptap.instantgame.capability.openapis.internal.bean

import android.os.Parcel
import android.os.Parcelable

import com.google.gson.annotations.SerializedName

data class WxCoinsBean(
    @SerializedName("amount")
    val amount: String = "",
    @SerializedName("currency")
    val currency: String = "",
    @SerializedName("formattedAmount")
    val formattedAmount: String = "",
    @SerializedName("originalAmount")
    val originalAmount: String = "",
    @SerializedName("formattedOriginalAmount")
    val formattedOriginalAmount: String = "",
    @SerializedName("discountRate")
    val discountRate: Int = 0
) : Parcelable {

    /**
     * Fields are written in constructor order with no null flags, because every string is a
     * non-null type that defaults to empty.
     */
    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(amount)
        parcel.writeString(currency)
        parcel.writeString(formattedAmount)
        parcel.writeString(originalAmount)
        parcel.writeString(formattedOriginalAmount)
        parcel.writeInt(discountRate)
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object CREATOR : Parcelable.Creator<WxCoinsBean> {
        override fun createFromParcel(parcel: Parcel): WxCoinsBean {
            // Reads the fields back in the order writeToParcel used. The !! assumes the strings
            // were written non-null, so a parcel from any other writer that holds null in these
            // slots throws a NullPointerException.
            return WxCoinsBean(
                parcel.readString()!!,
                parcel.readString()!!,
                parcel.readString()!!,
                parcel.readString()!!,
                parcel.readString()!!,
                parcel.readInt()
            )
        }

        override fun newArray(size: Int): Array<WxCoinsBean?> {
            return arrayOfNulls(size)
        }
    }
}
