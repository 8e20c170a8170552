/*
 * Holds an upload URL and an optional list of key/value fields, mapped to the JSON names "fields"
 * and "url" for Gson and also passed between Android components as a Parcelable. writeToParcel
 * writes a presence flag, then the list size and each Field in list order, and finally the url.
 * CREATOR reads the same values in the same order, so the two methods must always change together.
 */
package com.taptap.instantgame.capability.dependency.bean

import android.os.Parcel
import android.os.Parcelable

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

import unnamed.ApiMarker

@ApiMarker
data class CollectUploadParam(
    @SerializedName("fields")
    @Expose
    val fields: List<Field>?,
    @SerializedName("url")
    @Expose
    val url: String?) : Parcelable{

    override fun describeContents(): Int {
        return 0
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        // a leading 0/1 marks whether the field list is present
        fields?.let {
            parcel.writeInt(1)
            parcel.writeInt(it.size)
            it.forEach { data ->
                data.writeToParcel(parcel, flags)
            }}
            ?:  parcel.writeInt(0)
        parcel.writeString(url)
    }

    companion object CREATOR : Parcelable.Creator<CollectUploadParam> {
        override fun createFromParcel(parcel: Parcel): CollectUploadParam {
            return CollectUploadParam(
                if (parcel.readInt() == 0) null else MutableList(parcel.readInt()) {
                    Field.CREATOR.createFromParcel(
                        parcel
                    )
                },
                parcel.readString()
            )
        }

        override fun newArray(size: Int): Array<CollectUploadParam?> {
            return arrayOfNulls(size)
        }

    }
}
