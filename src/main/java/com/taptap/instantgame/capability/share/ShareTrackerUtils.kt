/*
 * Builds analytics events for the share drawer and hands them to HostTrackerLogUtils.
 * addCommonFields writes the game, session, launch and screen fields, and the doTrackShare
 * functions put these in an extra object next to the action, booth and original link.
 * addCommonFieldsWithTriggerType adds the drawer view type for callers that build their own
 * JSONObject. The trigger and environment enums are mapped to fixed lowercase strings.
 */
package com.taptap.instantgame.capability.share

import com.taptap.instantgame.capability.dependency.bean.MiniGameTypeKt
import com.taptap.instantgame.capability.dependency.share.GameEnvType
import com.taptap.instantgame.capability.dependency.share.ShareDrawerTriggerType
import com.taptap.instantgame.capability.dependency.utils.HostTrackerLogUtils
import org.json.JSONObject

/**
 * Booth value written at the top level of both share events built below.
 */
internal const val MINI_GAME_BOOTH = "tap_mini_app"

internal const val SHARE_PLATFORM_WEIXIN = "微信"

internal const val SHARE_PLATFORM_WEIXIN_CIRCLE = "微信朋友圈"

internal const val SHARE_PLATFORM_QQ = "QQ"

internal const val SHARE_PLATFORM_QZONE = "QQ空间"

internal const val SHARE_PLATFORM_WEIBO = "微博"

internal const val SHARE_PLATFORM_COPY_LINK = "复制链接"

internal const val SHARE_PLATFORM_SYSTEM = "更多"

internal const val SHARE_PLATFORM_FRIEND = "私信好友"

internal const val SHARE_PLATFORM_LATEST_CONTACTS = "最近联系人"

internal fun JSONObject.addCommonFields(
    appId: String,
    miniGameId: String,
    sessionId: String,
    startType: String,
    envType: GameEnvType,
    landscape: Boolean,
    gameEngineType: String? = null
) {
    put("game_id", appId)
    put("mini_game_type", "taptap")
    // mapTrackValue's result is used as is, and when it returns null the engine type falls back to
    // "taptap", the same value as mini_game_type.
    put("mini_game_engine_type", MiniGameTypeKt.mapTrackValue(gameEngineType) ?: "taptap")
    put("mini_game_id", miniGameId)
    put("session_id", sessionId)
    put("start_type", startType)
    put("start_env_type", envType.getEnvType())
    // For example, landscape = true reports "horizontal_screen" and false reports
    // "vertical_screen".
    put("ui_style_type", if (landscape) "horizontal_screen" else "vertical_screen")
}

internal fun JSONObject.addCommonFieldsWithTriggerType(
    appId: String,
    miniGameId: String,
    sessionId: String,
    startType: String,
    envType: GameEnvType,
    landscape: Boolean,
    shareTriggerType: ShareDrawerTriggerType,
    gameEngineType: String?
) {
    addCommonFields(appId, miniGameId, sessionId, startType, envType, landscape, gameEngineType)
    // This when has no else branch, so any new ShareDrawerTriggerType value needs a branch here
    // and in getViewType, which produces the same strings.
    val viewType = when (shareTriggerType) {
        ShareDrawerTriggerType.USER_TRIGGER -> "user"
        ShareDrawerTriggerType.API_TRIGGER -> "game"
    }
    put("share_drawer_view_type", viewType)
}

/**
 * Converts the environment to its tracker string, DEVELOP to "develop" and RELEASE to "release";
 * because it is private, only addCommonFields in this file uses it.
 */
private fun GameEnvType.getEnvType(): String {
    return when (this) {
        GameEnvType.DEVELOP -> {
            "develop"
        }

        GameEnvType.RELEASE -> {
            "release"
        }
    }
}

