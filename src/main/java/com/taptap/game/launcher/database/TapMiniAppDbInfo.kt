/*
 * Describes one mini game record that can be passed through a Parcel: ids, environment, directory,
 * runtime requirement and optional game details. writeToParcel and createFromParcel share a fixed
 * field order. The nullable GameInfo is preceded by a 0/1 flag and written inline through its own
 * writeToParcel rather than through writeParcelable. isSameRecord compares the identifying fields,
 * and uniquePath derives the address of the game's directory.
 */
package com.taptap.game.launcher.database

import android.os.Parcel
import android.os.Parcelable
import com.taptap.instantgame.capability.dependency.bean.MiniAppBean
import com.taptap.instantgame.capability.dependency.bean.MiniAppVersionBean
import com.taptap.instantgame.capability.dependency.bean.runtime.MiniAppDomainsBean
import unnamed.MiniAppDbInfoMapper

data class TapMiniAppDbInfo @JvmOverloads constructor(
    val miniAppId: String,
    val versionId: Int,
    val env: String,
    val versionName: String,
    val dir: String,
    val tapAppId: String,
    val minRuntimeVersion: String,
    val packageId: Int,
    val gameType: String,
    val orientation: String?,
    val gameInfo: GameInfo? = null,
    val sceEngineType: String? = null,
): Parcelable {
    companion object CREATOR: Parcelable.Creator<TapMiniAppDbInfo> {
        override fun createFromParcel(source: Parcel): TapMiniAppDbInfo {
            // Fields are read in writeToParcel order. orientation and sceEngineType are read
            // without !! because they may be null, while every other string must be present.
            return TapMiniAppDbInfo(source.readString()!!, source.readInt(), source.readString()!!,
                source.readString()!!, source.readString()!!, source.readString()!!,
                source.readString()!!, source.readInt(), source.readString()!!, source.readString(),
                if (source.readInt() == 0) null else GameInfo.createFromParcel(source),
                source.readString()
            )
        }

        override fun newArray(size: Int): Array<TapMiniAppDbInfo?> {
            return arrayOfNulls(size)
        }

        /**
         * The record of a launched game from its runtime start data (the launch modes name the
         * arguments; MiniAppDbInfoMapper builds it). Null when the data lacks an id or version.
         */
        @JvmStatic
        fun create(
            miniAppKey: String?,
            miniAppId: String?,
            returnParams: MiniAppBean?,
            version: MiniAppVersionBean?,
            envVersion: String,
            gameType: String?,
            prefetchData: MiniAppDomainsBean?,
            deviceOrientation: String?,
            sceEngineType: String?,
        ): TapMiniAppDbInfo? = MiniAppDbInfoMapper.create(
            miniAppKey, miniAppId, returnParams, version, envVersion, gameType, prefetchData, deviceOrientation, sceEngineType
        )
    }

    // Instant games are addressed through a file URI of their directory
    val uniquePath: String
        get() {
            return if (gameType == "instant") {
                "file://$dir"
            } else dir
        }

    override fun toString(): String {
        return "TapMiniAppDbInfo(miniAppId=$miniAppId, versionId=$versionId, env=$env, " +
                "versionName=$versionName, dir=$dir, tapAppId=$tapAppId, " +
                "minRuntimeVersion=$minRuntimeVersion, packageId=$packageId, gameType=$gameType, " +
                "orientation=$orientation, gameInfo=$gameInfo, sceEngineType=$sceEngineType)"
    }

    /**
     * Two records match when all identifying fields agree, while versionName, dir, tapAppId,
     * minRuntimeVersion and gameInfo are ignored; a null argument gives false.
     */
    fun isSameRecord(info: TapMiniAppDbInfo?): Boolean {
        return info != null && miniAppId == info.miniAppId && versionId == info.versionId
                && env == info.env && packageId == info.packageId && gameType == info.gameType
                && orientation == info.orientation && sceEngineType == info.sceEngineType
    }

    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeString(miniAppId)
        dest.writeInt(versionId)
        dest.writeString(env)
        dest.writeString(versionName)
        dest.writeString(dir)
        dest.writeString(tapAppId)
        dest.writeString(minRuntimeVersion)
        dest.writeInt(packageId)
        dest.writeString(gameType)
        dest.writeString(orientation)
        // The flag tells createFromParcel whether to call GameInfo.createFromParcel, and
        // GameInfo's fields follow directly with no class name written first.
        if (gameInfo == null) dest.writeInt(0)
        else {
            dest.writeInt(1)
            gameInfo.writeToParcel(dest, flags)
        }
        // sceEngineType comes last, after the nested GameInfo, so a reader must consume GameInfo's
        // three beans before reading it.
        dest.writeString(sceEngineType)
    }

    override fun describeContents(): Int {
        return 0
    }
}
