/*
 * Runs one game launch through the DRADABEX runtime. start checks the request, consumes a matching
 * resource ticket, registers a container listener and a cancel callback, then dispatches a command
 * within the request deadline and reports the outcome to sink. Exit paths end in release, which
 * removes the ticket and both registrations, and often in requestStop, which queues a single stop
 * event. The completion mutex orders phase changes between start, stop and finishSession, while
 * container events and the cancel signal can end the session from other threads.
 */
package unnamed

import android.util.Log

import java.util.UUID
import java.util.concurrent.CancellationException
import java.util.concurrent.atomic.AtomicBoolean

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.coroutineScope
import kotlinx.coroutines.launch
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock
import kotlinx.coroutines.withTimeoutOrNull

class GameLaunchSession(
    private val request: LaunchRequest,
    private val sink: RequestTask,
    private val container: CameraManagerBase,
    private val control: Engine,
    private val tickets: HostBridge2,
    private val precheckedFamily: RuntimeFamily,
    private val clock: () -> Long,
) {
    val cancellation = DispatchFunction(1)
    /**
     * Built once per object from the request's identity fields and the clock reading at
     * construction; its envelope identifies this launch in every event sent to sink and to the
     * host.
     */
    val session = DradabexSession(
        LaunchKey(request.packageName, request.handleKey, request.launchPath, request.versionCode),
        clock(),
    )
    /**
     * Undo actions set by start; release invokes and clears each, so they stay null when start
     * returns before registering.
     */
    private var containerRegistration: (() -> Unit)? = null
    private var timeoutRegistration: (() -> Unit)? = null
    /**
     * Guards reads and writes of session.phase shared by start, stop and finishSession.
     */
    private val completion = Mutex()
    /**
     * Container events run stop here rather than on the listener's thread, since stop suspends on
     * the mutex; SupervisorJob keeps one failed stop from cancelling the others.
     */
    private val scope = CoroutineScope(SupervisorJob() + Dispatchers.Default)
    /**
     * Tested and set under this object's lock, so requestStop queues at most one stop event.
     */
    @Volatile
    private var stopSent = false
    /**
     * Set by release; later release calls return at once.
     */
    @Volatile
    private var finished = false
    /**
     * Recorded before any check, so release removes this handle from tickets.table on every exit
     * path, even those that return before the ticket is taken.
     */
    @Volatile
    private var ticketKey: String? = null

    suspend fun start() {
        ticketKey = request.artifact.handle
        // Checked before any ticket or listener work, so a request that is already cancelled only
        // cancels the session and removes the key.
        if (request.cancelSignal.isCancelled()) {
            session.cancel()
            release()
            throw CancellationException("dradabex start cancelled before dispatch")
        }
        if (precheckedFamily != RuntimeFamily.DRADABEX) {
            Log.w("NshGame", "dradabex_start_rejected:engine_not_supported")
            finishWith(
                "engine_not_supported",
                mapOf("engine" to precheckedFamily.name),
            )
            return
        }
        if (session.envelope.launchId.isEmpty() ||
            session.envelope.sessionId.isEmpty() ||
            session.envelope.requestToken.isEmpty() ||
            session.envelope.mode < 0
        ) {
            // When several fields are bad, the first matching branch names the key: an empty
            // requestToken reports request even if launchId is also empty.
            val missing = when {
                session.envelope.requestToken.isEmpty() -> "request"
                session.envelope.mode < 0 -> "generation"
                session.envelope.launchId.isEmpty() -> "id"
                else -> "session"
            }
            Log.w("NshGame", "dradabex_start_rejected:missing=$missing")
            finishWith("invalid_request", mapOf("key" to missing))
            return
        }

        val authority = request.artifact
        // A ticket is single-use: it is taken out of the registry whether or not it matches.
        val descriptor = synchronized(tickets.table) {
            val entry = tickets.table[authority.handle]
            if (entry != null) {
                tickets.table.remove(authority.handle)
                // All three must hold: the owner equals the bridge's current value, the factory
                // equals this envelope, and the logger targets the artifact's sdkIdentity; any
                // miss yields null and the ticket_unknown failure.
                if (entry.ownerKey == tickets.currentValue() &&
                    entry.factory == session.envelope &&
                    entry.logger.target == authority.sdkIdentity
                ) {
                    return@synchronized entry.logger
                }
            }
            null
        } ?: run {
            Log.w("NshGame", "dradabex_start_rejected:ticket_unknown")
            finishWith(
                "resource_unavailable",
                mapOf("reason" to "ticket_unknown"),
            )
            return
        }
        // A matched ticket still needs both a resource path and a descriptor hash before dispatch.
        if (descriptor.status.resourcePath.isEmpty() || descriptor.status.descriptorSha.isEmpty()) {
            Log.w("NshGame", "dradabex_start_rejected:ticket_evidence_missing")
            finishWith(
                "resource_unavailable",
                mapOf("reason" to "ticket_evidence_missing"),
            )
            return
        }
        Log.i(
            "NshGame",
            "dradabex_resource_ticket:owner=runtime,verified=false,container=lite.local.instantgame:container-sce:2.19.0-litelocal.3,engine=com.taptap.thirdLib:sce-dradabex:1.35.1,descriptor_sha_len=${descriptor.status.descriptorSha.length}",
        )

        // compareAndSet lets the listener close run at most once, whichever path triggers it.
        val active = AtomicBoolean(true)
        val listenerHandle = GameHostBridge.registerEventListener(
            DradabexContainerListener(active, ::onContainerEvent),
        )
        containerRegistration = { if (active.compareAndSet(true, false)) listenerHandle.close() }
        // Once the request is cancelled, onDispatchTimeout reports a timeout; the returned
        // function unregisters this callback in release.
        timeoutRegistration = request.cancelSignal.onCancel {
            onDispatchTimeout()
        }
        // The limit is the time left until timeoutAt, floored at zero: with timeoutAt 10_000 and
        // clock 10_400 it is 0, and withTimeoutOrNull returns null at once, which counts as a
        // timeout below.
        val dispatchLimit = (request.timeoutAt - clock()).coerceAtLeast(0L)
        val dispatched = try {
            coroutineScope {
                withTimeoutOrNull(dispatchLimit) {
                    control.dispatch(
                        DradabexDispatchCommand(
                            control = control,
                            request = request,
                            resource = descriptor,
                            envelope = session.envelope,
                        ),
                    )
                }
            }
        } catch (cancelled: CancellationException) {
            // On caller cancellation the session queues stop, cancels, cleans up and rethrows, so
            // the caller's cancellation continues.
            Log.i("NshGame", "dradabex_dispatch_cancelled")
            requestStop()
            session.cancel()
            release()
            throw cancelled
        } catch (failure: Exception) {
            // Any other failure only cleans up and rethrows; nothing is sent to sink.
            release()
            throw failure
        }
        // null means the deadline passed first; sink gets a failure only when terminalEvent
        // returns one.
        if (dispatched == null) {
            Log.w("NshGame", "dradabex_dispatch_timeout")
            session.terminalEvent(
                "timeout",
                mapOf("phase" to "start", "deadlineMs" to request.timeoutAt.toString()),
                true,
            )?.let(sink::onFailure)
            requestStop()
            release()
            return
        }
        // false means the runtime refused the command; unlike the timeout path, no stop event is
        // queued.
        if (!dispatched) {
            Log.w("NshGame", "dradabex_dispatch_rejected")
            session.terminalEvent(
                "launch_rejected",
                mapOf("reason" to "dispatch_false"),
                true,
            )?.let(sink::onFailure)
            release()
            return
        }
        if (!request.cancelSignal.isCancelled()) {
            // The phase is read and DISPATCHING is advanced to LIVE under the lock; phase keeps
            // the earlier value, so a stop that ran meanwhile shows here as TERMINAL.
            val phase = completion.withLock {
                session.phase.also { if (it == SessionPhase.DISPATCHING) session.phase = SessionPhase.LIVE }
            }
            // TERMINAL falls through to the cancellation at the end; any phase other than
            // DISPATCHING stops and returns without an error.
            if (phase != SessionPhase.TERMINAL) {
                if (phase != SessionPhase.DISPATCHING) {
                    requestStop()
                    release()
                    return
                }
                // Mark the sink's task live when it belongs to this session.
                val taskId = sink.id
                // Unchecked casts: owner must be a GameHandleLauncher and metadata a
                // BooleanHolder, or ClassCastException ends start.
                val host = sink.owner as GameHandleLauncher
                if (session.envelope == sink.context) {
                    (sink.metadata as BooleanHolder).value = true
                    if (host.reporter.isCurrent(taskId)) {
                        host.reporter.onGameStarted(taskId, true)
                    }
                }
                if (!request.cancelSignal.isCancelled()) {
                    // pendingStart is cleared either way and startReported is set, so a stored
                    // first frame is reported at most once.
                    val pending = session.pendingStart
                    session.pendingStart = null
                    var started: FirstFrameEvent? = null
                    if (pending != null && session.phase == SessionPhase.LIVE && !session.startReported) {
                        session.startReported = true
                        // Elapsed time counts from startedAtMs, floored at zero: a frame at 1_200
                        // with start 1_000 gives 200, and a frame stamped before start gives 0.
                        started = FirstFrameEvent(
                            session.envelope,
                            pending.first,
                            (pending.second - session.startedAtMs).coerceAtLeast(0L),
                        )
                    }
                    started?.let(sink::onStatus)
                }
                return
            }
        }
        // Reached when the request was cancelled during dispatch or the session was already
        // terminal.
        requestStop()
        session.cancel()
        release()
        throw CancellationException("dradabex start cancelled during dispatch")
    }

    /**
     * A terminal session is only cleaned up; otherwise stop is queued and the phase forced to
     * TERMINAL, so a start still in dispatch sees TERMINAL and throws.
     */
    suspend fun stop() {
        completion.withLock {
            if (session.phase == SessionPhase.TERMINAL) {
                release()
            } else {
                requestStop()
                if (session.phase != SessionPhase.TERMINAL) {
                    session.phase = SessionPhase.TERMINAL
                }
                release()
            }
        }
    }

    private fun onContainerEvent(
        sessionToken: String,
        event: String,
        payload: String?,
    ) {
        // Events for other sessions are ignored; only the listed end events trigger stop.
        if (sessionToken != session.envelope.sessionId) {
            return
        }
        when (event) {
            "exit", "error", "disposed", "finished", "stopped" ->
                scope.launch { stop() }
        }
    }

    /**
     * A non-terminal session queues stop, emits endedEvent and is cleaned up; a terminal one is
     * left as it is and not released here.
     */
    suspend fun finishSession(reason: ExitReason) {
        completion.withLock {
            if (session.phase != SessionPhase.TERMINAL) {
                requestStop()
                session.endedEvent(false, false)
                release()
            }
        }
    }

    /**
     * Runs from the cancel callback; when terminalEvent yields no event it returns without
     * stopping or cleaning up.
     */
    private fun onDispatchTimeout() {
        val terminal = session.terminalEvent(
            "timeout",
            mapOf("phase" to "start"),
            true,
        ) ?: return
        sink.onFailure(terminal)
        requestStop()
        release()
    }

    /**
     * Used for rejections before dispatch; it passes false where dispatch-stage failures pass
     * true, and queues no stop.
     */
    private fun finishWith(code: String, details: Map<String, String>) {
        session.terminalEvent(code, details, false)?.let(sink::onFailure)
        release()
    }

    /**
     * Removes the ticket under the table lock, then runs both undo actions; runCatching keeps a
     * throwing unregister from skipping the other.
     */
    fun release() {
        if (finished) return
        finished = true
        ticketKey?.let { key ->
            synchronized(tickets.table) {
                tickets.table.remove(key)
            }
        }
        ticketKey = null
        runCatching { timeoutRegistration?.invoke() }
        timeoutRegistration = null
        runCatching { containerRegistration?.invoke() }
        containerRegistration = null
    }

    fun requestStop() {
        synchronized(this) {
            if (stopSent) return
            stopSent = true
        }
        // The event carries the envelope and a fresh random id.
        GameHostBridge.executor.execute(
            TimeoutAction(LaunchEvent("stop", session.envelope, UUID.randomUUID().toString()), 22),
        )
    }
}
