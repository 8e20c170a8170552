package unnamed

import com.taptap.instantgame.capability.dependency.utils.HostTrackerLogUtils
import org.json.JSONObject

/**
 * Sends one bridge call's APM record to the host's tracker: a sync call is recorded with -1 as
 * its duration, an async one with the time from its start (LaunchTaskCoroutine.recordSyncCall)
 * to its end (LaunchBridgeCoroutine.endAsyncCall).
 */
object ApmReporter {
    @JvmStatic
    fun reportAsyncCallEnd(
        category: String?,
        className: String?,
        methodName: String?,
        status: String,
        duration: Long,
        errorCode: Int?,
        message: String?,
    ) {
        // A null value leaves its key out of the record.
        val args = JSONObject()
            .put("sessionId", BridgeUtils.apmSessionId)
            .put("category", category)
            .put("className", className)
            .put("methodName", methodName)
            .put("status", status)
            .put("duration", duration)
            .put("errno", errorCode)
            .put("errMsg", message)
        HostTrackerLogUtils.sendApm("bridge_call", args)
    }
}
