/*
 * Decides when to show a small review-prompt banner for the running game, driven by page lifecycle
 * callbacks. onFirstFrameRendered records a session and remembers the host and app id. onResume
 * and onPause add foreground time to playDuration and start or cancel one coroutine, which checks
 * after 60 s and then every 60 s. A check needs 4 recent sessions or 20 minutes of play, no
 * showing in the last 14 days, server approval to create a review, and editor data before the
 * banner appears. Clicking the banner opens a review drawer, and shownInCurrentSession is shared
 * by all instances until onLoadEnd clears it.
 */
package com.taptap.instantgame.capability.review.statistics

import android.app.Activity
import android.os.Bundle
import com.taptap.instantgame.capability.dependency.page.IGameLoadResult
import com.taptap.instantgame.capability.dependency.page.IGamePageHost
import com.taptap.instantgame.capability.dependency.page.IPageListener
import com.taptap.instantgame.capability.dependency.page.IRunningGameInfo
import com.taptap.instantgame.capability.dependency.utils.BaseUIUtils
import com.taptap.instantgame.capability.openapis.R
import com.taptap.instantgame.capability.review.bridge.ReviewManager
import com.taptap.instantgame.capability.review.data.ReviewEditorData
import com.taptap.instantgame.capability.review.network.ReviewApi
import com.taptap.instantgame.capability.review.storage.ReviewStorage
import com.taptap.instantgame.capability.review.tracker.ReviewTracker
import com.taptap.instantgame.capability.review.ui.ReviewDrawerDialog
import com.taptap.instantgame.net.log.TapLogger
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import androidx.core.content.ContextCompat

/**
 * WeakReviewGuide manages the weak review guide banner.
 *
 * Trigger conditions (either):
 * 1. at least 4 sessions within the last 14 days
 * 2. accumulated play time >= 20 minutes
 *
 * The banner is shown at most once per session and not again within 14 days.
 */
class WeakReviewGuide : IPageListener {

    /**
     * MIN_SESSION_COUNT is not read by checkTriggerConditions, which compares against a literal 4.
     */
    companion object {
        private const val TAG = "WeakReviewGuide"
        const val MIN_SESSION_COUNT = 4
        const val PLAYTIME_THRESHOLD_SECONDS = 20 * 60
        const val COUNT_DAY_LIMIT = 14
        const val SESSION_CHECK_DELAY_MILLIS = 60_000L // 60s
        /**
         * The value is 14 × 86,400 × 1,000 = 1,209,600,000 ms. The 1000L suffix makes the product
         * a Long.
         */
        const val COUNT_14_DAY_LIMIT = 14 * 24 * 60 * 60 * 1000L // 14 days in millis

        /**
         * This set lives in the companion object, so one instance adding an app id stops every
         * instance from showing the banner for that app.
         */
        private val shownInCurrentSession = mutableSetOf<String>()
    }

    /**
     * Set only in onFirstFrameRendered and cleared in onDestroy. onResume uses it to avoid
     * starting checks before a first frame has been seen.
     */
    private var currentAppId: String? = null

    // Timestamp of the last resume
    private var resumeTime = 0L

    // Accumulated play duration since session start (seconds)
    private var playDuration = 0L

    // Page host, used to restart the check on resume
    private var pageHost: IGamePageHost? = null

    /**
     * Holds at most one check loop. Each start cancels the previous job, and onPause, onDestroy
     * and a successful showing also cancel it.
     */
    private var periodicCheckJob: Job? = null
    /**
     * Main dispatcher, so the banner and dialog are created on the UI thread. With SupervisorJob,
     * a failed child does not cancel the scope for later launches.
     */
    private val scope = CoroutineScope(SupervisorJob() + Dispatchers.Main)

    override fun onCreate(savedInstanceState: Bundle?) {
        IPageListener.DefaultImpls.onCreate(this, savedInstanceState)
    }

    override fun onStart() {
        IPageListener.DefaultImpls.onStart(this)
    }

    override fun onResume() {
        resumeTime = System.currentTimeMillis()

        // Resuming restarts the loop, so the first check is again 60 s away.
        if (currentAppId != null) {
            pageHost?.let { startWeakGuideCheck(it, it.getRunningGameInfo()) }
        }
    }

    override fun onFirstFrameRendered(page: IGamePageHost) {
        val runningGameInfo = page.getRunningGameInfo()
        val appId = runningGameInfo.appId ?: return
        pageHost = page
        currentAppId = appId
        // Each first frame counts as one session for getRecentSessionCount.
        ReviewStorage.INSTANCE.recordSessionTimestamp(appId)

        TapLogger.logd(TAG, "Game started: $appId, session count: ${ReviewStorage.INSTANCE.getSessionCount(appId)}")

        startWeakGuideCheck(page, runningGameInfo)
    }

