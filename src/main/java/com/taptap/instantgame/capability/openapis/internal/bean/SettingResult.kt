/*
 * Carries two String-to-Boolean permission maps and a nested subscriptions setting through an
 * Android Parcel, and uses Gson names for the JSON fields. The layout is: the size of authSetting
 * and its key/int pairs, then the fields of subscriptionsSetting, then the size of
 * miniprogramAuthSetting and its pairs. Creator reads the fields in this same order, so adding or
 * moving a field requires the same change in both writeToParcel and createFromParcel.
 */
package com.taptap.instantgame.capability.openapis.internal.bean

import android.os.Parcel
import android.os.Parcelable

import com.google.gson.annotations.SerializedName

import java.util.LinkedHashMap

data class SettingResult(
    @SerializedName("authSetting") val authSetting: Map<String, Boolean> = mapOf(),
    @SerializedName("subscriptionsSetting") val subscriptionsSetting: SubscriptionsSetting = SubscriptionsSetting(
        false
    ),
    @SerializedName("miniprogramAuthSetting") val miniprogramAuthSetting: Map<String, Boolean> = mapOf()
) :Parcelable {

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<SettingResult> = Creator()
    }

    override fun describeContents(): Int {
        return 0
    }

    override fun writeToParcel(out: Parcel, flags: Int) {
        out.writeInt(authSetting.size)
        for ((key, value) in authSetting) {
            out.writeString(key)
            // Each Boolean is stored as an int; for example, {"a" to true} is written as int 1,
            // string "a", int 1.
            out.writeInt(if (value) 1 else 0)
        }
        subscriptionsSetting.writeToParcel(out,flags)
        out.writeInt(miniprogramAuthSetting.size)
        for ((key, value) in miniprogramAuthSetting) {
            out.writeString(key)
            out.writeInt(if (value) 1 else 0)
        }
    }

    class Creator : Parcelable.Creator<SettingResult> {
        override fun createFromParcel(parcel: Parcel): SettingResult {
            val size = parcel.readInt()
            // LinkedHashMap keeps entries in the order they appear in the parcel and is presized
            // to the count that was read.
            val authSetting = LinkedHashMap<String, Boolean>(size)
            for (i in 0 until size) {
                // `!!` throws if a null string is read here. The writer writes the map's non-null
                // keys, and any nonzero int is read back as true.
                authSetting[parcel.readString()!!] = parcel.readInt() != 0
            }

            // The nested setting sits between the two maps, so it has to be read here before the
            // second count.
            val subscriptionsSetting: SubscriptionsSetting = SubscriptionsSetting.CREATOR.createFromParcel(parcel)

            val miniprogramAuthSettingSize: Int = parcel.readInt()
            val miniprogramAuthSetting = LinkedHashMap<String, Boolean>(miniprogramAuthSettingSize)
            for (i in 0 until miniprogramAuthSettingSize) {
                miniprogramAuthSetting[parcel.readString()!!] = parcel.readInt() != 0
            }

            return SettingResult(
                authSetting = authSetting,
                subscriptionsSetting = subscriptionsSetting,
                miniprogramAuthSetting = miniprogramAuthSetting,
            )
        }

        override fun newArray(size: Int): Array<SettingResult?> {
            return arrayOfNulls(size)
        }
    }
}
