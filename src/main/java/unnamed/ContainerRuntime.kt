package unnamed

/** The storage manager reads the container's phase as its runtime status. */
typealias RuntimeStatus = ContainerPhase

/** The container's phase and the game in front, as the storage manager reads them. */
class ContainerRuntime(
    @JvmField val status: RuntimeStatus,
    @JvmField val foreground: HandleRequest?,
) {
    fun currentStatus(): RuntimeStatus = status
}
