/*
 * Declares the performance-statistics contract: a session id, network start times stored per key
 * against a Context, launch reporting and stage timings by option type, and two switches for
 * collection and reporting.
 */
package com.taptap.instantgame.capability.dependency.statistics

import android.content.Context

interface IPerformanceStatistics {

    // 性能统计会话Id
    fun getPerformanceSessionId(): String
    fun putNetworkStartTime(context: Context, key: String, milliseconds: Long)

    /**
     * Returns null when no start time is available for the key.
     */
    fun getNetworkStartTime(context: Context, key: String): Long?

    // 启动时长上报
    fun reportGameLaunch(context: Context, option: LaunchOption, currentTime: Long = System.currentTimeMillis())

    // 获取启动环节耗时
    fun getOptionTime(context: Context, optionType: Int): Long?

    // 是否采集的业务
    fun isCollectionPackage(): Boolean

    // 是否上报
    fun isPerformanceReport(): Boolean
}
