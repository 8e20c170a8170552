/*
 * Runs the in-game review prompt flow. requestReview launches a coroutine on a main-thread scope
 * that checks, in order, the app id, the session guards, the local cache, the server's review
 * status and the editor data. It shows ReviewPromptDialog only when every step passes, and any
 * failing step reports one ReviewErrorCode and stops. Two in-memory sets are shared by all calls:
 * pendingInSession marks appIds whose checks are running, and shownInCurrentSession marks appIds
 * that reached the dialog until clearSession empties it.
 */
package com.taptap.instantgame.capability.review.bridge

import android.app.Activity
import com.taptap.instantgame.capability.dependency.page.IRunningGameInfo
import com.taptap.instantgame.capability.review.data.ReviewEditorData
import com.taptap.instantgame.capability.review.data.ReviewErrorCode
import com.taptap.instantgame.capability.review.network.ReviewApi
import com.taptap.instantgame.capability.review.storage.ReviewStorage
import com.taptap.instantgame.capability.review.ui.ReviewPromptDialog
import com.taptap.instantgame.net.TapHttpException
import com.taptap.instantgame.net.log.TapLogger
import kotlinx.coroutines.Job
import kotlinx.coroutines.MainScope
import kotlinx.coroutines.launch

object ReviewManager {
    private const val TAG = "ReviewManager"
    /**
     * Nothing in this object cancels scope; a caller stops one request through the Job that
     * requestReview returns.
     */
    private val scope = MainScope()

    // 当前会话内已显示过强引导的游戏（用于拦截短时间内重复触发）
    private val shownInCurrentSession = mutableSetOf<String>()

    // 正在检查中的游戏（尚未完成网络请求）
    private val pendingInSession = mutableSetOf<String>()


    /**
     * Returns at once; the outcome arrives only through callback, and on the success path only
     * after the dialog closes.
     */
    fun requestReview(
        activity: Activity,
        getGameInfo: () -> IRunningGameInfo,
        callback: ReviewCallback
    ): Job {
        return scope.launch {
            // Set only after the guards pass, so the finally block removes only a marker this call
            // added and a rejected duplicate leaves the first call's marker in place.
            var pendingAppId: String? = null
            try {
                val gameInfo = getGameInfo()
                val appId = gameInfo.appId
                // A null or empty id fails before either set is touched.
                if (appId.isNullOrEmpty()) {
                    callback.onFail(ReviewErrorCode.INTERNAL_ERROR, "App ID not found")
                    return@launch
                }

                // 1. 检查同一会话是否已显示
                if (shownInCurrentSession.contains(appId) || pendingInSession.contains(appId)) {
                    TapLogger.logd(
                        TAG,
                        "Strong guide already shown in current session for appId: $appId"
                    )
                    callback.onFail(ReviewErrorCode.REVIEW_FLOW_ALREADY_USED)
                    return@launch
                }

                // Marking before the storage and network checks makes a second request for the
                // same appId, started while this one is still checking, fail with
                // REVIEW_FLOW_ALREADY_USED.
                pendingInSession.add(appId)
                pendingAppId = appId

                // 2. 检查本地缓存
                if (ReviewStorage.INSTANCE.hasUserReviewed(appId)) {
                    TapLogger.logd(TAG, "User already reviewed (local cache) for appId: $appId")
                    callback.onFail(ReviewErrorCode.REVIEW_ALREADY_EXISTS)
                    return@launch
                }


                val actions = ReviewApi.checkUserReviewStatus(appId).onFailure { e ->
                    TapLogger.logd(TAG, "reviewed error in appId: $e")
                    // For example, a ServerError whose code equals REVIEW_RATING_DISABLED.code is
                    // reported as REVIEW_RATING_DISABLED, while a non-server exception gives a
                    // null code and falls to else, reported as REVIEW_ALREADY_EXISTS.
                    val errorCode = (e as? TapHttpException.ServerError)?.error?.code
                    when (errorCode) {
                        ReviewErrorCode.REVIEW_PERMISSION_DENIED.code -> {
                            callback.onFail(ReviewErrorCode.REVIEW_PERMISSION_DENIED)
                        }
                        ReviewErrorCode.REVIEW_RATING_DISABLED.code -> {
                            callback.onFail(ReviewErrorCode.REVIEW_RATING_DISABLED)
                        }
                        ReviewErrorCode.REVIEW_ALREADY_EXISTS.code -> {
                            callback.onFail(ReviewErrorCode.REVIEW_ALREADY_EXISTS)
                        }
                        else -> callback.onFail(ReviewErrorCode.REVIEW_ALREADY_EXISTS)
                    }
                    return@launch
                }.getOrNull()?.actions

                // 3. 如果接口返回create=false,需要直接返回,不需要显示强引导页面
                if (actions == null || !actions.create) {
                    TapLogger.logd(TAG, "reviewed intercept in appId: $appId")
                    callback.onFail(ReviewErrorCode.REVIEW_ALREADY_EXISTS)
                    return@launch
                }

                // 4. fetch editor data
                val editorData = ReviewApi.fetchEditorData(appId)
                // The appId is not recorded as shown here, so a later request may try again.
                if (editorData == null) {
                    callback.onFail(ReviewErrorCode.NETWORK_ERROR)
                    return@launch
                }

                // 记录当前会话
                shownInCurrentSession.add(appId)

                // 5. show dialog
                showDialog(activity, getGameInfo, editorData, callback)

            } catch (e: Exception) {
                // CancellationException is an Exception, so cancelling the returned Job during a
                // suspending step is also reported here as NETWORK_ERROR.
                TapLogger.loge(TAG, "Failed to request review: ${e.message}", e)
                callback.onFail(ReviewErrorCode.NETWORK_ERROR, e.message)
            } finally {
                // Runs on every exit, early returns included, clearing only the pending marker and
                // leaving shownInCurrentSession as it is.
                pendingAppId?.let { pendingInSession.remove(it) }
            }
        }
    }


    /**
     * onSuccess is called when the dialog reports it closed, whatever reviewResult holds.
     */
    private fun showDialog(
        activity: Activity,
        getGameInfo: () -> IRunningGameInfo,
        data: ReviewEditorData,
        callback: ReviewCallback
    ): ReviewPromptDialog {
        return ReviewPromptDialog(activity, getGameInfo, data) { reviewResult ->
            TapLogger.logd(TAG, "Review dialog closed with result: $reviewResult")
            // 这里我们认为只要弹窗显示逻辑完成就是 success，除非是调用前的错误。
            callback.onSuccess()
        }.apply { show() }
    }

    /**
     * Only the shown set is emptied; pending markers are removed by their own requests' finally
     * blocks.
     */
    fun clearSession() {
        shownInCurrentSession.clear()
    }
}
