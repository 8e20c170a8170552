/*
 * Forwards TapDB calls from this process to a service in the main process over a bound AIDL
 * interface. It keeps a registration for each runtime so that the remote side can be initialized
 * again after each rebind. Public calls look up a registration, wrap the remote call in a
 * ServiceOperation and pass it to dispatch. Dispatch either runs the operation on the live
 * connection or queues it in state and starts binding. Connection callbacks, the bind timeout and
 * the retry timer all move operations between queued, in-flight and failed under one lock, and
 * remote calls are made after the lock is released.
 */
package com.taptap.instantgame.capability.dependency.tapdb

import android.content.ComponentName
import android.content.Context
import android.content.Intent
import android.content.ServiceConnection
import android.os.Binder
import android.os.Handler
import android.os.IBinder
import android.os.Looper
import android.util.Log
import java.util.Collections
import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.atomic.AtomicBoolean

/**
 * Process-wide singleton reached through getInstance; the private constructor keeps only the
 * application context.
 */
internal class TapDBProcessClient private constructor(context: Context) {
    /**
     * Wraps one remote call with its optional result callback; the same instance may be invoked
     * again on a later connection when it is re-queued.
     */
    class ServiceOperation(
        private val callback: TapDBResultCallback?,
        val replayOnDisconnect: Boolean = false,
        private val operation: (ITapDBMainProcessService, ITapDBCallback?) -> Unit,
    ) {
        /**
         * Makes the callback fire at most once, even if a remote result and a local failure race
         * for the same operation.
         */
        private val completed = AtomicBoolean(false)
        /**
         * Decides how disconnects treat the operation: without a callback it is re-queued, and
         * with one it fails unless replayOnDisconnect is set.
         */
        val expectsCallback: Boolean get() = callback != null

        fun invoke(service: ITapDBMainProcessService, callback: ITapDBCallback?) {
            operation(service, callback)
        }

        fun complete(errno: Int, message: String) {
            if (completed.compareAndSet(false, true)) {
                callback?.onResult(errno, message)
            }
        }

        /**
         * Reports errno 1001 with the given message through the once-only complete.
         */
        fun fail(message: String) {
            complete(1001, message)
        }
    }

    /**
     * Holds the result of dispatch's locked section: the service to call now if connected,
     * otherwise the operations that a failed bind attempt handed back.
     */
    data class DispatchResult(
        val service: ITapDBMainProcessService?,
        val failed: List<ServiceOperation>,
    )

    private val appContext = context.applicationContext
    /**
     * Single token passed to every initialize call this client makes, including replays after
     * rebinding.
     */
    private val owner = Binder()
    /**
     * Bind timeouts and retries run on the main looper.
     */
    private val handler = Handler(Looper.getMainLooper())
    /**
     * Guards service, state, binding and bindingRetryScheduled; remote calls and failure callbacks
     * are made after it is released.
     */
    private val lock = Any()
    private val registrations = ConcurrentHashMap<String, TapDBRuntimeRegistration>()
    /**
     * Holds the runtimes last reported in the foreground, so that onForeground can be replayed
     * after a rebind; it is updated even for runtimes with no registration.
     */
    private val foregroundRuntimeIds = Collections.newSetFromMap(ConcurrentHashMap<String, Boolean>())
    @Volatile
    private var service: ITapDBMainProcessService? = null
    /**
     * Holds queued and in-flight operations; every call on it is made while holding lock.
     */
    private val state = TapDBProcessState<ServiceOperation>()
    /**
     * True from a successful bindService until connection, timeout or disconnect; while it is
     * true, ensureBoundLocked does not bind again.
     */
    private var binding = false
    /**
     * Keeps at most one retry runnable pending.
     */
    private var bindingRetryScheduled = false

