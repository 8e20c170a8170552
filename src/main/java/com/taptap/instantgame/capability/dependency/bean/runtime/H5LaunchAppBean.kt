/*
 * Describes an H5 app launch: the owning collection app, an optional index URL and raw launch
 * params. launchUrl uses indexUrl when it is present and otherwise looks up a key in launchParams
 * parsed as JSON.
 */
package com.taptap.instantgame.capability.dependency.bean.runtime

import android.os.Parcel
import android.os.Parcelable
import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

data class H5LaunchAppBean(
    @Expose
    @SerializedName("collectionApp")
    val collectionApp: CollectionAppBean = CollectionAppBean(),
    @Expose
    @SerializedName("indexUrl")
    val indexUrl: String? = null,
    @Expose
    @SerializedName("launchParams")
    private val launchParams: String? = null,
) : Parcelable {

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        // The nested bean is written first and inline, with no null marker. The constructor must
        // therefore read it first through CollectionAppBean.CREATOR.
        collectionApp.writeToParcel(parcel, flags)
        parcel.writeString(indexUrl)
        parcel.writeString(launchParams)
    }

    constructor(parcel: Parcel) : this(
        CollectionAppBean.CREATOR.createFromParcel(parcel),
        parcel.readString(),
        parcel.readString()
    )

    override fun describeContents() = 0

    // Without an index URL, the "mini_game" entry of the JSON launch params is used.
    val launchUrl: String get() {
        // The local copy lets the compiler smart-cast it to non-null after the check below.
        val indexUrl = indexUrl

        if (indexUrl.isNullOrEmpty()) {
            // A parse failure becomes null. Empty launchParams also yields null, since Gson
            // returns null for empty input. Both cases end in an empty result.
            val hashMap = runCatching {
                val obj = H5LaunchAppBeanKt.h5LaunchGson.fromJson(launchParams ?: "", HashMap::class.java)

                obj as? HashMap<*, *>
            }.getOrNull()

            // For example, launchParams {"mini_game":"a.html"} with no indexUrl gives "a.html". A
            // missing key gives "".
            return hashMap?.get("mini_game") as String? ?: ""
        }

        return indexUrl
    }

    companion object CREATOR : Parcelable.Creator<H5LaunchAppBean> {
        override fun createFromParcel(parcel: Parcel) = H5LaunchAppBean(parcel)

        override fun newArray(size: Int) = arrayOfNulls<H5LaunchAppBean>(size)
    }
}
