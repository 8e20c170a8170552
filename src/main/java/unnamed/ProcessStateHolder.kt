package unnamed

/** Whether a game container process the host knows of runs a game now (its files are in use). */
object ProcessStateHolder {
    @JvmStatic
    fun isActive(): Boolean =
        GameHostBridge.registry.findSessions(null).any { it.activeGameId.orEmpty().isNotEmpty() }
}