    private val connection = object : ServiceConnection {
        override fun onServiceConnected(name: ComponentName, binder: IBinder) {
            val connectedService = ITapDBMainProcessService.Stub.asInterface(binder)
            // state.connected hands back the operations queued while unbound; they are invoked on
            // the new service once the lock is released.
            val pending = synchronized(lock) {
                service = connectedService
                binding = false
                state.connected()
            }
            pending.forEach { operation -> invoke(operation, connectedService) }
            // Unbinds at once if no registration remains and the pending work has already
            // finished.
            releaseIfIdle()
        }

        override fun onServiceDisconnected(name: ComponentName) {
            val failed = synchronized(lock) {
                service = null
                binding = false
                // Callback-less operations are put back in the queue inside the filter; only the
                // ones with a callback are kept for failure.
                val retained = state.disconnected().filter { operation ->
                    // Operations without a callback are queued for the next connection;
                    // those awaiting a result fail.
                    if (!operation.expectsCallback) state.enqueue(operation)
                    operation.expectsCallback
                }
                // Rebinds right away while registrations or outstanding work exist; a bindService
                // failure adds the operations returned by state to the failed list.
                retained + if (registrations.isNotEmpty() || !state.isIdle()) ensureBoundLocked() else emptyList()
            }
            // Stop operations are replayable, so here they are re-queued instead of failing.
            handleFailed(failed, "TapDB main-process service disconnected")
            scheduleBindingRetry()
        }

        override fun onBindingDied(name: ComponentName) {
            // A dead binding is handled like a disconnect: work is failed or re-queued and a new
            // bind is started.
            onServiceDisconnected(name)
        }
    }

    fun initialize(runtimeId: String, callback: TapDBResultCallback? = null) {
        val registration = registrationFor(runtimeId, callback) ?: return
        // Sends the stored registration fields, so this call and a replay after rebinding carry
        // the same values.
        dispatch(callback, replay = false) { remote, listener ->
            remote.initialize(
                registration.runtimeId,
                registration.miniAppId,
                registration.region,
                registration.engineType,
                registration.sdkVersion,
                registration.hostVersion,
                null,
                owner,
                listener,
            )
        }
    }

    fun logEvent(
        runtimeId: String,
        name: String,
        propertiesJson: String?,
        callback: TapDBResultCallback?,
    ) {
        val registration = registrationFor(runtimeId, callback) ?: return
        // A null propertiesJson is sent as an empty string; logPurchasedEvent does the same.
        dispatch(callback, replay = false) { remote, listener ->
            remote.logEvent(registration.runtimeId, name, propertiesJson.orEmpty(), listener)
        }
    }

    fun logPurchasedEvent(
        runtimeId: String,
        orderId: String,
        product: String,
        amount: Double,
        currencyType: String,
        payment: String,
        propertiesJson: String?,
        callback: TapDBResultCallback?,
    ) {
        val registration = registrationFor(runtimeId, callback) ?: return
        dispatch(callback, replay = false) { remote, listener ->
            remote.logPurchasedEvent(
                registration.runtimeId,
                orderId,
                product,
                amount,
                currencyType,
                payment,
                propertiesJson.orEmpty(),
                listener,
            )
        }
    }

    fun onBackground(runtimeId: String) {
        // The foreground set is updated before the registration check, so a later rebind replays
        // the right state even if this runtime registers afterwards.
        foregroundRuntimeIds.remove(runtimeId)
        val registration = registrationFor(runtimeId, null) ?: return
        // Has no callback, so if the connection drops this call is re-queued rather than failed.
        dispatch(null, replay = false) { remote, _ ->
            remote.onBackground(registration.runtimeId)
        }
    }

    fun onForeground(runtimeId: String) {
        foregroundRuntimeIds.add(runtimeId)
        val registration = registrationFor(runtimeId, null) ?: return
        dispatch(null, replay = false) { remote, _ ->
            remote.onForeground(registration.runtimeId)
        }
    }

    fun register(
        registration: TapDBRuntimeRegistration,
        callback: TapDBResultCallback? = null,
    ) {
        // A later register with the same runtimeId replaces the entry, which makes any pending
        // stop for the old instance stale.
        synchronized(lock) {
            registrations[registration.runtimeId] = registration
        }
        // An unavailable registration is still stored, so later calls for this runtime report its
        // errno instead of 1001, and stop can remove it.
        if (registration.unavailableErrno != 0) {
            callback?.onResult(registration.unavailableErrno, "TapDB unavailable")
            return
        }
        dispatch(callback, replay = false) { remote, listener ->
            remote.initialize(
                registration.runtimeId,
                registration.miniAppId,
                registration.region,
                registration.engineType,
                registration.sdkVersion,
                registration.hostVersion,
                null,
                owner,
                listener,
            )
        }
    }

