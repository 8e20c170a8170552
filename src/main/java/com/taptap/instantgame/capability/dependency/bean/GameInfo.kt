/*
 * Holds the launch details of one game and carries them across process boundaries as an Android
 * Parcelable. writeToParcel flattens every constructor property into a fixed sequence, and the
 * private Parcel constructor reads that sequence back in the same order. Any change to one side
 * must be mirrored in the other, or every later field is read from the wrong position. Optional
 * Booleans, the nested upload parameter and the resource map are each written as a presence int
 * first, with their content following only when present.
 */
package com.taptap.instantgame.capability.dependency.bean

import android.os.Parcel
import android.os.Parcelable
import com.taptap.instantgame.capability.dependency.page.IRunningGameInfo
import com.taptap.instantgame.capability.dependency.page.IWorkshopGameInfo
import unnamed.ApiMarker

@ApiMarker
data class GameInfo(
    override var tapAppId: String?, // 游戏tap id
    override var appId: String? = null,
    override var gameType: String, // 游戏类型
    override var isSceDradabex: Boolean? = null,
    override var gameIcon: String? = null,
    override var gameName: String? = null,
    override var sessionId: String = "",
    override var gameStartType: String = "unknown",
    override var versionName: String? = null,
    override var versionId: Int,
    override var packageId: Int,
    override var isDevelop: Boolean = false,
    override var isAutoTest: Boolean? = null,
    override var isDebug: Boolean = false,
    override var gameFilePath: String,
    override var collectUploadParam: CollectUploadParam? = null,
    override var localResourceParam: Map<String, String>? = null,
    override var supportOfflineMode: Boolean = false,
    override var isFullPackage: Boolean,
    override var tapCodeScreenshotEnabled: Boolean = false,
    override var gameNavData: String? = null,
    override var collectionAppId: String? = null
) : Parcelable, IRunningGameInfo, IWorkshopGameInfo {

    /**
     * Declared in the body, so this and isLevel are not written to the parcel, and a copy built
     * from a parcel starts them at null and false. Data-class equals, hashCode and copy also leave
     * them out.
     */
    override var collectionAppName:String? = null
    override var isLevel: Boolean = false
    
    /**
     * Reads arguments in constructor order, which is also the write order. The readString()!!
     * calls throw if a null string was read for gameType, sessionId, gameStartType or
     * gameFilePath.
     */
    private constructor(parcel: Parcel) : this(
        parcel.readString(),
        parcel.readString(),
        parcel.readString()!!,
        if (parcel.readInt() == 0) null else parcel.readInt() != 0,
        parcel.readString(),
        parcel.readString(),
        parcel.readString()!!,
        parcel.readString()!!,
        parcel.readString(),
        parcel.readInt(),
        parcel.readInt(),
        parcel.readInt() != 0,
        if (parcel.readInt() == 0) null else parcel.readInt() != 0,
        parcel.readInt() != 0,
        parcel.readString()!!,
        parcel.readInt().let {
            // A leading 0 means no nested object follows, so nothing more is read for this field.
            if (it == 0) {
                null
            } else {
                // The nested creator must read exactly the values that
                // CollectUploadParam.writeToParcel wrote, so that reading resumes at the map flag.
                CollectUploadParam.CREATOR.createFromParcel(parcel)
            }
        },
        parcel.readInt().let {
            if (it == 0) {
                null
            } else {
                // The map size is used both as the initial capacity and as the number of key/value
                // pairs to read. For example, {"a":"x"} arrives as 1, 1, "a", "x".
                val localResourceParamSize = parcel.readInt()
                // A LinkedHashMap keeps the pairs in the order they were written.
                val localResourceParam = LinkedHashMap<String, String>(localResourceParamSize)
                repeat(localResourceParamSize) {
                    localResourceParam[parcel.readString()!!] = parcel.readString()!!
                }
                localResourceParam
            }
        },
        parcel.readInt() != 0,
        parcel.readInt() != 0,
        parcel.readInt().let { if (it == 0) false else true },
        parcel.readString(),
        parcel.readString()
    )

    /**
     * Values are written in constructor order so that they line up with the reads above.
     */
    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(tapAppId)
        parcel.writeString(appId)
        parcel.writeString(gameType)
        // Nullable Booleans take one or two ints: null writes 0, true writes 1,1 and false writes
        // 1,0.
        if (isSceDradabex == null) {
            parcel.writeInt(0)
        } else {
            parcel.writeInt(1)
            parcel.writeInt(if (isSceDradabex == true) 1 else 0)
        }
        parcel.writeString(gameIcon)
        parcel.writeString(gameName)
        parcel.writeString(sessionId)
        parcel.writeString(gameStartType)
        parcel.writeString(versionName)
        parcel.writeInt(versionId)
        parcel.writeInt(packageId)
        parcel.writeInt(if (isDevelop) 1 else 0)
        if (isAutoTest == null) {
            parcel.writeInt(0)
        } else {
            parcel.writeInt(1)
            parcel.writeInt(if (isAutoTest == true) 1 else 0)
        }
        parcel.writeInt(if (isDebug) 1 else 0)
        parcel.writeString(gameFilePath)
        if (this.collectUploadParam == null) {
            parcel.writeInt(0)
        } else {
            parcel.writeInt(1)
            // The safe call can be skipped only if another thread sets the property to null after
            // the check, and then the reader would read the next fields as this object.
            collectUploadParam?.writeToParcel(parcel, flags)
        }
        if (this.localResourceParam == null) {
            parcel.writeInt(0) // false
        } else {
            parcel.writeInt(1)
            // 将map大小写入Parcel
            parcel.writeInt(localResourceParam!!.size)
            // 遍历map并写入每个键值对
            for ((key, value) in localResourceParam!!) {
                parcel.writeString(key)
                parcel.writeString(value)
            }
        }
        parcel.writeInt(if (supportOfflineMode) 1 else 0)
        parcel.writeInt(if (isFullPackage) 1 else 0)
        parcel.writeInt(if (tapCodeScreenshotEnabled) 1 else 0)
        parcel.writeString(gameNavData)
        parcel.writeString(collectionAppId)
    }

    /**
     * No file descriptors are written, so no special content flags are reported.
     */
    override fun describeContents() = 0

    /**
     * Android requires this creator field to rebuild instances, and newArray only allocates an
     * array of null slots.
     */
    companion object CREATOR : Parcelable.Creator<GameInfo> {
        override fun createFromParcel(parcel: Parcel): GameInfo {
            return GameInfo(parcel)
        }

        override fun newArray(size: Int): Array<GameInfo?> {
            return arrayOfNulls(size)
        }
    }
}
