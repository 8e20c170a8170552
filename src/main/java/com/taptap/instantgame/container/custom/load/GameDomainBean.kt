/*
 * Carries six lists of domain strings, keyed request, socket, upload, download, udp and tcp, that
 * are filled from JSON through Gson and sent between Android components as a Parcel. Each list
 * defaults to empty when the object is built without it.
 */
package com.taptap.instantgame.container.custom.load

import android.os.Parcel
import android.os.Parcelable

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

import unnamed.IndexedParcelableCreator
import unnamed.ApiMarker

@ApiMarker
internal data class GameDomainBean(
    @SerializedName("request") @Expose
    val request: ArrayList<String> = arrayListOf(),
    @SerializedName("socket") @Expose
    val socket: ArrayList<String> = arrayListOf(),
    @SerializedName("upload") @Expose
    val upload: ArrayList<String> = arrayListOf(),
    @SerializedName("download") @Expose
    val download: ArrayList<String> = arrayListOf(),
    @SerializedName("udp") @Expose
    val udp: ArrayList<String> = arrayListOf(),
    @SerializedName("tcp") @Expose
    val tcp: ArrayList<String> = arrayListOf(),
) : Parcelable {
    override fun describeContents(): Int {
        return 0
    }

    /**
     * Writes the lists in declaration order, one string list each; a reader must follow that same
     * order, and reordering these calls without matching it would shift every list into the wrong
     * property.
     */
    override fun writeToParcel(out: Parcel, flags: Int) {
        out.writeStringList(request)
        out.writeStringList(socket)
        out.writeStringList(upload)
        out.writeStringList(download)
        out.writeStringList(udp)
        out.writeStringList(tcp)
    }

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<GameDomainBean> = IndexedParcelableCreator(12)
    }
}
