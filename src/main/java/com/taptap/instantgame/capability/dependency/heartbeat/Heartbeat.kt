/*
 * Runs a heartbeat that reports the current HeartBeatTrackBean to HeartBeatLifecycleManager every
 * minute, and pauses it while the app is in the background. start stores the bean and either
 * starts at once or, if in the background, saves the start as a deferred lambda. setForeground
 * runs that lambda once, or reports resume and relaunches the loop if already started.
 * setBackground cancels the loop and reports pause. stop reports end and clears the bean, but only
 * after a real start.
 */
package com.taptap.instantgame.capability.dependency.heartbeat

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import unnamed.ContainerLog
import unnamed.MediaUtils
import unnamed.ThemisSdkUtils

/**
 * 心跳管理类，负责管理心跳的生命周期
 */
internal object Heartbeat {
    const val TAG = "Heartbeat_MiniGame"

    /**
     * This is 60,000 ms, so each tick, including the first, comes one full minute after the loop
     * launches, because the delay runs before the report.
     */
    private const val TIME_SPACE = 1000L * 60

    private var heartbeatJob: Job? = null
    private var onBackground = false
    private var delayStartJob: (() -> Unit)? = null
    private val scope = ThemisSdkUtils.createMainScope()
    private var isStarted = false
    private var curHeartBeatTrackBean: HeartBeatTrackBean? = null

    private fun startHeartbeatJob() {
        ContainerLog.logger.d(TAG, "start Heartbeat Job inner")
        // The old loop is cancelled first, so a resume never leaves two loops ticking at once.
        this.heartbeatJob?.cancel()
        this.heartbeatJob = scope.launch(Dispatchers.IO) {
            while (true) {
                delay(TIME_SPACE)
                HeartBeatLifecycleManager.onHeartBeatAction(curHeartBeatTrackBean)
            }
        }
    }

    fun setBackground() {
        onBackground = true
        if (!isStarted) {
            return
        }
        // isStarted stays true here, so the next setForeground resumes the loop instead of looking
        // for a deferred start.
        heartbeatJob?.cancel()
        HeartBeatLifecycleManager.onHeartBeatPause(curHeartBeatTrackBean)
    }

    fun setForeground() {
        onBackground = false
        if (!isStarted) {
        // 未启动的时候需要延迟启动
            ContainerLog.logger.d(TAG, "delay start heartbeat ,job = $delayStartJob")
            delayStartJob?.invoke()
            delayStartJob = null
            return
        }
        HeartBeatLifecycleManager.onHeartBeatResume(curHeartBeatTrackBean)
        startHeartbeatJob()
    }

    fun start(heartBeatTrackBean: HeartBeatTrackBean) {
        this.curHeartBeatTrackBean = heartBeatTrackBean
        val startJob = {
            HeartBeatLifecycleManager.onHeartBeatStart(this.curHeartBeatTrackBean)
            startHeartbeatJob()
            isStarted = true
        }
        if (!onBackground) {
            ContainerLog.logger.d(TAG, "start on foreground")
            startJob.invoke()
            return
        }
        ContainerLog.logger.d(TAG, "start on background")
        // Only one start is kept: a second start while in the background replaces both the pending
        // lambda and the bean.
        delayStartJob = startJob
    }

    fun stop() {
        ContainerLog.logger.d(TAG, "stop heartbeat")
        // Because stop marks the app as in the background, a later start is deferred until
        // setForeground is called.
        onBackground = true
        delayStartJob = null
        if (!isStarted) {
            return
        }
        isStarted = false
        heartbeatJob?.cancel()
        HeartBeatLifecycleManager.onHeartBeatEnd(curHeartBeatTrackBean)
        curHeartBeatTrackBean = null
    }
}
