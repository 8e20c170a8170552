/*
 * Holds the outcome of one game load as a mutable data class exposed through several load-result
 * interfaces. Fields set directly take priority, and most getters fall back to keys in the extras
 * Bundle, returning null, false, 0 or a fixed default when extras or the key is missing. Updates
 * write back into that same Bundle, so they have no effect when extras is null. The object crosses
 * process boundaries as a Parcelable, and writeToParcel and CREATOR must keep the same field
 * order. A collect-upload parameter is parsed lazily from JSON with a shared Gson instance and
 * then cached.
 */
package com.taptap.game.launcher.runtime

import android.annotation.SuppressLint
import android.os.Bundle
import android.os.Parcel
import android.os.Parcelable
import com.google.gson.Gson
import com.taptap.instantgame.capability.dependency.bean.CollectUploadParam
import com.taptap.instantgame.capability.dependency.page.IGameLoadResult
import com.taptap.instantgame.capability.dependency.page.IH5GameLoadResult
import com.taptap.instantgame.capability.dependency.page.IInstantGameLoadResult
import com.taptap.instantgame.capability.dependency.page.ISCEGameLoadResult
import com.taptap.instantgame.capability.dependency.page.ISourceCollectionDetails
import java.util.HashMap
import androidx.annotation.Keep
import unnamed.AppLog

