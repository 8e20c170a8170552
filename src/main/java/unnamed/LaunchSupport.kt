package unnamed

import android.content.Context

/**
 * What a launch reads from the bridge before it starts: the account's credential state, and the
 * game SDK config its games get.
 */
object LaunchSupport {
    // The time a launch has to start, as LaunchRequestedEvent reports it.
    private const val LAUNCH_TIMEOUT_MS = 120000L

    /** The account as the credential check sees it: signed in, holding a launch credential, its id. */
    class CredentialStatus(private val signedIn: Boolean, private val bound: Boolean, private val id: String?) {
        fun hasAccount(): Boolean = signedIn
        fun isBound(): Boolean = bound
        fun accountId(): String? = id
    }

    @JvmStatic
    fun credentialStatus(bridge: NativeBridge): CredentialStatus? {
        val identity = runCatching { bridge.identity() }.getOrNull() ?: return null
        return CredentialStatus(identity.signedIn, identity.hasCredential, identity.userId)
    }

    /**
     * The game SDK's config from the bridge's lite config: the mini-game API host its games.serverHost
     * names. A disposed bridge, or a config without that host, has none.
     */
    @JvmStatic
    fun resolveSdkConfig(context: Context, bridge: NativeBridge): Any {
        if (bridge.disposed) {
            return MissingSdkConfig.INSTANCE
        }
        val serverHost = bridge.config.games["serverHost"] as? String
        if (serverHost.isNullOrBlank()) {
            return MissingSdkConfig.INSTANCE
        }
        return ResolvedSdkConfig(PackageInfoHolder(context.packageName, serverHost.trim()))
    }

