/*
 * Finishes an identity request for one runtime. It first checks that the runtime's state is
 * unchanged, then takes the callbacks waiting on the identity gate and resolves the user id from
 * the response, the stored container id, the requested id and currentTapTapId(). It applies the
 * result through synchronizeUser. A stale request fails every waiting callback with 1001. When no
 * id resolves, the runtime is still synchronized, a retry is scheduled, and callbacks get 1001, or
 * 1004 if persistence failed.
 */
package com.taptap.instantgame.capability.statistics.tapdb

import android.util.Log

import com.taptap.instantgame.capability.dependency.tapdb.ITapDBCallback

internal suspend fun TapDBMainProcessService.requestIdentityFlow(
    runtimeId: String,
    state: TapDBMainProcessService.RuntimeState,
    identityGeneration: Long,
    identityResponse: TapDBIdentityResponse?,
    requestedTapTapId: String?,
) {
    val currentState = runtimes[runtimeId]
    // The runtime was replaced or re-identified while the request was in flight.
    if (
        currentState == null ||
        currentState !== state ||
        currentState.identityGeneration != identityGeneration
    ) {
        // The gate is completed even for a stale request, so callbacks already queued on it are
        // still answered.
        state.identityRequestGate.complete().forEach { callback ->
            result(callback, 1001, "setUser:fail context changed")
        }
        return
    }
    // These callbacks are answered only after synchronizeUser returns, so each one reports whether
    // persistence actually succeeded.
    val callbacks = state.identityRequestGate.complete()
    val tapTapId = currentTapTapId()
    state.containerTapTapId = tapTapId
    val resolvedUserId = TapDBIdentityResolution.resolve(
        authorizedIdentity = identityResponse,
        authorizedUserId = state.containerUserId,
        lifecycleUserId = requestedTapTapId,
        facadeUserId = tapTapId,
    )
    // Normalization can give null, which sends control to the anonymous branch below.
    state.containerUserId = normalizedContainerUserId(resolvedUserId)
    if (state.containerUserId != null) {
        val applied = synchronizeUser(
            senderId = runtimeId,
            state = state,
            callback = null,
            refreshIdentity = false,
        )
        callbacks.forEach { callback ->
            result(
                callback = callback,
                code = if (applied) 0 else 1004,
                message = if (applied) "setUser:ok" else "setUser:fail persistence",
            )
        }
        return
    }

    if (identityResponse == null) {
        Log.w("TapDBMainService", "TapDB identity request failed; using anonymous runtime")
    } else {
        Log.w("TapDBMainService", "TapDB identity response was invalid; using anonymous runtime")
    }
    val apiFallbackApplied = synchronizeUser(
        senderId = runtimeId,
        state = state,
        callback = null,
        refreshIdentity = false,
    )
    // The retry is scheduled only after the anonymous sync and uses the same identityGeneration
    // that was checked above.
    scheduleIdentityRetry(runtimeId, state, identityGeneration)
    callbacks.forEach { callback ->
        result(
            callback = callback,
            code = when {
                // A persistence failure takes priority. If synchronizeUser returned false the code
                // is 1004, otherwise it is 1001 because the identity is still missing.
                !apiFallbackApplied -> 1004
                else -> 1001
            },
            message = if (apiFallbackApplied) {
                "setUser:fail identity unavailable"
            } else {
                "setUser:fail persistence"
            },
        )
    }
}
