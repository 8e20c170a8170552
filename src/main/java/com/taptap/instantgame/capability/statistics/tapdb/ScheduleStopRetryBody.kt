/*
 * Stops the runtime only when a pending stop retry for it is consumed.
 */
package com.taptap.instantgame.capability.statistics.tapdb

internal suspend fun TapDBMainProcessService.scheduleStopRetryBody(
    runtimeId: String,
) {
    if (!pendingStopRetries.consume(runtimeId)) return
    stopRuntime(runtimeId)
}
