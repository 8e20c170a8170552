/*
 * Delegates to the service's foreground tick, suspending until it completes.
 */
package com.taptap.instantgame.capability.statistics.tapdb

internal suspend fun TapDBMainProcessService.onCreateTickForeground() {
    tickForegroundRuntimes()
}
