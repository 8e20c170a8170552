/*
 * Holds a user's profile as Gson maps it from the JSON keys named in each @SerializedName, and
 * carries it across Android Parcel boundaries. writeToParcel writes the nine plain fields in
 * declaration order, then the watermark's own fields. CREATOR reads them back in exactly that
 * order, so adding, removing or reordering a field means changing both methods together.
 */
package com.zaldetia.sdkbridge.login

import android.os.Parcel
import android.os.Parcelable
import kotlinx.parcelize.parcelableCreator
import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

data class LoginUserInfoBean(

    @Expose
    @SerializedName("avatarUrl")
    var avatarUrl: String? = null,

    @Expose
    @SerializedName("city")
    var city: String? = null,

    @Expose
    @SerializedName("country")
    var country: String? = null,

    @Expose
    @SerializedName("gender")
    var gender: Int = 0,

    @Expose
    @SerializedName("language")
    var language: String? = null,

    @Expose
    @SerializedName("nickName")
    var nickName: String? = null,

    @Expose
    @SerializedName("openId")
    var openId: String? = null,

    @Expose
    @SerializedName("province")
    var province: String? = null,

    @Expose
    @SerializedName("unionId")
    var unionId: String? = null,

    @Expose
    @SerializedName("watermark")
    var watermark: WaterMarkBean = WaterMarkBean()
) : Parcelable {
    /**
     * Returning 0 means the flattened form holds no file descriptors.
     */
    override fun describeContents(): Int {
        return 0
    }

    /**
     * A null string survives the round trip, because writeString and readString both carry null.
     */
    override fun writeToParcel(out: Parcel, flags: Int) {
        out.writeString(this.avatarUrl)
        out.writeString(this.city)
        out.writeString(this.country)
        // gender is a non-null Int, so it is written as a plain int and defaults to 0 when the
        // JSON lacks it.
        out.writeInt(this.gender)
        out.writeString(this.language)
        out.writeString(this.nickName)
        out.writeString(this.openId)
        out.writeString(this.province)
        out.writeString(this.unionId)
        // The watermark goes inline rather than through writeParcelable, so no class name or null
        // marker comes before it. It must therefore never be null, and WaterMarkBean's creator reads
        // it back directly.
        this.watermark.writeToParcel(out, flags)
    }

    /**
     * Naming the companion CREATOR gives the class the static CREATOR field that Android looks up
     * when it unparcels this type.
     */
    companion object CREATOR : Parcelable.Creator<LoginUserInfoBean> {
        override fun createFromParcel(parcel: Parcel): LoginUserInfoBean {
            // The arguments are positional, so each read fills the next constructor parameter,
            // from avatarUrl through watermark.
            return LoginUserInfoBean(
                parcel.readString()
                , parcel.readString()
                , parcel.readString()
                , parcel.readInt()
                , parcel.readString()
                , parcel.readString()
                , parcel.readString()
                , parcel.readString()
                , parcel.readString()
                , parcelableCreator<WaterMarkBean>().createFromParcel(parcel)
            )
        }

        override fun newArray(size: Int): Array<LoginUserInfoBean?> {
            return arrayOfNulls(size)
        }
    }

}
