/*
 * Clears the runtime's pending background retry, then synchronizes the user and settles a known
 * background runtime, rescheduling the retry if either step fails.
 */
package com.taptap.instantgame.capability.statistics.tapdb

internal suspend fun TapDBMainProcessService.scheduleBackgroundRetryBody(
    runtimeId: String,
) {
    pendingBackgroundRetries.remove(runtimeId)
    val state = runtimes[runtimeId] ?: return
    if (state.foreground) return
    if (!synchronizeUser(runtimeId, state, null)) {
        scheduleBackgroundRetry(runtimeId)
        return
    }
    if (!settleRuntime(runtimeId, state)) scheduleBackgroundRetry(runtimeId)
}