/**
 * 分享抽屉相关小游戏链路上报
 * @param sharePlatform 分享平台
 * @param appId 游戏appId
 * @param miniGameId 游戏miniAppId
 * @param originalShareLink 分享前url
 * @param trackedShareLink 带有taptap页面路由的分享url
 * @param triggerType 分享抽屉触发类型
 * @param sessionId 分享抽屉sessionId
 * @param startType 启动类型
 * @param envType 运行环境
 * @param title 分享标题
 * @param description 分享描述
 * @param landscape 是否横屏
 */
internal fun doTrackShare(
    sharePlatform: String,
    appId: String,
    miniGameId: String,
    triggerType: ShareDrawerTriggerType,
    sessionId: String,
    startType: String,
    envType: GameEnvType,
    originalShareLink: String,
    trackedShareLink: String,
    title: String,
    description: String,
    landscape: Boolean,
    gameEngineType: String?
) {
    val jsonObject = JSONObject().apply {
        put("action", "share")
        put("booth", MINI_GAME_BOOTH)
        put("object_type", "pageUrl")
        // object_id carries the link before the tracking route was added, while share_url in extra
        // carries the tracked one, so both versions reach the tracker.
        put("object_id", originalShareLink)
        put(
            "extra",
            JSONObject().apply {
                // The common fields go into the nested extra object, not the top level, so the
                // session and game ids sit beside the share details.
                addCommonFields(appId, miniGameId, sessionId, startType, envType, landscape, gameEngineType)
                put("share_drawer_type", "shareLink")
                put("share_drawer_view_type", getViewType(triggerType))
                put("share_platform", sharePlatform)
                put("share_url", trackedShareLink)
                put("share_title", title)
                put("share_text", description)
            }
        )
    }

    // The whole payload, including the title, the text and both URLs, is written to the share log
    // before it is sent.
    ShareLog.INSTANCE.i("doTrackShare jsonObject=$jsonObject")
    HostTrackerLogUtils.sendLog(jsonObject)
}

/**
 * 分享抽屉相关小游戏链路上报
 * @param sharePlatform 分享平台
 * @param appId 游戏appId
 * @param miniGameId 游戏miniAppId
 * @param originalShareLink 分享前url
 * @param trackedShareLink 带有taptap页面路由的分享url
 * @param triggerType 分享抽屉触发类型
 * @param sessionId 分享抽屉sessionId
 * @param startType 启动类型
 * @param envType 运行环境
 * @param title 分享标题
 * @param description 分享描述
 * @param landscape 是否横屏
 */
internal fun doTrackShareSuccess(
    sharePlatform: String,
    appId: String,
    miniGameId: String,
    triggerType: ShareDrawerTriggerType,
    sessionId: String,
    startType: String,
    envType: GameEnvType,
    originalShareLink: String,
    trackedShareLink: String,
    title: String,
    description: String,
    landscape: Boolean,
    gameEngineType: String?
) {
    // This is built exactly like doTrackShare apart from the action "shareSuccess", so both events
    // carry the same keys for the same share.
    val jsonObject = JSONObject().apply {
        put("action", "shareSuccess")
        put("booth", MINI_GAME_BOOTH)
        put("object_type", "pageUrl")
        put("object_id", originalShareLink)
        put(
            "extra",
            JSONObject().apply {
                addCommonFields(appId, miniGameId, sessionId, startType, envType, landscape, gameEngineType)
                put("share_drawer_type", "shareLink")
                put("share_drawer_view_type", getViewType(triggerType))
                put("share_platform", sharePlatform)
                put("share_url", trackedShareLink)
                put("share_title", title)
                put("share_text", description)
            }
        )
    }

    ShareLog.INSTANCE.i("doTrackShareSuccess jsonObject=$jsonObject")
    HostTrackerLogUtils.sendLog(jsonObject)
}

/**
 * USER_TRIGGER reports "user" and API_TRIGGER reports "game". The doTrackShare functions call
 * this, while addCommonFieldsWithTriggerType repeats the same mapping inline.
 */
internal fun getViewType(triggerType: ShareDrawerTriggerType): String {
    return when (triggerType) {
        ShareDrawerTriggerType.USER_TRIGGER -> "user"
        ShareDrawerTriggerType.API_TRIGGER -> "game"
    }
}
