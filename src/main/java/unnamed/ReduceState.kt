package unnamed

/**
 * The launcher session's container state as its reducer leaves it after each event: the launch
 * that is active (its id, also the epoch the first-frame watchdog reports), the phase its container
 * is in, whether the host closed the game or paused it, and the runtime a pending launch is meant
 * for, kept on the family the start response resolved; also the active launch's identity and its
 * admission limits.
 */
data class ReduceState(
    @JvmField val activeId: Long = -1L,
    @JvmField val phase: ContainerPhase = ContainerPhase.IDLE,
    @JvmField val isClosed: Boolean = false,
    @JvmField val isPaused: Boolean = false,
    @JvmField val runtimeSpec: RuntimeSpec? = null,
    // The active launch's identity and its admission limits on the elapsedRealtime clock (null when
    // none), which GameLaunchController checks before it reuses a running game.
    @JvmField val meta: SessionMeta? = null,
    @JvmField val deadlineMs: Long? = null,
    @JvmField val notAfterMs: Long? = null,
) {
    fun currentEpoch(): Long = activeId

    fun sessionMeta(): SessionMeta? = meta

    fun deadline(): Long? = deadlineMs

    fun notAfter(): Long? = notAfterMs
}

/** The runtime a launch is meant for. */
data class RuntimeSpec(@JvmField val family: RuntimeFamily) {
    fun withFamily(family: RuntimeFamily): RuntimeSpec = copy(family = family)
}

/** The state a launcher session starts in: no launch, nothing loaded. */
object LaunchStates {
    @JvmStatic
    fun initial(): ReduceState = ReduceState()
}