    fun setUser(runtimeId: String, callback: TapDBResultCallback? = null) {
        val registration = registrationFor(runtimeId, callback) ?: return
        dispatch(callback, replay = false) { remote, listener ->
            remote.setUser(registration.runtimeId, listener)
        }
    }

    fun stop(runtimeId: String) {
        foregroundRuntimeIds.remove(runtimeId)
        val registration = registrations[runtimeId] ?: return
        // An unavailable runtime was never initialized remotely, so it is dropped locally and the
        // binding is released if idle.
        if (registration.unavailableErrno != 0) {
            synchronized(lock) {
                registrations.remove(runtimeId, registration)
                releaseIfIdleLocked()
            }
            return
        }
        dispatchStop(runtimeId, registration)
    }

    private fun dispatchStop(runtimeId: String, registration: TapDBRuntimeRegistration) {
        // On errno 0, removes the registration only if it is still this instance and may then
        // unbind; on any other errno, retries the stop after BIND_RETRY_DELAY_MILLIS.
        val stopCallback = object : TapDBResultCallback {
            override fun onResult(errno: Int, message: String) {
                if (errno == 0) {
                    synchronized(lock) {
                        if (registrations[runtimeId] === registration) {
                            registrations.remove(runtimeId, registration)
                        }
                        releaseIfIdleLocked()
                    }
                    return
                }
                Log.w(TAG, "TapDB runtime stop failed: $message")
                scheduleStopRetry(runtimeId, registration)
            }
        }
        // replay = true keeps the stop queued across disconnects and bind failures instead of
        // failing it.
        dispatch(callback = stopCallback, replay = true) { remote, listener ->
            val current = synchronized(lock) { registrations[runtimeId] === registration }
            if (current) {
                remote.stop(registration.runtimeId, listener)
            } else {
                runCatching { listener?.onResult(0, "stop:stale") }
            }
        }
    }

    private fun dispatch(
        callback: TapDBResultCallback?,
        replay: Boolean = false,
        operation: (ITapDBMainProcessService, ITapDBCallback?) -> Unit,
    ) {
        // While connected, the operation is tracked as in flight under the lock, so a disconnect
        // before invoke still sees it; otherwise it is queued and binding starts.
        val queued = ServiceOperation(callback, replay, operation)
        val result = synchronized(lock) {
            val connected = service
            if (connected != null) {
                state.trackInFlight(queued)
                DispatchResult(connected, emptyList())
            } else {
                state.enqueue(queued)
                DispatchResult(null, ensureBoundLocked())
            }
        }
        // Only a bindService failure yields failed operations; they are re-queued or failed, and a
        // retry is scheduled if work remains.
        handleFailed(result.failed, "TapDB main-process service is unavailable")
        scheduleBindingRetry()
        result.service?.let { remote -> invoke(queued, remote) }
    }

    /**
     * Caller must hold lock. Returns operations to fail only when bindService returns false or
     * throws; on success it returns an empty list and arms a timeout.
     */
    private fun ensureBoundLocked(): List<ServiceOperation> {
        if (binding || service != null) return emptyList()
        // Hands state the registration replays (initialize, plus onForeground for foreground
        // runtimes) for the coming connection.
        state.prepareForBinding(registrationOperations())
        binding = true
        // An exception from bindService counts as a failed bind.
        val bound = runCatching {
            appContext.bindService(
                Intent().setClassName(appContext.packageName, SERVICE_CLASS_NAME),
                connection,
                Context.BIND_AUTO_CREATE,
            )
        }.getOrDefault(false)
        if (!bound) {
            binding = false
            return state.bindingFailed()
        }
        handler.postDelayed(
            {
                val failed = synchronized(lock) {
                    // Acts only if this bind is still pending; a connection or disconnect that
                    // already cleared binding makes the timeout a no-op.
                    if (binding && service == null) {
                        binding = false
                        state.bindingFailed()
                    } else {
                        emptyList()
                    }
                }
                if (failed.isNotEmpty()) {
                    // Drops the abandoned bind before failing its work and scheduling a retry.
                    runCatching { appContext.unbindService(connection) }
                    handleFailed(failed, "TapDB main-process service binding timed out")
                    Log.e(TAG, "TapDB main-process service binding timed out")
                    scheduleBindingRetry()
                }
            },
            BIND_TIMEOUT_MILLIS,
        )
        return emptyList()
    }

