/*
 * Builds a download network-detail tracking event from a finished download task and sends it
 * without blocking the caller. trace launches work on an IO coroutine scope. That work reads the
 * task's time-measure list, a list of string maps, and turns it into timestamps and phase
 * durations with getStartTime and getTimeCost. It then adds the non-null base info fields and
 * passes the JSON to HostTrackerLogUtils.sendApm.
 */
package com.taptap.instantgame.capability.utils

import com.taptap.instantgame.capability.dependency.utils.FileUtils
import com.taptap.instantgame.capability.dependency.utils.HostTrackerLogUtils
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.launch
import org.json.JSONObject

internal object DownloadTraceUtils {

    /**
     * SupervisorJob keeps one failed launch from cancelling the scope, so later trace calls still
     * run.
     */
    private val scope = CoroutineScope(Dispatchers.IO + SupervisorJob())

    // Uses the first entry when there are at least two, otherwise the last one
    fun getStartTime(netTrace: List<Map<String, String?>>): Long {
        val startInfo = if (netTrace.size >= 2) netTrace.first() else null
        val endInfo = netTrace.lastOrNull()
        val start = (startInfo ?: endInfo)
        // With entries [{startTime=100}, {startTime=250}] the result is 100. A single entry uses
        // its own startTime. An empty list or a missing key gives 0, while a non-numeric value
        // throws NumberFormatException.
        return start?.get("startTime")?.toLong() ?: 0
    }

    // Sums the value of the first entry (when there are at least two) and of the last one
    fun getTimeCost(netTrace: List<Map<String, String?>>, key: String): Long {
        val startInfo = if (netTrace.size >= 2) netTrace.first() else null
        val endInfo = netTrace.lastOrNull()
        // For example, first {connect=30} and last {connect=12} give 42. A one-entry list counts
        // only the last entry, so the same value is not added twice.
        return ((startInfo?.get(key)?.toLong() ?: 0) + (endInfo?.get(key)?.toLong() ?: 0))
    }

    /**
     * 下载链路追踪
     * @param resourceType 下载文件的类型，代码文件等
     * @param task 下载任务
     * @param isSuccess 下载是否成功
     * @param baseInfo 追踪需要添加的基础参数
     */
    fun trace(resourceType: String, task: DownloadTask, isSuccess: Boolean, baseInfo: DownloadTrackBaseInfo) {
        // The call returns before the MD5 is computed or the event is sent.
        scope.launch {
            // Any Throwable from reading the task, hashing the file or sending is caught here, so
            // a trace failure never reaches the caller.
            try {
                // Prefers the path the task reports as local and falls back to its save path when
                // that is null.
                val localPath = task.getLocalPath().get() ?: task.getSavePath()
                val md5 = FileUtils.getFileMD5(localPath)
                // End time, status code, receive time and body size come only from this last
                // entry, unlike the summed durations.
                val endInfo = task.timeMeasure().lastOrNull()
                val args = JSONObject().apply {
                    put("md5", md5)
                    put("resource_type", resourceType)
                    put("url", task.getSrc())
                    put("start_ts", getStartTime(task.timeMeasure()))
                    put("end_ts", endInfo?.get("endTime")?.toLong() ?: 0)
                    put("success", isSuccess)
                    put("status_code", endInfo?.get("responseCode")?.toInt() ?: 0)
                    put("dns_ms", getTimeCost(task.timeMeasure(), "dnsDurationMS"))
                    put("tcp_ms", getTimeCost(task.timeMeasure(), "connect"))
                    put("ssl_ms", getTimeCost(task.timeMeasure(), "sslDurationMS"))
                    put(
                        "request_send_ms",
                        (getTimeCost(task.timeMeasure(), "requestHeadDurationMS") + getTimeCost(
                            task.timeMeasure(), "requestBodyDurationMS"
                        ))
                    )
                    put("ttfb_ms", getTimeCost(task.timeMeasure(), "ttfbMS"))
                    // Both parts are parsed as Float, so 120 and 380 give 500.0, and a missing key
                    // counts as 0.
                    val responseRecvTime = (endInfo?.get("responseHeadDurationMS") ?: "0").toFloat() + (endInfo?.get("responseBodyDurationMS") ?: "0").toFloat()
                    put("response_recv_ms", responseRecvTime) //选取最后一项
                    put("total_network_ms", getTimeCost(task.timeMeasure(), "totalDurationMS"))
                    val bodyBytes = endInfo?.get("responseBodyBytes")?.toLong()
                    put("bytes_rsp_body", bodyBytes) // 下载文件大小

                    // For example, 1048576 body bytes over 500 ms gives 1048576*8/1024/0.5 =
                    // 16384.0. A receive time of 0 gives 0 instead of dividing by zero.
                    val downLoadSpeed = if (responseRecvTime > 0) (((bodyBytes ?: 0) * 8) / 1024 / (responseRecvTime / 1000)) else 0
                    put("download_speed_kbps", downLoadSpeed) // (下载比特 / 1024) / （响应时长 / 1000）
                    // Puts the raw string when present, otherwise the Boolean false.
                    put("cdn_cache_hit", endInfo?.get("aliCdnHitCache") ?: false) // 是否阿里云边缘节点命中缓存
                    put("mini_game_engine_type", "taptap")    // taptap sdk固定值
                    // 基础参数
                    baseInfo.startEnvType?.let { put("start_env_type", it) }
                    baseInfo.miniGamePackageId?.let { put("mini_game_package_id", it) }
                    baseInfo.sessionId?.let { put("session_id", it) }
                    baseInfo.miniGameVersionId?.let { put("mini_game_version_id", it) }
                    baseInfo.pSessionId?.let { put("p_session_id", it) }
                    baseInfo.gameId?.let { put("game_id", it) }
                    put("auto_test", baseInfo.autoTest)
                    baseInfo.miniGameVersion?.let { put("mini_game_version", it) }
                    baseInfo.miniGameId?.let { put("mini_game_id", it) }
                    put("host_runtime_version", "2.19.0")
                    baseInfo.isDebug?.let { put("is_debug", it) }
                }
                HostTrackerLogUtils.sendApm(action = "download_network_detail", actionArgs = args)
            }catch (e: Throwable) { /* ignore */ }
        }
    }
}
