/*
 * Inline wrappers that send achievement messages to the shared logger under one common tag at
 * debug, info or error level.
 */
package com.taptap.instantgame.capability.openapis.achievement.internal

import com.taptap.instantgame.net.log.TapLogger

/**
 * 成就模块日志
 */
internal const val LOGGER_TAG = "TapAchievementLog"

internal inline fun achievementLogDebug(msg: String) {
    TapLogger.logd(LOGGER_TAG, msg)
}

internal inline fun achievementLogInfo(msg: String) {
    TapLogger.logi(LOGGER_TAG, msg)
}

internal inline fun achievementLogError(msg: String? = null, t: Throwable) {
    TapLogger.loge(LOGGER_TAG, msg, t)
}
