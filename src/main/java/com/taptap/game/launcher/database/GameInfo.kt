/*
 * Bundles the optional mini app, version and domain beans of a game into one Parcelable, which
 * TapMiniAppDbInfo writes and reads inline inside its own parcel.
 */
package com.taptap.game.launcher.database

import android.os.Parcel
import android.os.Parcelable
import com.taptap.instantgame.capability.dependency.bean.MiniAppBean
import com.taptap.instantgame.capability.dependency.bean.MiniAppVersionBean
import com.taptap.instantgame.capability.dependency.bean.runtime.MiniAppDomainsBean

data class GameInfo(
    val miniApp: MiniAppBean?,
    val version: MiniAppVersionBean?,
    val domains: MiniAppDomainsBean?,
): Parcelable {

    companion object CREATOR:Parcelable.Creator<GameInfo> {
        override fun createFromParcel(source: Parcel): GameInfo {
            return GameInfo(
                source.readParcelable(MiniAppBean::class.java.classLoader),
                source.readParcelable(MiniAppVersionBean::class.java.classLoader),
                source.readParcelable(MiniAppDomainsBean::class.java.classLoader),
            )
        }

        override fun newArray(size: Int): Array<GameInfo?> {
            return arrayOfNulls(size)
        }
    }

    /**
     * The write order must match the read order in createFromParcel, and writeParcelable lets a
     * null bean come back as null.
     */
    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeParcelable(miniApp, flags)
        dest.writeParcelable(version, flags)
        dest.writeParcelable(domains, flags)
    }

    override fun describeContents(): Int {
       return 0
    }
}
