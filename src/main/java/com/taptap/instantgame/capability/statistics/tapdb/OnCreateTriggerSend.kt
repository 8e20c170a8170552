/*
 * Starts the service's foreground send without suspending the caller.
 */
package com.taptap.instantgame.capability.statistics.tapdb

internal fun TapDBMainProcessService.onCreateTriggerSend() {
    triggerForegroundSend()
}
