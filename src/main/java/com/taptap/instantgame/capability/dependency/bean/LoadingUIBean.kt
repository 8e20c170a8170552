/*
 * Models the stages a loading screen can show, from the request through download, install, engine
 * loading and game loading to the first rendered frame, and carries them across a Parcel.
 * writeToParcel writes an integer tag from 0 to 6 followed by any payload. CREATOR reads the tag
 * back and rebuilds the matching subtype, so the tag numbers and payload order must match in both
 * places. Stages without data are singleton objects, so decoding one returns that same instance.
 */
package com.taptap.instantgame.capability.dependency.bean

import android.os.Bundle
import android.os.Parcel
import android.os.Parcelable

open class LoadingUIBean : Parcelable {

    object Requesting: LoadingUIBean()

    data class Requested(val arguments: Bundle?): LoadingUIBean()

    data class Downloading(val percent: Float): LoadingUIBean()

    object Installing: LoadingUIBean()

    object GameLoading: LoadingUIBean()

    object GameFirstFrameRendered : LoadingUIBean()

    data class EngineLoading(val percent: Float): LoadingUIBean()

    /**
     * Each branch writes its tag first and then its payload. For example, Downloading(0.5f)
     * becomes the int 2 followed by the float 0.5, and Installing is the int 3 alone.
     */
    override fun writeToParcel(parcel: Parcel, flags: Int) {
        when (this) {
            is Requesting -> parcel.writeInt(0)
            is Requested -> {
                parcel.writeInt(1)
                // Parcel.writeBundle accepts null and readBundle returns null for it, so a null
                // arguments value survives the round trip.
                parcel.writeBundle(this.arguments)
            }
            is Downloading -> {
                parcel.writeInt(2)
                parcel.writeFloat(this.percent)
            }
            is Installing -> {
                parcel.writeInt(3)
            }
            is GameLoading -> {
                parcel.writeInt(4)
            }
            is GameFirstFrameRendered -> {
                parcel.writeInt(5)
            }
            is EngineLoading -> {
                parcel.writeInt(6)
                parcel.writeFloat(this.percent)
            }
        }
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object {

        const val KEY_GAME_NAME = "game_name"

        const val KEY_ICON_URL = "icon_url"

        const val KEY_GAME_TYPE = "game_type"

        @JvmField
        val CREATOR: Parcelable.Creator<LoadingUIBean> = object : Parcelable.Creator<LoadingUIBean> {

            override fun createFromParcel(parcel: Parcel): LoadingUIBean {
                // The tag is read before any payload, which is the same order writeToParcel uses.
                // A tag outside 0 to 6 does not throw and decodes as Requesting.
                return when (parcel.readInt()) {
                    0 -> {
                        Requesting
                    }
                    1 -> {
                        val arguments = parcel.readBundle()
                        Requested(arguments)
                    }
                    2 -> {
                        val percent = parcel.readFloat()
                        Downloading(percent)
                    }
                    3 -> {
                        Installing
                    }
                    4 -> {
                        GameLoading
                    }
                    5 -> {
                        GameFirstFrameRendered
                    }
                    6 -> {
                        val percent = parcel.readFloat()
                        EngineLoading(percent)
                    }
                    else -> Requesting
                }
            }

            override fun newArray(size: Int): Array<LoadingUIBean?> {
                return arrayOfNulls(size)
            }
        }

    }

}
