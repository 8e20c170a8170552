/*
 * Describes a mini app package on disk: its id, version, environment, directory and an optional
 * GameInfo, and it can be written to a Parcel. build creates instances from mini app and version
 * beans after checking them, and fromTapMiniAppDbInfo copies a stored database row. The parcel
 * layout is positional and includes a flag that marks whether a gameInfo is present, so
 * writeToParcel and Creator must change together.
 */
package com.taptap.game.launcher.bean

import android.os.Parcel
import android.os.Parcelable
import com.taptap.game.launcher.database.GameInfo
import com.taptap.game.launcher.database.TapMiniAppDbInfo
import com.taptap.instantgame.capability.dependency.bean.MiniAppBean
import com.taptap.instantgame.capability.dependency.bean.MiniAppVersionBean
import com.taptap.instantgame.capability.dependency.bean.runtime.MiniAppDomainsBean
import java.io.File

data class MiniAppPackageInfo(
    val id: String,
    val versionId: Int,
    val versionName: String?,
    val env: String,
    val file: File,
    val packageId: Int,
    val gameInfo: GameInfo?
) : Parcelable {

    override fun describeContents(): Int = 0

    /**
     * The File is written with writeSerializable rather than as a path string, so the reader must
     * use readSerializable and cast the result back to File.
     */
    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeString(id)
        dest.writeInt(versionId)
        dest.writeString(versionName)
        dest.writeString(env)
        dest.writeSerializable(file)
        dest.writeInt(packageId)

        gameInfo?.let {
            dest.writeInt(1)
            it.writeToParcel(dest, flags)
        } ?: dest.writeInt(0) // 用一个int表示是否有非空的gameInfo
    }

    val filePath: String
        get() = file.absolutePath

    class Creator : Parcelable.Creator<MiniAppPackageInfo> {
        /**
         * versionName is read without !! because it is nullable. For the gameInfo flag only 0
         * means null, so any other value makes GameInfo.CREATOR read the remaining data.
         */
        override fun createFromParcel(parcel: Parcel): MiniAppPackageInfo {
            return MiniAppPackageInfo(
                parcel.readString()!!,
                parcel.readInt(),
                parcel.readString(),
                parcel.readString()!!,
                parcel.readSerializable() as File,
                parcel.readInt(),
                parcel.readInt().let { flag ->
                    if (flag == 0) null // flag == 1时，有非空的gameInfo
                    else {
                        GameInfo.CREATOR.createFromParcel(parcel)
                    }
                }
            )
        }

        override fun newArray(size: Int): Array<MiniAppPackageInfo?> = arrayOfNulls(size)
    }

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<MiniAppPackageInfo> = Creator()

        fun build(
            gameDir: String?,
            miniApp: MiniAppBean?,
            version: MiniAppVersionBean?,
            envVersion: String,
            domains: MiniAppDomainsBean?
        ): MiniAppPackageInfo? {
            // Returns null instead of throwing when required input is missing. That covers a null
            // or empty gameDir, a null miniApp, a null or empty id, a null version, or a negative
            // versionId; versionId 0 is accepted.
            if (gameDir.isNullOrEmpty() || miniApp == null) {
                return null
            }
            val id = miniApp.id?.takeIf { it.isNotEmpty() }
            val vId = version?.versionId?.takeIf { it >= 0 }
            return if (id == null || version == null || vId == null) {
                null
            } else {
                // A null version name becomes "", and packageId is copied from the version
                // unchanged.
                MiniAppPackageInfo(
                    id = id,
                    versionId = vId,
                    versionName = version.version ?: "",
                    env = envVersion,
                    file = File(gameDir),
                    packageId = version.packageId,
                    gameInfo = GameInfo(miniApp, version, domains)
                )
            }
        }

        /**
         * A null row gives null. Otherwise each field maps one-to-one, and dir is wrapped in a
         * File.
         */
        fun fromTapMiniAppDbInfo(info: TapMiniAppDbInfo?): MiniAppPackageInfo? {
            info ?: return null
            return MiniAppPackageInfo(
                info.miniAppId,
                info.versionId,
                info.versionName,
                info.env,
                File(info.dir),
                info.packageId,
                info.gameInfo
            )
        }
    }
}
