/*
 * Starts navigation to other mini games through MiniAppRouter and delivers each outcome to a
 * caller callback. Every request stores its callback in gameNavSessionMap under a session id. The
 * result arrives either as a "game_nav_dialog_open" broadcast carrying sessionId, success and
 * errMsg, or from a 20-second timeout coroutine, and both go through invokeGameNavCallback.
 * Successes are counted in navigateRecordMap, a companion map shared by all instances and keyed by
 * the launch session id, which caps the dialog per session. The receiver is registered in init,
 * and dispose must be called to unregister it and cancel pending timeouts.
 */
package com.taptap.instantgame.capability.openapis.navigate

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.content.res.Configuration
import com.taptap.instantgame.capability.dependency.bean.FromGameInfo
import com.taptap.instantgame.capability.dependency.bean.GameInfoTrackParams
import com.taptap.instantgame.capability.dependency.bean.MiniGameNavData
import com.taptap.instantgame.capability.dependency.bean.OpenGameNavDialogBean
import com.taptap.instantgame.capability.dependency.bean.StartMiniGameBean
import com.taptap.instantgame.capability.dependency.ext.registerReceiverCompat
import com.taptap.instantgame.capability.dependency.utils.MiniAppRouter
import com.taptap.instantgame.net.json.TapJson
import com.taptap.instantgame.net.log.TapLogger
import java.util.UUID
import java.util.concurrent.ConcurrentHashMap
import kotlinx.coroutines.cancel
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import unnamed.GameHost
import unnamed.GameInfoParcelable
import unnamed.ContainerLog
import unnamed.ThemisSdkUtils

internal class WxNavigateInternal(private val page: GameHost) {

    /**
     * hashCode in the tag separates log lines of different instances.
     */
    private val tag = "$TAG@${hashCode()}"

    // sessionId to callback
    private val gameNavSessionMap: MutableMap<String, (Boolean, String?) -> Unit> = ConcurrentHashMap()
    /**
     * One receiver per instance, registered in init and unregistered only by dispose.
     */
    private val gameNavReceiver = GameNavBroadcastReceiver()
    /**
     * Timeout coroutines run in this scope. Cancelling it in dispose drops pending timeouts, so
     * callbacks still waiting at that point are never called by this class.
     */
    private val scope = ThemisSdkUtils.createMainScope()

    init {
        registerBroadcastReceiver()
    }

    /**
     * This is the single exit for every result, whether it comes from the broadcast or the
     * timeout. remove hands the callback to only one caller, so each registered callback runs at
     * most once. The other caller gets null and, with reportMissing false (the timeout path),
     * stays silent.
     */
    private fun invokeGameNavCallback(
        sessionId: String,
        success: Boolean,
        reportMissing: Boolean = true,
        errMsg: String? = null
    ) {
        TapLogger.logd(tag, "invokeGameNavCallback sessionId=$sessionId, success=$success")
        val callback = gameNavSessionMap.remove(sessionId)
        if (reportMissing && callback == null) {
            TapLogger.loge(tag, "invokeGameNavCallback sessionId=$sessionId, callback is null")
        }
        // A success is counted against the current launch session when a callback was found or the
        // session id is that launch session's own.
        // showNavigateToMiniProgramDialog checks this count.
        if (success && (callback != null || sessionId == page.navigation.sessionId)) {
            // The lock makes the read-then-write atomic across instances. For example, if the
            // dialog timed out at 20 s and its callback was removed, a later success broadcast for
            // the launch session still matches the id. The count then goes from 0 to 1 and later
            // dialogs are refused. A late success for a back-navigation UUID is not counted.
            synchronized(navigateRecordMap) {
                val navigateCount = navigateRecordMap[page.navigation.sessionId] ?: 0
                navigateRecordMap[page.navigation.sessionId] = navigateCount + 1
            }
        }
        // Runs after counting and outside the lock, so code in the callback already sees the new
        // count.
        callback?.invoke(success, errMsg)
    }

    /**
     * Registered on the application context, which outlives the activity, so dispose must
     * unregister it explicitly.
     */
    private fun registerBroadcastReceiver() {
        val filter = IntentFilter()
        filter.addAction("com.taptap.instantgame.game_nav_dialog_open")
        page.activity.applicationContext.registerReceiverCompat(
            gameNavReceiver,
            filter
        )
    }

