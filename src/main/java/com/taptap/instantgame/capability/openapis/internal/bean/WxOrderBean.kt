/*
 * Holds one order: price, coins, ids, token, status, buyer open id, trade number, attach data, the
 * ordered goods and the transaction id. It is passed between Android components as a Parcelable
 * and mapped to JSON by Gson. Parcel serialization is positional, so writeToParcel and
 * createFromParcel must list fields in matching order. The nested price, coins and goods beans are
 * inlined at their slots through their own writers and CREATORs.
 */
package com.taptap.instantgame.capability.openapis.internal.bean

import android.os.Parcel
import android.os.Parcelable

import com.google.gson.annotations.SerializedName

data class WxOrderBean(
    @SerializedName("orderPrice") var price: com.taptap.instantgame.capability.openapis.internal.bean.WxPriceBean,
    @SerializedName("orderCoins") var coins: com.taptap.instantgame.capability.openapis.internal.bean.WxCoinsBean,
    @SerializedName("orderId") var id: String,
    @SerializedName("orderToken") var orderToken: String? = null,
    @SerializedName("orderStatus") var state: Int = -1,
    @SerializedName("openId") var userOpenID: String,
    @SerializedName("outTradeNo") var outTradeNo: String,
    @SerializedName("attach") var attach: String,
    @SerializedName("goodsInfo") var goodsInfo: com.taptap.instantgame.capability.openapis.internal.bean.WxGoodsInfo,
    @SerializedName("transactionId") var transactionId: String,
    @SerializedName("offerId") var offerId: String? = null,
    @SerializedName("envKey") var envKey: String? = null
) : Parcelable {

    /**
     * Writes the nested price and coins first, then id onward. goodsInfo sits between attach and
     * transactionId, so createFromParcel must read it at that same point.
     */
    override fun writeToParcel(parcel: Parcel, flags: Int) {
        price.writeToParcel(parcel, flags)
        coins.writeToParcel(parcel, flags)
        parcel.writeString(id)
        parcel.writeString(orderToken)
        parcel.writeInt(state)
        parcel.writeString(userOpenID)
        parcel.writeString(outTradeNo)
        parcel.writeString(attach)
        goodsInfo.writeToParcel(parcel, flags)
        parcel.writeString(transactionId)
        parcel.writeString(offerId)
        parcel.writeString(envKey)
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object CREATOR : Parcelable.Creator<WxOrderBean> {
        override fun createFromParcel(parcel: Parcel): WxOrderBean {
            // The !! reads match properties declared non-null, which writeToParcel always writes
            // as strings. The three nullable ones, orderToken, offerId and envKey, are read
            // without it.
            return WxOrderBean(
                WxPriceBean.CREATOR.createFromParcel(parcel),
                WxCoinsBean.CREATOR.createFromParcel(parcel),
                parcel.readString()!!,
                parcel.readString(),
                parcel.readInt(),
                parcel.readString()!!,
                parcel.readString()!!,
                parcel.readString()!!,
                WxGoodsInfo.CREATOR.createFromParcel(parcel),
                parcel.readString()!!,
                parcel.readString(),
                parcel.readString()
            )
        }

        override fun newArray(size: Int): Array<WxOrderBean?> {
            return arrayOfNulls(size)
        }
    }
}
