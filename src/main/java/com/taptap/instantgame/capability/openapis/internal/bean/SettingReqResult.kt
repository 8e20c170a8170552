/*
 * Carries a list of scopes and an optional privacy object through an Android Parcel, and uses Gson
 * names for the JSON fields. writeToParcel writes the scope count, then each scope, then a 0/1
 * presence flag, then the privacy object if there is one. Creator reads the parcel back in exactly
 * that order, so any change to one side must be matched on the other.
 */
package com.taptap.instantgame.capability.openapis.internal.bean

import android.os.Parcel
import android.os.Parcelable

import com.google.gson.annotations.SerializedName

data class SettingReqResult(
    @SerializedName("scopes") val scopes: List<WxScope> = listOf(),
    @SerializedName("privacy") val privacy: WxPrivacyBean?
) : Parcelable {

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<SettingReqResult> = Creator()
    }

    override fun describeContents(): Int {
        return 0
    }


    override fun writeToParcel(out: Parcel, flags: Int) {
        out.writeInt(scopes.size)
        scopes.forEach { it.writeToParcel(out, flags) }
        // A non-null privacy object writes 1 and then its own fields, while null writes only 0;
        // for example, two scopes and no privacy give int 2, two scopes, then int 0.
        privacy?.apply {
            out.writeInt(1)
            writeToParcel(out, flags)
        } ?: kotlin.run { out.writeInt(0) }
    }

    class Creator : Parcelable.Creator<SettingReqResult> {
        override fun createFromParcel(parcel: Parcel): SettingReqResult {
            val scopeCount = parcel.readInt()
            val scopes = ArrayList<WxScope>(scopeCount).apply {
                (0 until scopeCount).forEach {
                    val tmpScope = WxScope.CREATOR.createFromParcel(parcel)
                    add(tmpScope)
                }
            }
            // Any nonzero flag means privacy fields follow; on 0 nothing more is read.
            val privacy = parcel.readInt()
            val wxPrivacyBean =
                if (privacy == 0) null else WxPrivacyBean.CREATOR.createFromParcel(parcel)

            return SettingReqResult(
                scopes = scopes,
                privacy = wxPrivacyBean,
            )
        }

        override fun newArray(size: Int): Array<SettingReqResult?> {
            return arrayOfNulls(size)
        }

    }

}
