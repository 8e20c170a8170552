/*
 * Requests identity again only if the same state object is still registered, its generation is
 * unchanged and it still has no container user id.
 */
package com.taptap.instantgame.capability.statistics.tapdb

internal fun TapDBMainProcessService.scheduleIdentityRetryBody(
    runtimeId: String,
    state: TapDBMainProcessService.RuntimeState,
    generation: Long,
) {
    val retryState = runtimes[runtimeId]
    if (
        retryState === state &&
        state.identityGeneration == generation &&
        state.containerUserId == null
    ) {
        requestIdentity(runtimeId, state)
    }
}
