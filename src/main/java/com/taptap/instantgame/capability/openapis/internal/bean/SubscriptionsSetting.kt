/*
 * Holds a single mutable switch that has a Gson JSON name and is parceled as one int.
 * SettingResult writes and reads it in the middle of its own parcel layout.
 */
package com.taptap.instantgame.capability.openapis.internal.bean

import android.os.Parcel
import android.os.Parcelable

import com.google.gson.annotations.SerializedName

/**
 * Because mainSwitch is a var, the equals and hashCode generated for this data class depend on its
 * current value.
 */
data class SubscriptionsSetting(
    @SerializedName("mainSwitch") var mainSwitch: Boolean = false
) : Parcelable {

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<SubscriptionsSetting> = Creator()
    }

    override fun describeContents(): Int {
        return 0
    }

    override fun writeToParcel(out: Parcel, flags: Int) {
        // true is written as 1 and false as 0, and the Creator below reads any nonzero value back
        // as true.
        out.writeInt(if (mainSwitch) 1 else 0)
    }

    class Creator : Parcelable.Creator<SubscriptionsSetting> {
        override fun createFromParcel(parcel: Parcel): SubscriptionsSetting {
            val mainSwitch = parcel.readInt() != 0
            return SubscriptionsSetting(
                mainSwitch = mainSwitch,
            )
        }

        override fun newArray(size: Int): Array<SubscriptionsSetting?> {
            return arrayOfNulls(size)
        }
    }

}