@SuppressLint("ParcelCreator")
@Keep
data class LoadResult(
    var success: Boolean = true,
    var errorCode: Int = 0,
    var gamePath: String? = null,
    var gameName: String? = null,
    var gameIcon: String? = null,
    var gameType: String = "unknown",
    var extras: Bundle? = null
) : Parcelable,
    IGameLoadResult,
    IInstantGameLoadResult,
    ISCEGameLoadResult,
    IH5GameLoadResult,
    ISourceCollectionDetails {

    override fun isLoadSuccess(): Boolean =
        success

    /**
     * Derived from the isDevelop extra through env, not stored separately.
     */
    override fun getEnvType(): String =
        env

    /**
     * gamePath wins. If it is null, the "gameFilePath" extra is used, and if extras is null too
     * the result is null.
     */
    override fun getLoadedGameFilePath(): String? =
        gamePath ?: extras?.getString("gameFilePath")

    override fun getLoadedGameIcon(): String? =
        gameIcon ?: extras?.getString("gameIcon")

    override fun getLoadedGameName(): String? =
        gameName ?: extras?.getString("gameName")

    val miniAppId: String?
        get() = extras?.getString("miniAppId")
    /**
     * "develop" only when the extras flag isDevelop is true; with a null extras this is "release".
     */
    val env: String
        get() = if (isDevelopMode()) "develop" else "release"
    override fun getExtraInfo(): Bundle? =
        extras
    override fun isDevelopMode(): Boolean =
        extras?.getBoolean("isDevelop") ?: false
    /**
     * getLaunchParams and getWebUrl both return gamePath, so one field serves the SCE and H5
     * views.
     */
    override fun getLaunchParams(): String? =
        gamePath
    override fun isFullPackage(): Boolean =
        extras?.getBoolean("isFullPackage") ?: false
    override fun getPackageId(): Int =
        extras?.getInt("packageId") ?: 0
    override fun getVersionId(): Int =
        extras?.getInt("versionId") ?: 0
    override fun getVersionName(): String? =
        extras?.getString("versionName")
    /**
     * Falls back to "portrait" when extras is null or has no orientation key.
     */
    override fun getDeviceOrientation(): String? =
        extras?.getString("device_orientation") ?: "portrait"
    override fun getCollectionAppId(): String? =
        extras?.getString("collection_app_id")
    override val collectionAppName: String?
        get() = extras?.getString("collection_app_name")

    override fun getWebUrl(): String? =
        gamePath

    override fun getTapTapGameId(): String? =
        extras?.getString("tapAppId")


    override fun updateResourceMap(
        appId: String?,
        version: Int?,
        envType: String?,
        packageId: Int?,
        isDevelop: Boolean?,
        map: HashMap<String, String>?
    ) {
        // Stores the map only when every identity field matches. For example, extras with
        // versionId 5, packageId 2 and isDevelop true accepts only version 5, envType "develop"
        // and packageId 2. A null appId matches when extras has no miniAppId.
        if (appId == miniAppId && version != null && version == getVersionId() &&
            envType == env && packageId != null && packageId == getPackageId()
        ) {
            extras?.putSerializable("resourceMap", map)
            AppLog.i(TAG, "updateResourceMap:${getResourceMap()}")
        }
    }

    override fun updateResult(loadResult: IGameLoadResult) {
        // Writes only while offline support is already set here. The incoming result can therefore
        // clear the flag, but cannot turn it on from false.
        if (isSupportOffline()) {
            extras?.putBoolean(
                "offlineSupported",
                (loadResult as? IInstantGameLoadResult)?.isSupportOffline ?: false
            )
            AppLog.i(TAG, "update offlineSupported")
        }
    }


    /**
     * Null means either not yet parsed or a parse that failed, so a failed parse is attempted
     * again on the next call.
     */
    private var collectUploadParam: CollectUploadParam? = null
    private fun getCollectUploadParam(): CollectUploadParam? {
        // A missing or empty string gives null. Malformed JSON is caught by runCatching and also
        // gives null.
        return collectUploadParam ?: let {
            collectUploadParam =
                extras?.getString("collectUploadParam", "")
                    ?.takeIf { it.isNotEmpty() }?.let {
                        kotlin.runCatching { gson.fromJson(it, CollectUploadParam::class.java) }
                            .getOrNull()
                    }
            collectUploadParam
        }
    }

    override fun getCollectFuncUploadParam(): String? {
        // Re-serializes the parsed object, so the output is Gson's form of it rather than the raw
        // stored string.
        return getCollectUploadParam()?.let { gson.toJson(it) }
    }

    override fun getResourceMap(): HashMap<String, String>? {
        return try {
            val serializable = extras?.getSerializable("resourceMap")
            // Only the container type is checked; the key and value types are cast without
            // checking. Any exception while reading yields null.
            if (serializable is HashMap<*, *>) {
                serializable as HashMap<String, String>
            } else null
        } catch (e: Exception) {
            null
        }
    }

    override fun isSupportOffline(): Boolean
        {
            return extras?.getBoolean("offlineSupported") ?: false
        }

    override fun describeContents(): Int {
        return 0
    }

    /**
     * Write order is success as 1 or 0, errorCode, gamePath, gameName, gameIcon, gameType, then
     * extras. createFromParcel reads in exactly this order.
     */
    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeInt(if (success) 1 else 0)
        dest.writeInt(errorCode)
        dest.writeString(gamePath)
        dest.writeString(gameName)
        dest.writeString(gameIcon)
        dest.writeString(gameType)

        dest.writeBundle(extras)
    }

    companion object {
        /**
         * One shared Gson instance, used both to parse and to re-serialize the collect-upload
         * parameter.
         */
        private val gson = Gson()

        const val TAG = "LoadResult"

        @JvmField
        val CREATOR: Parcelable.Creator<LoadResult> = object : Parcelable.Creator<LoadResult> {
            override fun createFromParcel(parcel: Parcel): LoadResult {
                // A null gameType string read back becomes "unknown", matching the constructor
                // default.
                return LoadResult(
                    parcel.readInt() != 0,
                    parcel.readInt(),
                    parcel.readString(),
                    parcel.readString(),
                    parcel.readString(),
                    parcel.readString() ?: "unknown",
                    parcel.readBundle()
                )
            }

            override fun newArray(size: Int): Array<LoadResult?> = arrayOfNulls(size)
        }
    }
}
