package unnamed

/**
 * A WebGL start that reported success, run on the main thread: the start's state turns ready, and
 * while the launch is still current the handle (once the start has returned it) is bound to its
 * game and the game counts as started; a launch that is no longer current has its handle stopped.
 * A handle not returned yet is bound by WebglHostHandler.loadById, which then sees the ready state.
 */
internal class LaunchSuccessTask(
    private val state: KeyValuePair,
    private val appId: String,
    private val launchId: String,
    private val runtime: WebglHostHandler,
    private val id: Long,
    private val handleSlot: Array<Stoppable?>,
    private val gameId: String?,
) : Runnable {

    override fun run() {
        state.ready = true
        val handle = handleSlot[0]
        val store = runtime.stateStore
        if (!store.isCurrent(id)) {
            if (handle != null) {
                runtime.stopHandle(gameId, handle)
            }
            return
        }
        if (handle != null) {
            (runtime.handleRegistry as WebglHandleStore).attach(gameId, handle)
        }
        store.onGameStarted(id, true)
    }
}