    /**
     * Each registration starts its own WAIT_GAME_NAV_TIME_THRESHOLD timeout. If no result has
     * removed the entry by then, the callback gets false with "navigate timeout".
     */
    private fun registerGameNavCallback(sessionId: String, callback: (Boolean, String?) -> Unit) {
        gameNavSessionMap[sessionId] = callback
        scope.launch {
            delay(WAIT_GAME_NAV_TIME_THRESHOLD)
            // 超时后仍未收到宿主回调，则以失败结束回调
            if (gameNavSessionMap.containsKey(sessionId)) {
                TapLogger.logd(tag, "game nav sessionId=$sessionId timeout")
                invokeGameNavCallback(sessionId, false, false, "navigate timeout")
            }
        }
    }

    /**
     * Arguments are positional, so their order is tied to the GameInfoTrackParams constructor.
     */
    private fun toGameInfoParams(session: GameInfoParcelable): GameInfoTrackParams {
        return GameInfoTrackParams(
            session.tapAppId,
            session.appId,
            session.gameType,
            session.sessionId,
            session.gameStartType,
            session.versionName,
            session.versionId,
            session.isDevelop,
            session.isAutoTest,
            session.isDebug
        )
    }

    /**
     * Call once when the page goes away, because Android's unregisterReceiver throws
     * IllegalArgumentException for a receiver that is not registered.
     */
    fun dispose() {
        TapLogger.logd(tag, "unregisterBroadcastReceiver called")
        page.activity.applicationContext.unregisterReceiver(gameNavReceiver)
        scope.cancel()
    }

    /**
     * Returns to the game recorded in navigateBackTargetGameInfo and tags the request
     * "navigate_back". A missing target id fails at once. The env defaults to "release", and a
     * null versionId is sent as the string "null".
     */
    fun doNavigateBackMiniProgram(
        navigateBackData: WxNavigateBackData,
        callback: (Boolean, String?) -> Unit
    ) {
        val extraData = navigateBackData.extraData
        val targetGameInfo = page.enterOptionManager.navigateBackTargetGameInfo
        val targetAppId: String? = targetGameInfo?.miniAppId
        val gameEnv: String = targetGameInfo?.gameEnv ?: "release"
        val versionId: Int? = targetGameInfo?.versionId
        TapLogger.logd(tag, "doNavigateBackMiniProgram extraData=${extraData}, targetAppId=$targetAppId targetEnv=$gameEnv, targetVersionId=$versionId ")
        if (targetAppId.isNullOrEmpty()) {
            callback.invoke(false, "navigateBackMiniProgram:fail no targetAppId")
            return
        }

        // A fresh UUID keys this request apart from the dialog's launch-session key.
        val sessionId = UUID.randomUUID().toString()
        // The callback is registered before the router lookup. With no router, nothing starts and
        // the caller hears back only through the timeout.
        registerGameNavCallback(sessionId, callback)
        val tapMiniGameRouter = MiniAppRouter.INSTANCE.get()
        if (tapMiniGameRouter != null) {
            val currentContext = page.activity
            var extraJson: String? = null
            val currentAppId = page.navigation.appId
            val isDevelop = page.navigation.isDevelop
            val currentVersionId = page.navigation.versionId

            val currentTapAppId = page.navigation.tapAppId
            val gameNavData = MiniGameNavData(
                FromGameInfo(
                    currentAppId,
                    if (isDevelop) "develop" else "release",
                    currentVersionId,
                    currentTapAppId,
                    "navigate_back"
                ), extraData
            )
            try {
                extraJson = TapJson.getJson().toJson(gameNavData)
            } catch (e: Exception) {
                TapLogger.loge("TapJson", throwable = e)
            }
            // A failed serialization still starts the game, with the placeholder text as extra
            // data.
            val bean = StartMiniGameBean(
                targetAppId,
                sessionId,
                "game_nav",
                gameEnv,
                versionId.toString(),
                extraJson ?: "json convert error"
            )
            tapMiniGameRouter.startTapMiniGame(currentContext, bean)
        }
    }