    /**
     * Example: a stop (callback, replayable) and an onForeground (no callback) are re-queued,
     * while a logEvent with a callback gets errno 1001 and the description.
     */
    private fun handleFailed(operations: List<ServiceOperation>, description: String) {
        // Replayable and callback-less operations are queued again; the others fail.
        operations.filter { !it.expectsCallback || it.replayOnDisconnect }
            .takeIf { it.isNotEmpty() }
            ?.let { replay -> synchronized(lock) { replay.forEach(state::enqueue) } }
        operations.filter { it.expectsCallback && !it.replayOnDisconnect }.forEach { it.fail(description) }
    }

    /**
     * Runs when operation.invoke throws; if state no longer tracks the operation, it was already
     * handled and nothing happens.
     */
    private fun handleInvocationFailure(
        operation: ServiceOperation,
        remote: ITapDBMainProcessService,
        description: String,
    ) {
        val failed = synchronized(lock) {
            if (!state.completeInFlight(operation)) {
                emptyList()
            } else if (service?.asBinder() == remote.asBinder()) {
                service = null
                binding = false
                listOf(operation) + state.disconnected() +
                    if (registrations.isNotEmpty() || !state.isIdle()) ensureBoundLocked() else emptyList()
            } else {
                // The service has already changed, so only this operation fails; a bind starts if
                // neither a connection nor a bind exists while work remains.
                if (service == null && !binding && (registrations.isNotEmpty() || !state.isIdle())) {
                    ensureBoundLocked()
                }
                listOf(operation)
            }
        }
        if (failed.isEmpty()) return
        handleFailed(failed, description)
        releaseIfIdle()
        scheduleBindingRetry()
    }

    /**
     * Tracks the operation in flight only if remote is still the current service. Otherwise it is
     * untracked and, if it was still tracked, either moved to the new service or passed to
     * handleFailed.
     */
    private fun invoke(operation: ServiceOperation, remote: ITapDBMainProcessService) {
        val trackedOnCurrent = synchronized(lock) {
            if (service?.asBinder() == remote.asBinder()) {
                state.trackInFlight(operation)
                true
            } else {
                false
            }
        }
        if (!trackedOnCurrent) {
            var trackedOnOriginalConnection = false
            var current: ITapDBMainProcessService? = null
            synchronized(lock) {
                trackedOnOriginalConnection = state.completeInFlight(operation)
                current = service
            }
            if (trackedOnOriginalConnection) {
                val connected = current
                // Operations with a callback are not moved to another connection here;
                // callback-less ones move on to the current service.
                if (operation.expectsCallback || connected == null) {
                    handleFailed(listOf(operation), "TapDB main-process service disconnected")
                } else {
                    invoke(operation, connected)
                }
                releaseIfIdle()
            }
            return
        }
        // The listener untracks the operation first and completes it only if it was still tracked,
        // so a result that arrives after a failure on disconnect is dropped.
        val listener = if (operation.expectsCallback) object : ITapDBCallback.Stub() {
            override fun onResult(errno: Int, description: String?) {
                val tracked = synchronized(lock) { state.completeInFlight(operation) }
                if (tracked) operation.complete(errno, description.orEmpty())
                releaseIfIdle()
            }
        } else {
            null
        }
        // Callback-less operations get no result, so they leave in-flight as soon as the call
        // returns; a thrown exception goes to handleInvocationFailure.
        runCatching { operation.invoke(remote, listener) }
            .onSuccess { if (!operation.expectsCallback) { synchronized(lock) { state.completeInFlight(operation) }; releaseIfIdle() } }
            .onFailure { throwable ->
                handleInvocationFailure(operation, remote, "TapDB service call failed")
                Log.w(TAG, "TapDB service call failed", throwable)
            }
    }

    private fun registrationFor(
        runtimeId: String,
        callback: TapDBResultCallback?,
    ): TapDBRuntimeRegistration? {
        // Reports through the callback and returns null when the runtime is unknown (errno 1001)
        // or unavailable (its unavailableErrno).
        val registration = registrations[runtimeId]
        if (registration == null) {
            callback?.onResult(1001, "TapDB context is not initialized")
            return null
        }
        if (registration.unavailableErrno != 0) {
            callback?.onResult(registration.unavailableErrno, "TapDB unavailable")
            return null
        }
        return registration
    }

