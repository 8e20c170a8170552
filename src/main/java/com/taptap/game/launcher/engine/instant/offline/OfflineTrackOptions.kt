/*
 * Carries the tracking context for launching a mini game offline: booth, block, game and mini-game
 * IDs, plus optional start and session details. Gson maps it to and from JSON through the
 * SerializedName keys, and it can also be written into an Android Parcel. Only gameNavData can
 * change after construction.
 */
package com.taptap.game.launcher.engine.instant.offline

import android.os.Parcel
import android.os.Parcelable
import com.google.gson.annotations.SerializedName
import unnamed.ApiMarker
import unnamed.ParcelableCreator

@ApiMarker
data class OfflineTrackOptions(
    @SerializedName("booth") val booth: String,
    val block: String,
    @SerializedName("gameId") val gameId: String,
    @SerializedName("miniGameId") val miniGameId: String,
    @SerializedName("startEnvType") val startEnvType: String? = null,
    @SerializedName("startType") val startType: String? = null,
    @SerializedName("sessionId") val sessionId: String? = null,
    @SerializedName("game_nav_data") var gameNavData: String? = null,
) : Parcelable {

    override fun describeContents(): Int = 0

    /**
     * All eight strings are written in declaration order, including the four nullable ones. A
     * reader that skips or reorders any of them will shift every later field.
     */
    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeString(booth)
        dest.writeString(block)
        dest.writeString(gameId)
        dest.writeString(miniGameId)
        dest.writeString(startEnvType)
        dest.writeString(startType)
        dest.writeString(sessionId)
        dest.writeString(gameNavData)
    }

    companion object {
        // Shared creator instance; the index selects this type
        @JvmField
        val CREATOR: Parcelable.Creator<OfflineTrackOptions> = ParcelableCreator(22)
    }
}
