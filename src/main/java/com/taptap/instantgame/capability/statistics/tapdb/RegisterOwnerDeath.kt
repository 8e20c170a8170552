/*
 * Passes a runtime owner's death, with its connection generation, to the service's handler.
 */
package com.taptap.instantgame.capability.statistics.tapdb

internal suspend fun TapDBMainProcessService.handleRegisteredOwnerDeath(
    runtimeId: String,
    connectionGeneration: Long,
) {
    handleOwnerDeath(runtimeId, connectionGeneration)
}
