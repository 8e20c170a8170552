package com.taptap.instantgame.capability.dependency.page

import android.os.Parcelable

import com.taptap.instantgame.capability.dependency.bean.CollectUploadParam

/**
 * Mutable running game state. As a Parcelable, every field an implementer adds must be written and
 * read back in the same order.
 */
interface IRunningGameInfo : Parcelable {

    var appId: String?

    var gameName: String?

    var gameIcon: String?

    var versionName: String?

    var versionId: Int

    var tapCodeScreenshotEnabled: Boolean

    var packageId: Int

    var tapAppId: String?

    var sessionId: String

    /**
     * Boxed Boolean, so null is possible as well as true and false; check before unboxing.
     */
    var isAutoTest: Boolean?

    var isDevelop: Boolean

    /**
     * isDebug has no setter, unlike isDevelop.
     */
    val isDebug: Boolean

    var supportOfflineMode: Boolean

    var isFullPackage: Boolean

    var collectUploadParam: CollectUploadParam?

    var gameNavData: String?

    /**
     * Boxed Boolean, so null is possible as well as true and false.
     */
    var isSceDradabex: Boolean?

    var gameFilePath: String

    var gameStartType: String

    var localResourceParam: Map<String, String>?

    var gameType: String

    /**
     * The default returns null, so callers must handle a missing collection app id.
     */
    val collectionAppId: String?
        get() = null

}