    override fun onLoadStart() {
        IPageListener.DefaultImpls.onLoadStart(this)
    }

    override fun onLoadEnd(loadResult: IGameLoadResult) {
        // Clears the shared set for every app, not just this page's.
        shownInCurrentSession.clear()
        ReviewManager.clearSession()
    }

    override fun onPause() {
        // Track session duration
        currentAppId?.let { appId ->
            if (resumeTime > 0) {
                // Integer division truncates, so resuming 90,500 ms earlier adds 90 s.
                val sessionDuration = (System.currentTimeMillis() - resumeTime) / 1000
                playDuration += sessionDuration
                TapLogger.logd(
                    TAG,
                    "Game paused: $appId, duration: ${sessionDuration}s, total: ${playDuration}s"
                )
                // Reset so that a second onPause without a resume adds nothing.
                resumeTime = 0L
            }
        }
        // Stops checks while in the background; onResume starts them again.
        periodicCheckJob?.cancel()
    }

    override fun onStop() {
        IPageListener.DefaultImpls.onStop(this)
    }

    override fun onDestroy() {
        periodicCheckJob?.cancel()
        currentAppId = null
        resumeTime = 0L
    }

    override fun onNewIntent(intent: Bundle?) {
        IPageListener.DefaultImpls.onNewIntent(this, intent)
    }

    override fun onRestartGame() {
        IPageListener.DefaultImpls.onRestartGame(this)
    }

    override fun onStartGameSuccess() {
        IPageListener.DefaultImpls.onStartGameSuccess(this)
    }

    override fun onStartGameFailed(errorCode: Int, errorMessage: String?) {
        IPageListener.DefaultImpls.onStartGameFailed(this, errorCode, errorMessage)
    }

    override fun onClickExit() {
        IPageListener.DefaultImpls.onClickExit(this)
    }

    private fun startWeakGuideCheck(host: IGamePageHost, runningGameInfo: IRunningGameInfo) {
        val appId = runningGameInfo.appId ?: return

        // Both exits return before any job is launched, so an old loop is not cancelled in these
        // cases.
        if (shownInCurrentSession.contains(appId)) {
            TapLogger.logd(TAG, "[$appId] Weak guide already shown in current session")
            return
        }
        if (ReviewStorage.INSTANCE.hasUserReviewed(appId)) {
            TapLogger.logd(TAG, "[$appId] User already reviewed (local cache)")
            return
        }
        periodicCheckJob?.cancel()

        // The first check runs after 60 s, then every 60 s until the local store reports a review,
        // the job is cancelled, or a showing cancels it.
        periodicCheckJob = scope.launch {
            delay(SESSION_CHECK_DELAY_MILLIS)
            checkAndShowWeakGuide(host.getActivity(), runningGameInfo)
            // Periodic check each 60s
            kotlinx.coroutines.delay(SESSION_CHECK_DELAY_MILLIS)
            while (true) {
                if (ReviewStorage.INSTANCE.hasUserReviewed(appId)) {
                    TapLogger.logd(TAG, "[$appId] User reviewed, stop periodic check")
                    break
                }
                checkAndShowWeakGuide(host.getActivity(), runningGameInfo)
                delay(SESSION_CHECK_DELAY_MILLIS)
            }
        }
    }

