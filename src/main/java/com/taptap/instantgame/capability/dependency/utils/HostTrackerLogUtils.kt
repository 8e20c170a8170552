package com.taptap.instantgame.capability.dependency.utils

import com.taptap.instantgame.capability.dependency.host.IHostTrackerLog
import org.json.JSONObject

/**
 * HostTrackerLog 工具类
 */
object HostTrackerLogUtils {
    /**
     * Stays null until init runs. Until then, every send call below is silently dropped, not
     * queued or retried.
     */
    private var logApi: IHostTrackerLog? = null

    /**
     * 初始化
     */
    fun init(log: IHostTrackerLog) {
        // A later call replaces the earlier logger. Sends made before this are lost.
        logApi = log
    }

    /**
     * 发送 APM 日志
     * @param action  action 行为
     * @param actionArgs 任意其他参数信息
     */
    fun sendApm(action: String, actionArgs: JSONObject) {
        logApi?.sendApm(action, actionArgs)
    }

    /**
     * 发送 APM 数据给 LOS
     * @param logs 日志
     * @param logStoreName 日志存储名称
     * @param isLab 是否是 Lab 环境
     */
    fun sendApmLos(logs: JSONObject, logStoreName : String = "client_apm", isLab:Boolean = false) {
        logApi?.sendApmLos(logs, logStoreName, isLab)
    }

    /**
     * 上报事件
     * @param jsonObject 事件信息
     */
    fun sendLog(jsonObject: JSONObject) {
        logApi?.sendLog(jsonObject)
    }
}
