/*
 * Holds a product's name, summary, id, price, coins, icon URL and quantity. Gson maps it from JSON
 * keys that start with "product", and it is passed between Android components as a Parcelable.
 * writeToParcel and createFromParcel must visit the fields in the same order. The nested price and
 * coins beans write and read their own fields inline at their positions.
 */
package com.taptap.instantgame.capability.openapis.internal.bean

import android.os.Parcel
import android.os.Parcelable

import com.google.gson.annotations.SerializedName

data class WxGoodsInfo(
    @SerializedName("productName") var name: String? = null,
    @SerializedName("productSummary") var summary: String? = null,
    @SerializedName("productId") var productId: String? = null,
    @SerializedName("productPrice") var price: WxPriceBean = WxPriceBean(),
    @SerializedName("productCoins") var coins: WxCoinsBean = WxCoinsBean(),
    @SerializedName("productIconUrl") var icon: String? = null,
    @SerializedName("quantity") var quantity: Int = 1
) : Parcelable {

    /**
     * This order is the parcel format, so reordering it without changing createFromParcel shifts
     * every later read onto the wrong field.
     */
    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(name)
        parcel.writeString(summary)
        parcel.writeString(productId)
        price.writeToParcel(parcel, flags)
        coins.writeToParcel(parcel, flags)
        parcel.writeString(icon)
        parcel.writeInt(quantity)
    }

    /**
     * Zero means the parcel carries no file descriptors.
     */
    override fun describeContents(): Int {
        return 0
    }

    companion object CREATOR : Parcelable.Creator<WxGoodsInfo> {
        override fun createFromParcel(parcel: Parcel): WxGoodsInfo {
            return WxGoodsInfo(
                parcel.readString(),
                parcel.readString(),
                parcel.readString(),
                WxPriceBean.CREATOR.createFromParcel(parcel),
                WxCoinsBean.CREATOR.createFromParcel(parcel),
                parcel.readString(),
                parcel.readInt()
            )
        }

        override fun newArray(size: Int): Array<WxGoodsInfo?> {
            return arrayOfNulls(size)
        }
    }
}