    /**
     * Builds callback-less replay operations for each available registration in runtimeId order.
     * Example: registrations a and b, with b in the foreground, give initialize a, initialize b,
     * onForeground b.
     */
    private fun registrationOperations(): List<ServiceOperation> {
        val current = registrations.values
            .filter { it.unavailableErrno == 0 }
            .sortedBy { it.runtimeId }
            .flatMap { registration ->
                buildList {
                    add(
                        ServiceOperation(null, replayOnDisconnect = false) { remote, _ ->
                            remote.initialize(
                                registration.runtimeId,
                                registration.miniAppId,
                                registration.region,
                                registration.engineType,
                                registration.sdkVersion,
                                registration.hostVersion,
                                null,
                                owner,
                                null,
                            )
                        },
                    )
                    if (foregroundRuntimeIds.contains(registration.runtimeId)) {
                        add(
                            ServiceOperation(null, replayOnDisconnect = false) { remote, _ ->
                                remote.onForeground(registration.runtimeId)
                            },
                        )
                    }
                }
            }
        return current
    }

    private fun releaseIfIdle() {
        synchronized(lock) {
            releaseIfIdleLocked()
        }
    }

    /**
     * Caller must hold lock. Unbinds only when nothing is registered, no bind is pending, state is
     * idle and a service is connected; service is cleared first, so later dispatches start a fresh
     * bind.
     */
    private fun releaseIfIdleLocked() {
        if (registrations.isEmpty() && !binding && state.isIdle() && service != null) {
            service = null
            runCatching { appContext.unbindService(connection) }
                .onFailure { exception ->
                    Log.w(TAG, "TapDB main-process service unbind failed", exception)
                }
        }
    }

    private fun scheduleBindingRetry() {
        val shouldSchedule = synchronized(lock) {
            // The last condition groups as (registrations empty && state idle), since && binds
            // tighter than ||.
            if (bindingRetryScheduled || binding || service != null ||
                registrations.isEmpty() && state.isIdle()
            ) {
                false
            } else {
                bindingRetryScheduled = true
                true
            }
        }
        if (!shouldSchedule) return
        handler.postDelayed(
            {
                val failed = synchronized(lock) {
                    bindingRetryScheduled = false
                    // Rechecked after the delay, since a connection or bind may have happened
                    // meanwhile.
                    if (service == null && !binding && (registrations.isNotEmpty() || !state.isIdle())) {
                        ensureBoundLocked()
                    } else {
                        emptyList()
                    }
                }
                handleFailed(failed, "TapDB main-process service binding failed")
                // Reschedules only if this attempt started no bind, so a failing bindService is
                // retried every BIND_RETRY_DELAY_MILLIS while work remains.
                scheduleBindingRetry()
            },
            BIND_RETRY_DELAY_MILLIS,
        )
    }

    private fun scheduleStopRetry(runtimeId: String, registration: TapDBRuntimeRegistration) {
        handler.postDelayed(
            {
                // The retry is dropped if the runtime was removed or re-registered during the
                // delay.
                val current = synchronized(lock) { registrations[runtimeId] === registration }
                if (current) {
                    dispatchStop(runtimeId, registration)
                }
            },
            BIND_RETRY_DELAY_MILLIS,
        )
    }

    companion object {
        private const val TAG = "TapDBProcessClient"
        private const val SERVICE_CLASS_NAME =
            "com.taptap.instantgame.capability.statistics.tapdb.TapDBMainProcessService"
        /**
         * Time a started bind has to connect before its work is failed or re-queued.
         */
        private const val BIND_TIMEOUT_MILLIS = 5_000L
        private const val BIND_RETRY_DELAY_MILLIS = 3_000L

        @Volatile
        private var instance: TapDBProcessClient? = null

        /**
         * Double-checked lazy creation; the first caller's context supplies the application
         * context used from then on.
         */
        fun getInstance(context: Context): TapDBProcessClient =
            instance ?: synchronized(this) {
                instance ?: TapDBProcessClient(context).also { instance = it }
            }
    }
}