    /**
     * The launcher session's reducer: the state after [event], and the effects the manager runs
     * for it. Events about a launch other than the active one change nothing. A teardown leaves
     * activeId on the torn-down launch, so the manager can tell the active session's owner
     * registration and ads session are its own to release.
     */
    @JvmStatic
    fun reduce(state: ReduceState, event: ContainerEvent): SessionReduceResult {
        val id = state.activeId
        val live = state.phase != ContainerPhase.IDLE && state.phase != ContainerPhase.DESTROYING
        return when (event) {
            is LaunchRequestedEvent -> {
                // A new launch takes the container: a game still live on it ends as switched.
                val ended = if (live) teardown(state, ExitReason.SWITCH_GAME) else unchangedEffects(state)
                val meta = SessionMeta(
                    event.contentGameId, event.runtimeAppId, event.runtimeFamily, event.identityKey, event.resumeFingerprint,
                )
                // The launch gets the next id; its limits are the request's launch timeout and its
                // allowance deadline, both on the elapsedRealtime clock.
                SessionReduceResult(
                    ended.state.copy(
                        activeId = id + 1,
                        phase = ContainerPhase.LAUNCHING,
                        isClosed = false,
                        isPaused = false,
                        runtimeSpec = RuntimeSpec(event.runtimeFamily),
                        meta = meta,
                        deadlineMs = event.nowMonoMs + LAUNCH_TIMEOUT_MS,
                        notAfterMs = event.allowanceDeadlineMonoMs,
                    ),
                    ended.effects,
                )
            }
            is GameStartedEvent ->
                if (event.id == id && state.phase == ContainerPhase.LAUNCHING) {
                    // A host that closed while the game was starting gets no running game.
                    if (state.isClosed) teardown(state, ExitReason.HOST_CLOSED, closed = true)
                    else unchangedEffects(state.copy(phase = ContainerPhase.RUNNING, isPaused = false))
                } else {
                    unchangedEffects(state)
                }
            is LaunchErrorEvent ->
                if (event.id == id && live) teardown(state, ExitReason.LAUNCH_FAILED) else unchangedEffects(state)
            is LaunchFailedEvent ->
                if (event.epoch == id && live) teardown(state, ExitReason.LAUNCH_FAILED) else unchangedEffects(state)
            is HiddenEvent ->
                when {
                    event.id != id -> unchangedEffects(state)
                    // Hidden before it started: the user left the launch.
                    state.phase == ContainerPhase.LAUNCHING -> teardown(state, ExitReason.USER_EXIT)
                    state.phase != ContainerPhase.RUNNING -> unchangedEffects(state)
                    // No keep-alive time, or a device short of memory, keeps no hidden game.
                    event.keepAliveMs <= 0L || event.lowRam || event.lowMemory -> teardown(state, ExitReason.USER_EXIT)
                    else -> unchangedEffects(state.copy(phase = ContainerPhase.HIDDEN_KEEP_ALIVE, isPaused = true))
                }
            is ContainerVisibility ->
                if (event.epoch == id && state.phase == ContainerPhase.HIDDEN_KEEP_ALIVE) {
                    unchangedEffects(state.copy(phase = ContainerPhase.RUNNING, isPaused = false))
                } else {
                    unchangedEffects(state)
                }
            is ForegroundEvent ->
                when {
                    event.active && state.phase == ContainerPhase.HIDDEN_KEEP_ALIVE ->
                        unchangedEffects(state.copy(phase = ContainerPhase.RUNNING, isPaused = false))
                    !event.active && state.phase == ContainerPhase.RUNNING && event.gameRunning ->
                        if (event.keepAliveAllowed && event.keepAliveMs > 0L) {
                            unchangedEffects(state.copy(phase = ContainerPhase.HIDDEN_KEEP_ALIVE, isPaused = true))
                        } else {
                            teardown(state, ExitReason.USER_EXIT)
                        }
                    else -> unchangedEffects(state)
                }
            // The first-frame watchdog's stop ends the live launch with its reason (LAUNCH_TIMEOUT).
            is ForceStop -> if (live) teardown(state, event.reason) else unchangedEffects(state)
            is ContainerDestroyedEvent ->
                if (event.epoch == id && live) teardown(state, ExitReason.SESSION_EXPIRED) else unchangedEffects(state)
            is TrimMemoryEvent ->
                // Memory pressure on a runtime ends a game kept alive on it, never a visible one.
                if (state.phase == ContainerPhase.HIDDEN_KEEP_ALIVE && state.runtimeSpec?.family == event.family) {
                    teardown(state, ExitReason.RUNTIME_ERROR)
                } else {
                    unchangedEffects(state)
                }
            is CloseAllEvent -> closeAll(state, event.reason ?: ExitReason.UNKNOWN)
            is SessionEvent ->
                when (event.type) {
                    SessionEventType.HOST_CLOSED -> closeAll(state, ExitReason.HOST_CLOSED)
                    // A game admitted for one account or mode does not run on under another.
                    SessionEventType.IDENTITY_CHANGED, SessionEventType.TEEN_MODE_CHANGED ->
                        if (live) teardown(state, ExitReason.UNKNOWN) else unchangedEffects(state)
                    else -> unchangedEffects(state)
                }
            else -> unchangedEffects(state)
        }
    }

    private fun closeAll(state: ReduceState, reason: ExitReason): SessionReduceResult {
        val live = state.phase != ContainerPhase.IDLE && state.phase != ContainerPhase.DESTROYING
        if (!live) {
            return unchangedEffects(state.copy(isClosed = true))
        }
        return teardown(state, reason, closed = true)
    }

    /** Releases the active launch's container (once it has one), then tears its session down. */
    private fun teardown(state: ReduceState, reason: ExitReason, closed: Boolean = state.isClosed): SessionReduceResult {
        val effects = ArrayList<LaunchEffect>(2)
        if (state.phase == ContainerPhase.RUNNING || state.phase == ContainerPhase.HIDDEN_KEEP_ALIVE) {
            effects.add(ReleaseEvent(state.activeId))
        }
        effects.add(TeardownEffect(state.activeId, reason))
        return SessionReduceResult(
            state.copy(phase = ContainerPhase.IDLE, isPaused = false, isClosed = closed),
            effects,
        )
    }

    private fun unchangedEffects(state: ReduceState): SessionReduceResult = SessionReduceResult(state, emptyList<LaunchEffect>())
}
