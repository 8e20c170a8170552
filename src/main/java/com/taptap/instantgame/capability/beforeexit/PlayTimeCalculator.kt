/*
 * Counts play time in one-second ticks on the main thread and passes the running total to
 * registered listeners. Tracking starts only once the first frame is rendered. onPause stops it
 * and onResume continues the same total, while onLoadStart and onSwitchGame reset it. When the
 * total reaches the largest listener maxDuration, tracking stops and stays stopped until the next
 * load start clears isTimeOut.
 */
package com.taptap.instantgame.capability.beforeexit

import kotlinx.coroutines.Job
import kotlinx.coroutines.MainScope
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import unnamed.AppLog as LogHolder

class PlayTimeCalculator {

    /**
     * Null means no tick loop is running; the start paths check this so two loops never run at
     * once.
     */
    private var playTimeJob: Job? = null
    private var playTime = 0L
    private var isFirstFrameRendered = false
    private var isTimeOut = false

    private val listeners = mutableListOf<IPlayTimeListener>()
    fun registerPlayTimeListener(playTimeListener: IPlayTimeListener) = apply {
        if (!listeners.contains(playTimeListener)) {
            listeners.add(playTimeListener)
        }
    }

    fun onLoadStart() {
        cancelPlayTimeTracking()
        playTime = 0L
        isTimeOut = false
    }

    fun onFirstFrameRendered() {
        isFirstFrameRendered = true
        if (playTimeJob == null && !isTimeOut) {
            startPlayTimeTracking()
        }
    }

    fun onSwitchGame() {
        onLoadStart()
        // onLoadStart keeps this flag, so a switch also clears it to make tracking wait for the
        // new game's first frame.
        isFirstFrameRendered = false
    }

    fun onPause() {
        cancelPlayTimeTracking()
    }

    fun onResume() {
        if (playTimeJob == null && !isTimeOut) {
            startPlayTimeTracking()
        }
    }

    fun onDestroy() {
        cancelPlayTimeTracking()
    }

    // Longest duration requested by any registered listener, evaluated once.
    private val maxDuration by lazy {
        // If no listener is registered at first read, this stays 0 and tracking times out on the
        // first tick.
        listeners.maxOfOrNull { it.maxDuration } ?: 0L
    }

    private fun startPlayTimeTracking() {
        if (!isFirstFrameRendered) {
            LogHolder.logger.i(TAG, "startPlayTimeTracking: first frame not rendered yet")
            return
        }
        cancelPlayTimeTracking()
        playTimeJob = MainScope().launch {
            while (true) {
                delay(PLAY_TIME_WAIT_DURATION)
                // With maxDuration 300000, the 300th tick reaches 300000 and triggers the timeout.
                playTime += PLAY_TIME_WAIT_DURATION
                notifyTimeTick(playTime)
                if (playTime >= maxDuration) {
                    LogHolder.logger.i(TAG, "startPlayTimeTracking timeout : playTime=$playTime, maxDuration=$maxDuration")
                    isTimeOut = true
                    // This cancels the loop's own job, so the loop ends at its next delay.
                    cancelPlayTimeTracking()
                }
            }
        }
    }

    private fun cancelPlayTimeTracking() {
        playTimeJob?.cancel()
        playTimeJob = null
    }

    private fun notifyTimeTick(playTime: Long) {
        listeners.forEach {
            it.onTimeTick(playTime)
        }
    }

    companion object {
        private const val TAG = "PlayTimeCalculator"
        private const val PLAY_TIME_WAIT_DURATION = 1000L
    }
}