    /**
     * Any exception inside is caught, logged and returned as a failed Result, so the loop keeps
     * running; the caller ignores the Result.
     */
    private suspend fun checkAndShowWeakGuide(
        activity: Activity,
        runningGameInfo: IRunningGameInfo,
    ): Result<Unit> = runCatching {
        val appId = runningGameInfo.appId.orEmpty()
        if (appId.isEmpty()) return@runCatching
        if (shownInCurrentSession.contains(appId)) return@runCatching

        // 上次展示14天内，不展示
        val reTime = ReviewStorage.INSTANCE.getWeakGuideLastTime(appId)
        val currentTime = System.currentTimeMillis()
        // With a last time 10 days ago, 864,000,000 < 1,209,600,000 and the check stops. A stored
        // 0 passes this test.
        if (currentTime - reTime < COUNT_14_DAY_LIMIT) {
            return@runCatching
        }

        // 检查是否满足触发条件
        val triggerReason = checkTriggerConditions(appId)
        if (triggerReason == null) {
            TapLogger.logd(TAG, "[$appId] Trigger conditions not met")
            return@runCatching
        }
        TapLogger.logd(TAG, "[$appId] Trigger conditions met: $triggerReason")

        // Check if user has already reviewed (server side check)
        val reviewStatus = ReviewApi.checkUserReviewStatus(appId)
            .onFailure { TapLogger.logd(TAG, "reviewed error in appId: $it") }
            .getOrNull()
        val actions = reviewStatus?.actions
        // A failed request, missing actions, or create being false all stop here, under one log
        // message.
        if (reviewStatus == null || actions == null || !actions.create) {
            TapLogger.logd(TAG, "[$appId] User already reviewed or not allow review in (server confirmed)")
            return@runCatching
        }

        // Get editor data
        val editorData = ReviewApi.fetchEditorData(appId)
        if (editorData == null) {
            TapLogger.loge(TAG, "[$appId] Failed to get editor data")
            return@runCatching
        }

        // Mark as shown
        shownInCurrentSession.add(appId)
        ReviewStorage.INSTANCE.markWeakGuideShown(appId, triggerReason)
        val tracker = ReviewTracker { runningGameInfo }
        showWeakGuideBanner(activity, runningGameInfo, editorData, triggerReason, tracker)
        // This cancels the job running this code. It takes effect at the loop's next delay, so no
        // further check runs.
        periodicCheckJob?.cancel()
    }.onFailure { e ->
        TapLogger.loge(TAG, "Failed to check and show weak guide", e)
    }

    private fun checkTriggerConditions(appId: String): String? {
        // 1. 判断 近14天启动次数至少4次
        val sessionCount = ReviewStorage.INSTANCE.getRecentSessionCount(appId, COUNT_DAY_LIMIT)
        // Sessions are checked first, so "session" wins when both conditions hold.
        if (sessionCount >= 4) {
            TapLogger.logd(TAG, "[$appId] Session trigger: sessions=$sessionCount")
            return "session"
        }

        // 2. 记录产品停留时长不少于20分钟
        val curSplash = (System.currentTimeMillis() - resumeTime) / 1000
        val realPlayDuration = playDuration + curSplash
        if (realPlayDuration >= PLAYTIME_THRESHOLD_SECONDS) {
            TapLogger.logd(TAG, "[$appId] Playtime trigger: ${realPlayDuration}s >= ${PLAYTIME_THRESHOLD_SECONDS}s")
            return "playtime"
        }

        // Null means neither condition held, and the caller then skips the showing.
        return null
    }

    private fun showReviewDrawer(
        activity: Activity,
        runningGameInfo: IRunningGameInfo,
        editorData: ReviewEditorData,
    ): ReviewDrawerDialog {
        // Both callbacks only log; submitting or cancelling does not change any state here.
        val dialog = ReviewDrawerDialog(
            activity,
            runningGameInfo,
            editorData,
            0,
            false,
            { submitted: Boolean ->
                TapLogger.logd(TAG, "Review drawer submitted: $submitted")
            },
            {
                TapLogger.logd(TAG, "Review drawer cancelled")
            },
        )
        dialog.show()
        return dialog
    }

    private fun showWeakGuideBanner(
        activity: Activity,
        runningGameInfo: IRunningGameInfo,
        editorData: ReviewEditorData,
        triggerType: String,
        tracker: ReviewTracker,
    ) {
        // The icon comes from this module's resources, while the three strings use the
        // com.taptap.lite R class.
        val iconDrawable = ContextCompat.getDrawable(activity, R.drawable.ic_review_weak_guide_like)
        val title = activity.getString(com.taptap.lite.R.string.review_weak_guide_message)
        val subTitle = activity.getString(com.taptap.lite.R.string.review_prompt_subtitle)
        val btnText = activity.getString(com.taptap.lite.R.string.review_weak_guide_btn)
        // The click lambda tracks the click and opens the drawer with the editor data already
        // fetched. The trailing lambda logs and tracks an exposure with the trigger type. Both
        // nulls are passed unset.
        BaseUIUtils.showNotification(
            activity,
            iconDrawable,
            title,
            subTitle,
            btnText,
            {
                TapLogger.logd(TAG, "Weak guide banner clicked")
                tracker.trackWeakGuideClick(triggerType)
                showReviewDrawer(activity, runningGameInfo, editorData)
            },
            null,
            null,
        ) {
            TapLogger.logd(TAG, "Weak guide banner exposed by $triggerType")
            tracker.trackWeakGuideShow(triggerType)
        }
    }
}
