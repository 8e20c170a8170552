package com.taptap.instantgame.capability.statistics.tapdb

import android.app.Service
import com.taptap.instantgame.capability.dependency.tapdb.ITapDBCallback
import com.taptap.instantgame.net.TapInstantGameApi
import java.util.Collections
import java.util.concurrent.CancellationException
import java.util.concurrent.ConcurrentHashMap
import kotlinx.coroutines.delay
import kotlinx.coroutines.isActive
import kotlinx.coroutines.launch
import unnamed.CoroutineScope2

class TapDBMainProcessService : Service() {
    private val scope = CoroutineScope2()
    private val runtimes = ConcurrentHashMap<String, RuntimeState>()
    private val pendingForegroundRetries = Collections.newSetFromMap(ConcurrentHashMap<String, Boolean>())
    private val pendingBackgroundRetries = Collections.newSetFromMap(ConcurrentHashMap<String, Boolean>())
    private val pendingStopRetries = TapDBLifecycleRetryRegistry()

    private fun requestIdentity(
        runtimeId: String,
        state: RuntimeState,
        callback: ITapDBCallback? = null,
    ) {
        // If the gate does not begin a new request, nothing else happens here: no generation bump
        // and no network call.
        if (!state.identityRequestGate.begin(callback)) return
        // Bumping the generation makes any response still in flight stale, so only the latest
        // request's response is applied.
        state.identityGeneration += 1
        val identityGeneration = state.identityGeneration
        // The TapTap id is captured before the network call so that an account switch during the
        // request can be detected after the response arrives.
        val requestedTapTapId = currentTapTapId()
        val miniAppId = state.session.descriptor.miniAppId
        val region = state.session.descriptor.region
        scope.launch {
            val response = try {
                TapInstantGameApi.get<TapDBIdentityResponse>(
                    if (region == TapDBRegion.GLOBAL) "/mi/identity/v1/info" else "/identity/v1/info",
                    miniAppId
                )
            } catch (e: CancellationException) {
                // Cancellation is rethrown so a cancelled scope stops here. Any other failure
                // becomes a null response and still goes through resolution.
                throw e
            } catch (e: Throwable) {
                null
            }
            // A cancelled coroutine must not touch runtime state.
            if (!isActive) return@launch
            enqueueOperation {
                val activeState = runtimes[runtimeId] ?: return@enqueueOperation
                // A newer request or a replaced runtime makes this response stale.
                if (activeState !== state || activeState.identityGeneration != identityGeneration) return@enqueueOperation
                val callbacks = activeState?.identityRequestGate?.finish(activeState.identityRequestGate.token)
                    ?: mutableListOf()
                val sourceForResolution = activeState.session.withTapTapId(requestedTapTapId)
                // Resolution order is the identity already held by the session, then the server
                // response, then resolve with null.
                when (
                    val result = sourceForResolution.identity?.let {
                        HttpTapDBIdentityApi.resolve(sourceForResolution, it)
                    } ?: response?.let {
                        HttpTapDBIdentityApi.resolve(sourceForResolution, it)
                    } ?: HttpTapDBIdentityApi.resolve(sourceForResolution, null)
                ) {
                    is TapDBIdentityResult.Success -> {
                        val currentSource = activeState.session.withTapTapId(currentTapTapId())
                        // The account changed while the request was running, so this result
                        // belongs to the old account. Retry after RETRY_DELAY_MS with the same
                        // callbacks.
                        if (requestedTapTapId != currentTapTapId()) {
                            activeState.identityRequestGate.retryLatestAfterSupersede(callbacks, RETRY_DELAY_MS) {
                                requestIdentity(
                                    runtimeId = runtimeId,
                                    state = activeState,
                                    callback = it
                                )
                            }
                            return@enqueueOperation
                        }
                        // The session key for the current account differs. Without a stable
                        // identity, fall back and report NOT_PRIVACY_AUTHORIZED; otherwise retry.
                        if (currentSource.sessionKey != activeState.session.sessionKey) {
                            if (currentSource.stableIdentity == null) {
                                applyStableIdentity(activeState)
                                callbacks.forEach { it.onResult(TapDBErrorCode.NOT_PRIVACY_AUTHORIZED, "No stable identity") }
                            } else {
                                activeState.identityRequestGate.retryLatestAfterSupersede(callbacks, RETRY_DELAY_MS) {
                                    requestIdentity(
                                        runtimeId = runtimeId,
                                        state = activeState,
                                        callback = it
                                    )
                                }
                            }
                            return@enqueueOperation
                        }
                        // The session is replaced before USER_ID is published, so the published id
                        // matches the stored session.
                        activeState.session = applyStableIdentity(activeState, result.tapTapId)
                        activeState.sessionHandler.sync {
                            if (isActive) {
                                publish(SystemProperties.USER_ID, result.tapTapId)
                            }
                        }
                        callbacks.forEach { it.onResult(TapDBErrorCode.SUCCESS, "") }
                    }
                    TapDBIdentityResult.Conflict -> {
                        // Conflict and the other fatal results queue a stop before the callbacks
                        // hear about the failure.
                        queuePendingStop(activeState)
                        reportFatalIdentityResult(activeState, callbacks, "User id bound conflicts with TapTap account")
                    }
                    is TapDBIdentityResult.HttpClientError -> {
                        queuePendingStop(activeState)
                        reportFatalIdentityResult(activeState, callbacks, "HTTP 4xx, code=${result.code}")
                    }
                    TapDBIdentityResult.Unauthorized -> {
                        queuePendingStop(activeState)
                        reportFatalIdentityResult(activeState, callbacks, "HTTP 401 or 403")
                    }
                    is TapDBIdentityResult.HttpServerError,
                    is TapDBIdentityResult.Transient,
                    is TapDBIdentityResult.ServerTrackingFailure,
                    -> {
                        // Retryable failures also queue a stop. The stable-identity fallback
                        // applies only when no other identity request is pending.
                        queuePendingStop(activeState)
                        if (!activeState.identityRequestGate.hasPending) {
                            applyStableIdentity(activeState)
                        }
                        activeState.identityRequestGate.retryLatestAfterSupersede(callbacks, RETRY_DELAY_MS) {
                            requestIdentity(
                                runtimeId = runtimeId,
                                state = activeState,
                                callback = it
                            )
                        }
                    }
                }
            }
        }
    }

