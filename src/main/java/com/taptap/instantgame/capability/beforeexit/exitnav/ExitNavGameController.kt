/*
 * Decides whether leaving a game after a short session should show a dialog that recommends
 * another game. Play-time ticks update whether time played is still under a threshold read from
 * settings. Thirty seconds after each load start, a recommendation is requested on an IO scope.
 * checkToShowDialog shows ExitNavGuideDialog only when a recommendation with a non-empty miniAppId
 * has arrived and play time is short, and returns true when it does. onSwitchGame and onDestroy
 * drop pending requests and the dialog.
 */
package com.taptap.instantgame.capability.beforeexit.exitnav

import android.app.Activity
import com.taptap.instantgame.capability.beforeexit.IPlayTimeListener
import com.taptap.instantgame.capability.dependency.beforeexit.RecommendGameInfoBean
import com.taptap.instantgame.capability.dependency.page.IRunningGameInfo
import com.taptap.instantgame.capability.dependency.utils.isNotNullAndNotEmpty
import com.taptap.instantgame.capability.dependency.utils.RecommendGameUtil
import com.taptap.instantgame.capability.dependency.utils.SettingsManagerUtil
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.cancel
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import unnamed.AppLog as LogHolder

class ExitNavGameController(
    private val activity: Activity,
    private val getGameInfo: () -> IRunningGameInfo,
    private val exitGame: () -> Unit
) : IPlayTimeListener {

    private var requestJob: Job? = null

    private val ioScope = CoroutineScope(SupervisorJob() + Dispatchers.IO)

    private var isPlayTimeShort = true
    var recommendGameInfo: RecommendGameInfoBean? = null
    private var dialog: ExitNavGuideDialog? = null

    /**
     * Caches the value so the setting is read once per controller.
     */
    private var maxDurationCache: Long? = null
    // IPlayTimeListener is a Java interface: its getter is overridden as a function.
    override fun getMaxDuration(): Long {
            if (maxDurationCache == null) {
                // The setting is in seconds, so the default of 300 gives 300000 ms.
                val bean = SettingsManagerUtil.INSTANCE.getInt(
                    KEY_SHOW_EXIT_NAV_DURATION,
                    DEFAULT_DURATION_THRESHOLD
                ).toLong() * 1000
                maxDurationCache = bean
                LogHolder.logger.i(TAG, "getMaxDuration $bean")
            }
            return maxDurationCache!!
        }

    private val RecommendGameInfoBean?.isValid: Boolean
        get() = this != null && this.miniAppId.isNotNullAndNotEmpty()

    private fun requestRecommendGameInfoWithDelay() {
        // Clears the old result first so a recommendation from the previous load is never shown
        // for this one.
        recommendGameInfo = null
        requestJob?.cancel()
        requestJob = null
        requestJob = ioScope.launch {
            delay(REQUEST_RECOMMEND_GAME_DELAY)
            val appId = getGameInfo().appId ?: return@launch
            // Captures this coroutine's job so the callback can ignore a response to a request
            // that was replaced or cancelled in the meantime.
            val job = coroutineContext[Job]
            RecommendGameUtil.INSTANCE.requestRecommendGame(appId) { success: Any?, errMsg: Any?, result: Any? ->
                LogHolder.logger.d(TAG, "requestRecommendGame success=$success, errMsg=$errMsg, result=$result")
                // success must be exactly Boolean true, and a result of any other type leaves
                // recommendGameInfo null.
                if (success == true && requestJob === job) {
                    recommendGameInfo = result as? RecommendGameInfoBean
                }
            }
        }
    }

    fun checkToShowDialog(): Boolean {
        if (!recommendGameInfo.isValid) {
            LogHolder.logger.i(TAG, "checkToShowDialog recommendGameInfo is null or invalid $recommendGameInfo")
            return false
        }
        if (!isPlayTimeShort) {
            LogHolder.logger.i(TAG, "checkToShowDialog play time is long")
            return false
        }
        // Dismisses any earlier dialog before replacing it so only one is ever showing.
        dialog?.dismiss()
        recommendGameInfo?.let { recommendGameInfo ->
            dialog = ExitNavGuideDialog(activity, getGameInfo, recommendGameInfoBean = recommendGameInfo, exitGame =  exitGame)
        }
        dialog?.show()
        return true
    }

    fun onLoadStart() {
        dialog?.dismiss()
        requestRecommendGameInfoWithDelay()
    }

    fun onSwitchGame() {
        dialog?.dismiss()
        requestJob?.cancel()
        requestJob = null
        recommendGameInfo = null
        // A new game counts as short until ticks report otherwise.
        isPlayTimeShort = true
    }

    override fun onTimeTick(playTime: Long) {
        // With maxDuration 300000, a tick of 299000 keeps this true and 300000 sets it false.
        this.isPlayTimeShort = playTime < maxDuration
    }

    fun onDestroy() {
        dialog?.dismiss()
        requestJob?.cancel()
        requestJob = null
        // After the scope is cancelled, later onLoadStart calls launch requests that never run.
        ioScope.cancel()
    }

    companion object {
        private const val TAG = "ExitNavGameController"

        private const val REQUEST_RECOMMEND_GAME_DELAY = 30000L

        private const val KEY_SHOW_EXIT_NAV_DURATION =
            "instant_game_exit_intercept_min_duration_seconds"

        private const val DEFAULT_DURATION_THRESHOLD = 300
    }
}
