/*
 * A key/value pair of nullable strings, mapped to JSON "key" and "value" and parcelled as two
 * strings. CollectUploadParam writes each list element through writeToParcel and reads it back
 * through CREATOR, so the key-then-value order must match here and there.
 */
package com.taptap.instantgame.capability.dependency.bean

import android.os.Parcel
import android.os.Parcelable

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

import unnamed.ApiMarker

@ApiMarker
data class Field(@SerializedName("key") @Expose val key: String?,
                 @SerializedName("value") @Expose val value: String?) : Parcelable {

    override fun describeContents(): Int {
        return 0;
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(key)
        parcel.writeString(value)
    }

    companion object CREATOR : Parcelable.Creator<Field> {
        override fun createFromParcel(parcel: Parcel): Field {
            // Reads the key first and then the value; either one can come back null.
            return Field(
                parcel.readString(),
                parcel.readString())
        }

        override fun newArray(size: Int): Array<Field?> {
            return arrayOfNulls(size)
        }

    }
}
