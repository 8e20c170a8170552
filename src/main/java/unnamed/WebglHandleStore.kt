package unnamed

/**
 * WebglHostHandler's started WebGL games by game id: bindings holds the games that came up,
 * pending the handles whose start has not reported ready. Both maps are guarded by this object.
 */
class WebglHandleStore {
    val bindings = HashMap<String?, TapBinding>()
    val pending = HashMap<String?, Stoppable>()

    /**
     * Binds a started handle to its game. A live binding of another handle that it replaces is
     * stopped (outside the lock), so one game runs one handle.
     */
    fun attach(gameId: String?, handle: Stoppable) {
        if (gameId == null) {
            return
        }
        val replaced = synchronized(this) {
            if (pending[gameId] === handle) {
                pending.remove(gameId)
            }
            val previous = bindings.put(gameId, TapBinding(handle))
            if (previous != null && previous.handle !== handle && !previous.stopped) {
                previous.stopped = true
                previous
            } else {
                null
            }
        }
        replaced?.handle?.stop()
    }

    /** Drops the bindings that were already stopped. */
    fun cleanUp() {
        synchronized(this) {
            bindings.values.removeAll { it.stopped }
        }
    }
}

/** One started game's handle; stopped is set (under the store's lock) before stop() runs. */
class TapBinding(val handle: Stoppable) {
    @Volatile
    var stopped: Boolean = false
}
