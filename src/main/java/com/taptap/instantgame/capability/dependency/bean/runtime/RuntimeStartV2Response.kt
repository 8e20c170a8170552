/*
 * Holds a game launch response that Gson fills from its exposed fields and that is passed between
 * Android components as a Parcelable. The game type comes from whichever launch payload is
 * present, falling back to the miniAppType code in the version. The non-raw miniApp and version
 * getters replace missing values with defaults, so callers never handle null for them.
 */
package com.taptap.instantgame.capability.dependency.bean.runtime

import android.os.Parcelable
import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName
import com.taptap.instantgame.capability.dependency.bean.MiniAppBean
import com.taptap.instantgame.capability.dependency.bean.MiniAppVersionBean
import kotlinx.parcelize.Parcelize
import kotlinx.parcelize.WriteWith
import unnamed.ApiMarker

/**
 * 游戏拉起 v2，返回数据类
 */
@ApiMarker
@Parcelize
data class RuntimeStartV2Response(
    @Expose
    @SerializedName("deviceOrientation")
    val deviceOrientation: String? = "",//横竖屏描述

    @Expose
    @SerializedName("envVersion")
    val envVersion: String = "release",//版本环境，默认 release

    @Expose
    @SerializedName("forceUpgrade")
    val forceUpgrade: Boolean = false,//是否强制升级

    @Expose
    @SerializedName("h5LaunchData")
    var h5LaunchData: H5LaunchAppBean?,//H5 信息

    @Expose
    @SerializedName("sparkLaunchData")
    val sparkLaunchData: SparkLaunchAppBean?,//轻量化 信息

    @Expose
    @SerializedName("tapLaunchData")
    val tapLaunchData: TapLaunchAppBean?,//即玩小游戏

    // miniapp 与 version 使用旧的 Parcel 布局读写
    @Expose
    @SerializedName("miniapp")
    val rawMiniApp: @WriteWith<MiniAppBeanLegacyLayout> MiniAppBean? = null,

    @Expose
    @SerializedName("version")
    val rawVersion: @WriteWith<MiniAppVersionBeanLegacyLayout> MiniAppVersionBean? = null,
    @Expose
    @SerializedName("gameToolLaunchData")
    val gameToolLaunchData: GameToolLaunchAppBean? = null//游戏工具
) : Parcelable {

    companion object {
        /**
         * One fallback instance shared by every response whose rawVersion is null, so the type
         * checks below always have a miniAppType to compare.
         */
        private val EMPTY_VERSION = MiniAppVersionBean(0, 0)
    }

    /**
     * 类型判断
     */
    val gameType: String?
        get() = when {
            // Checks run top to bottom, so a response carrying both gameToolLaunchData and
            // tapLaunchData reports "game_tool". A response with no payloads and miniAppType 2
            // yields "h5".
            isGameTool -> "game_tool"
            isInstantGame -> "instant"
            isSCEGame -> "sce"
            isH5Game -> "h5"
            else -> "unknown"
        }

    /**
     * A present payload counts even when miniAppType disagrees, so more than one of these flags
     * can be true at once.
     */
    val isInstantGame: Boolean get() =
        tapLaunchData != null || version.miniAppType == 1

    val isSCEGame: Boolean get() =
        sparkLaunchData != null || version.miniAppType == 3

    val isH5Game: Boolean get() =
        h5LaunchData != null || version.miniAppType == 2

    val isGameTool: Boolean get() =
        gameToolLaunchData != null || version.miniAppType == 101

    /**
     * 带默认值的计算属性：miniApp/version/icon/displayName
     */
    val miniApp: MiniAppBean
        get() = rawMiniApp ?: MiniAppBean()

    val version: MiniAppVersionBean
        get() = rawVersion ?: EMPTY_VERSION

    /**
     * An empty string from the game tool payload counts as missing. For example, an iconUrl of ""
     * falls back to miniApp.iconUrl.
     */
    val displayIconUrl: String?
        get() = gameToolLaunchData?.iconUrl?.takeIf { it.isNotEmpty() } ?: miniApp.iconUrl

    /**
     * Same fallback rule as the icon: a null or empty game tool name gives way to miniApp.name.
     */
    val displayName: String?
        get() = gameToolLaunchData?.displayName?.takeIf { it.isNotEmpty() } ?: miniApp.name

    override fun toString(): String {
        return "RuntimeStartV2Response(deviceOrientation=$deviceOrientation, envVersion=$envVersion, forceUpgrade=$forceUpgrade, h5LaunchData=$h5LaunchData, sparkLaunchData=$sparkLaunchData, tapLaunchData=$tapLaunchData, rawMiniApp=$rawMiniApp, rawVersion=$rawVersion, gameToolLaunchData=$gameToolLaunchData)"
    }
}