    /**
     * Callback exceptions are discarded so that reporting a result never aborts the caller.
     */
    private fun result(callback: ITapDBCallback?, code: Int, message: String) {
        runCatching { callback?.onResult(code, message) }
    }

    private fun scheduleForegroundRetry(runtimeId: String) {
        // The set removes duplicates: at most one foreground retry is pending per runtime.
        if (!pendingForegroundRetries.add(runtimeId)) return
        scope.launch {
            delay(RETRY_DELAY_MS)
            enqueueOperation {
                pendingForegroundRetries.remove(runtimeId)
                val state = runtimes[runtimeId] ?: return@enqueueOperation
                if (!isGenerationCurrent(state)) return@enqueueOperation
                // The foreground notification waits until no identity request is pending, checking
                // again every RETRY_DELAY_MS.
                if (!state.identityRequestGate.hasPending) {
                    state.sessionHandler.notifyForeground()
                } else {
                    scheduleForegroundRetry(runtimeId)
                }
            }
        }
    }

    private fun scheduleBackgroundRetry(runtimeId: String) {
        if (!pendingBackgroundRetries.add(runtimeId)) return
        scope.launch {
            delay(RETRY_DELAY_MS)
            enqueueOperation {
                pendingBackgroundRetries.remove(runtimeId)
                val state = runtimes[runtimeId] ?: return@enqueueOperation
                if (!isGenerationCurrent(state)) return@enqueueOperation
                if (!state.identityRequestGate.hasPending) {
                    state.sessionHandler.notifyBackground()
                } else {
                    scheduleBackgroundRetry(runtimeId)
                }
            }
        }
    }

    private fun scheduleIdentityRetry(runtimeId: String, state: RuntimeState, generation: Long) {
        scope.launch {
            delay(RETRY_DELAY_MS)
            enqueueOperation {
                // Skipped if the runtime stopped or a newer identity request started after this
                // retry was scheduled.
                if (!state.stopped && state.identityGeneration == generation) {
                    requestIdentity(runtimeId, state)
                }
            }
        }
    }

    private fun scheduleStopRetry(runtimeId: String) {
        if (!pendingStopRetries.schedule(runtimeId)) return
        scope.launch {
            delay(RETRY_DELAY_MS)
            enqueueOperation {
                pendingStopRetries.remove(runtimeId)
                val state = runtimes[runtimeId]
                // The stop is retried only while the runtime is still registered and marked
                // stopped.
                if (state?.stopped == true) {
                    stopContext(state.session)
                    cleanupStoppedContext(runtimeId, state)
                }
            }
        }
    }

    /**
     * Ids that are already scoped are returned unchanged, so scoping is never applied twice.
     */
    private fun scopedPersistedDeviceId(runtimeId: String, deviceId: String): String =
        if (TapDBDeviceId.isScoped(deviceId)) deviceId
        else TapDBDeviceId.scope(runtimeId, deviceId, persistentDeviceSalt(runtimeId))

    private suspend fun setUser(runtimeId: String, callback: ITapDBCallback?) {
        val state = runtimes[runtimeId] ?: run {
            // Code 1001 tells the caller that no context exists for this runtime id.
            result(callback, 1001, "TapDB context is not initialized")
            return
        }
        requestIdentity(runtimeId, state, callback)
    }

    companion object {
        /**
         * One delay is shared by every retry: identity, foreground, background and stop.
         */
        private const val RETRY_DELAY_MS = 3_000L
    }
}