    /**
     * Checks run in order: usable app ids, then the per-session count, then a pending request. The
     * request is keyed by the launch session id, so one instance shows at most one dialog at a
     * time.
     */
    fun showNavigateToMiniProgramDialog(
        navigateData: WxNavigateData,
        callback: (Boolean, String?) -> Unit
    ) {
        // 过滤空 appId 及当前游戏自身的 appId
        val appIdList =
            navigateData.appIdList?.filter { !it.isNullOrEmpty() && it != page.navigation.appId }
                ?.toList()

        // For example, ["b", "", null, own id] leaves ["b"]. A null list, or one with nothing left
        // after filtering, fails here.
        if (appIdList.isNullOrEmpty()) {
            callback.invoke(false, "appIds is null or empty")
            return
        }

        val sessionId = page.navigation.sessionId
        // navigateRecordMap is shared by all instances, so the limit holds per launch session even
        // across instances.
        val navigateCount = navigateRecordMap[sessionId] ?: 0
        if (navigateCount >= MAX_NAVIGATE_COUNT) {
            ContainerLog.logger.info(TAG, "navigate times exceeded $navigateCount")
            callback.invoke(false, "navigate times exceeded")
            return
        }

        if (gameNavSessionMap.containsKey(sessionId)) {
            callback.invoke(false, "navigate in progress")
            return
        }

        registerGameNavCallback(sessionId, callback)

        val gameNavData = MiniGameNavData(
            FromGameInfo(
                page.navigation.appId,
                if (page.navigation.isDevelop) "develop" else "release",
                page.navigation.versionId,
                page.navigation.tapAppId,
                "navigate",
            ), navigateData.extraData
        )
        var extraJson: String? = null
        try {
            extraJson = TapJson.getJson().toJson(gameNavData)
        } catch (e: Exception) {
            TapLogger.loge("TapJson", throwable = e)
        }

        val tapMiniGameRouter = MiniAppRouter.INSTANCE.get()
        if (tapMiniGameRouter != null) {
            val currentContext = page.activity
            // For example, six ids send only the first four. subList is a view on the filtered
            // list.
            val limit = if (appIdList.size > MAX_APP_ID_COUNT) {
                // 最多传 4 个，多的话截取
                appIdList.subList(0, MAX_APP_ID_COUNT)
            } else {
                appIdList
            }

            // 判断是否是横屏
            val isLandscape =
                page.activity.resources.configuration.orientation == Configuration.ORIENTATION_LANDSCAPE
            val currentAppId = page.navigation.appId
            val sessionParams = toGameInfoParams(page.navigation)
            // Each failed serialization falls back to the same placeholder text instead of
            // aborting the dialog.
            val sessionParamsStr = try {
                TapJson.getJson().toJson(sessionParams)
            } catch (e: Exception) {
                TapLogger.loge("TapJson", throwable = e)
                null
            }
            val bean = OpenGameNavDialogBean(
                limit,
                sessionId,
                extraJson ?: "json convert error",
                isLandscape,
                currentAppId,
                sessionParamsStr
                    ?: "json convert error"
            )
            tapMiniGameRouter.openGameNavDialog(currentContext, bean)
        }
    }

    companion object {
        /**
         * 单个游戏会话内最多可以使用 1 次 navigate
         */
        private const val MAX_NAVIGATE_COUNT = 1
        private const val MAX_APP_ID_COUNT = 4
        /**
         * 20 000 ms, since delay takes milliseconds.
         */
        private const val WAIT_GAME_NAV_TIME_THRESHOLD = 20 * 1000L
        private const val TAG = "WxNavigateInternal"

        // sessionId to nav count
        private val navigateRecordMap: MutableMap<String, Int> = ConcurrentHashMap()
    }

    /**
     * An inner class, so it reaches this instance's maps. Every instance's receiver gets each
     * broadcast, and one whose map lacks the id logs an error because reportMissing stays true
     * here. Broadcasts without a sessionId are dropped, and a missing success extra reads as
     * false.
     */
    inner class GameNavBroadcastReceiver : BroadcastReceiver() {
        override fun onReceive(context: Context?, intent: Intent?) {
            TapLogger.logd(tag, "GameNavBroadcastReceiver onReceive intent=$intent")
            val sessionId = intent?.getStringExtra("sessionId")
            val success = intent?.getBooleanExtra("success", false) ?: false
            val errMsg = intent?.getStringExtra("errMsg")
            if (sessionId.isNullOrEmpty()) {
                return
            }
            TapLogger.logd(tag, "GameNavBroadcastReceiver onReceive sessionId=$sessionId, success=$success")
            invokeGameNavCallback(sessionId, success = success, errMsg = errMsg)
        }
    }
}
