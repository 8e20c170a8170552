/*
 * Clears the pending foreground retry and calls foreground only if foreground was requested but
 * the known runtime is still in the background.
 */
package com.taptap.instantgame.capability.statistics.tapdb

internal suspend fun TapDBMainProcessService.scheduleForegroundRetryBody(
    runtimeId: String,
) {
    pendingForegroundRetries.remove(runtimeId)
    val state = runtimes[runtimeId] ?: return
    if (
        runtimeId in requestedForegroundRuntimes &&
        !state.foreground
    ) {
        foreground(runtimeId)
    }
}
