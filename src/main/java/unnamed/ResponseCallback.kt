package unnamed

/**
 * The storage page's actions as the launch manager holds them (HomeLaunchManager.callback).
 * Kind 3 runs them on the cache manager that built it.
 */
class ResponseCallback(private val owner: GameCacheManager, private val kind: Int) : suspend (Any?) -> Any? {
    override suspend fun invoke(arguments: Any?): Any? = when (kind) {
        3 -> owner.handleAction(arguments)
        else -> throw IllegalStateException("ResponseCallback kind $kind")
    }
}
