/*
 * Builds analytics events for the review feature as JSON and passes each one to
 * HostTrackerLogUtils.sendLog. Each public track method runs inside runAsync. It fills a top-level
 * object with action, booth and object_type, then takes an extra object from getCommonExtraInfo.
 * The small add helpers enrich that extra object before it is stored under the key extra. The
 * game-info supplier is called again for every event, and no state is kept between calls, so the
 * track methods can be called in any order.
 */
package com.taptap.instantgame.capability.review.tracker

import com.taptap.instantgame.capability.dependency.page.IRunningGameInfo
import com.taptap.instantgame.capability.dependency.utils.HostTrackerLogUtils
import com.taptap.instantgame.net.extentions.runAsync
import org.json.JSONObject

/**
 * 评价功能埋点类
 *
 * 负责处理所有与评价相关的埋点事件
 *
 * @param getGameInfo 获取当前游戏信息的函数
 */
internal class ReviewTracker(
    private val getGameInfo: () -> IRunningGameInfo
) {

    companion object {
        private const val MINI_GAME_BOOTH = "tap_mini_app"
    }

    /**
     * 从游戏信息中提取通用字段
     *
     * @return 包含会话ID、启动环境、游戏ID等通用字段的 JSONObject
     */
    private fun getCommonExtraInfo(): JSONObject {
        // The supplier is called each time with no caching. The fields therefore describe whatever
        // game is running when the event block executes, not when the tracker was built.
        val gameInfo = getGameInfo()

        return JSONObject().apply {
            put("session_id", gameInfo.sessionId)
            // isDevelop true gives "develop"; any other value gives "release".
            put("start_env_type", if (gameInfo.isDevelop) "develop" else "release")
            put("start_type", gameInfo.gameStartType)
            // mini_game_type is always the constant "taptap" and does not depend on the game info.
            put("mini_game_type", "taptap")
            put("mini_game_id", gameInfo.appId)
            put("game_id", gameInfo.tapAppId)
        }
    }

    /**
     * 添加响应信息字段
     *
     * @param bundle 要添加字段的 JSONObject
     * @param responseCode 响应码，可选
     * @param responseMsg 响应消息，可选
     */
    private fun addResponseInfo(
        bundle: JSONObject,
        responseCode: String?,
        responseMsg: String?
    ) {
        // Null arguments are skipped instead of written, so the key is absent from extra. For
        // example, trackDialogShow() with its defaults adds neither response_code nor
        // response_msg.
        responseCode?.let { bundle.put("response_code", it) }
        responseMsg?.let { bundle.put("response_msg", it) }
    }

    /**
     * 添加来源字段（强弱引导）
     *
     * @param bundle 要添加字段的 JSONObject
     * @param fromSDKGuide 是否来自SDK引导
     */
    private fun addSourceFrom(bundle: JSONObject, fromSDKGuide: Boolean) {
        // fromSDKGuide true maps to strong_guide and false maps to weak_guide; every caller's
        // extra gets exactly one source_from key.
        val sourceFrom = if (fromSDKGuide) "strong_guide" else "weak_guide"
        bundle.put("source_from", sourceFrom)
    }

    /**
     * 添加触发条件字段（弱引导）
     *
     * @param bundle 要添加字段的 JSONObject
     * @param triggerReason 触发原因：playtime（首次游玩），其余视为多次游玩
     */
    private fun addTriggerCondition(bundle: JSONObject, triggerReason: String?) {
        // Only the exact string "playtime" yields first_play. "session", null and any other value
        // all yield several_play.
        val triggerCondition = if (triggerReason == "playtime") "first_play" else {
            if (triggerReason == "session"){
                "several_play"
            } else {
                "several_play"
            }
        }
        bundle.put("trigger_condition", triggerCondition)
    }

    /**
     * 上报：查看强引导对话框
     *
     * @param responseCode 响应码，可选
     * @param responseMsg 补充信息，可选
     */
    fun trackDialogShow(responseCode: String? = null, responseMsg: String? = null) {
        // Both building and sending the event happen inside runAsync, so getGameInfo is read when
        // this block runs rather than when trackDialogShow is called.
        runAsync {
            JSONObject().apply {
                put("action", "view")
                put("booth", "tap_mini_app")
                put("object_type", "mini_game_review_strong_guide")
            }.apply {
                // extra is built as its own object and attached last, after the helper has added
                // the optional response fields.
                val extra = getCommonExtraInfo()
                addResponseInfo(extra, responseCode, responseMsg)
                put("extra", extra)
            }.let { HostTrackerLogUtils.sendLog(it) }
        }
    }

    /**
     * 上报：查看编辑抽屉
     *
     * @param fromSDKGuide 是否来自SDK引导
     */
    fun trackDrawerShow(fromSDKGuide: Boolean) {
        runAsync {
            JSONObject().apply {
                put("action", "view")
                put("booth", "tap_mini_app")
                put("object_type", "mini_game_review_editor")
            }.apply {
                val extra = getCommonExtraInfo()
                addSourceFrom(extra, fromSDKGuide)
                put("extra", extra)
            }.let { HostTrackerLogUtils.sendLog(it) }
        }
    }

    /**
     * 上报：强引导点击评分
     *
     * @param responseCode 响应码，可选
     * @param responseMsg 补充信息，可选
     */
    fun trackRatingClick(responseCode: String? = null, responseMsg: String? = null) {
        // Same payload shape as trackDialogShow; only the action differs, click instead of view.
        runAsync {
            JSONObject().apply {
                put("action", "click")
                put("booth", "tap_mini_app")
                put("object_type", "mini_game_review_strong_guide")
            }.apply {
                val extra = getCommonExtraInfo()
                addResponseInfo(extra, responseCode, responseMsg)
                put("extra", extra)
            }.let { HostTrackerLogUtils.sendLog(it) }
        }
    }

    /**
     * 上报：评论提交
     *
     * @param hasContent 是否有输入评论文字
     * @param showPlaytime 是否展示游戏时长
     * @param showDevice 是否同步展示手机型号
     * @param fromSDKGuide 是否来自SDK引导
     * @param reviewId 评论 ID
     */
    fun trackReviewSubmit(
        hasContent: Boolean,
        showPlaytime: Boolean,
        showDevice: Boolean,
        fromSDKGuide: Boolean,
        reviewId: String
    ) {
        runAsync {
            // gameInfo is fetched here for class_id, and getCommonExtraInfo calls the supplier
            // again. One event therefore reads game info twice, and both reads feed tapAppId-based
            // fields.
            val gameInfo = getGameInfo()

            JSONObject().apply {
                put("action", "publish_new")
                put("booth", "tap_mini_app")
                put("object_type", "review")
                put("class_type", "app")
                put("class_id", gameInfo.tapAppId)
                // reviewId is sent as given; the method does not check whether it is empty.
                put("object_id", reviewId)
            }.apply {
                val extra = getCommonExtraInfo()
                addSourceFrom(extra, fromSDKGuide)
                // These three booleans are written into extra, not the top-level object, beside
                // source_from.
                extra.put("has_content", hasContent)
                extra.put("show_playtime", showPlaytime)
                extra.put("show_device", showDevice)
                put("extra", extra)
            }.let {
                HostTrackerLogUtils.sendLog(it)
            }
        }
    }

    /**
     * 上报：弱引导点击
     *
     * @param triggerReason 触发原因：playtime（首次游玩），其余视为多次游玩
     */
    fun trackWeakGuideClick(triggerReason: String?) {
        // Shares object_type with trackWeakGuideShow; the two events differ only in action, click
        // versus view.
        runAsync {
            JSONObject().apply {
                put("action", "click")
                put("booth", "tap_mini_app")
                put("object_type", "mini_game_review_weak_guide")
            }.apply {
                val extra = getCommonExtraInfo()
                // trigger_condition is derived from triggerReason through the
                // playtime/several_play mapping above.
                addTriggerCondition(extra, triggerReason)
                put("extra", extra)
            }.let {
                HostTrackerLogUtils.sendLog(it)
            }
        }
    }

    /**
     * 上报：弱引导展示
     *
     * @param triggerReason 触发原因：playtime（首次游玩），其余视为多次游玩
     */
    fun trackWeakGuideShow(triggerReason: String?) {
        runAsync {
            JSONObject().apply {
                put("action", "view")
                put("booth", "tap_mini_app")
                put("object_type", "mini_game_review_weak_guide")
            }.apply {
                val extra = getCommonExtraInfo()
                addTriggerCondition(extra, triggerReason)
                put("extra", extra)
            }.let {
                HostTrackerLogUtils.sendLog(it)
            }
        }
    }
}
