package unnamed

/**
 * One cached game's deletion as GameCacheManager queues it: kind 0 is the automatic cleaning's,
 * any other kind a deletion the user asked for.
 */
class ResolveSessionCoroutine(
    private val service: GameCacheManager,
    private val sessionKey: String,
    private val url: String,
    private val call: Long?,
    private val kind: Int,
) : suspend () -> Any? {

    /** The form its queue builds: the deletion's values, no continuation yet, then the kind. */
    constructor(service: GameCacheManager, sessionKey: String, url: String, call: Long?, continuation: kotlin.coroutines.Continuation<*>?, kind: Int) :
        this(service, sessionKey, url, call, kind)

    override suspend fun invoke(): Any? = resolve(service, sessionKey, url, call, kind == 0)

    suspend fun resolve(service: GameCacheManager, sessionKey: String, url: String, call: Long?, cacheUrl: Boolean): Any? {
        // Arguments are reordered: cacheUrl is passed before call.
        return service.deleteGame(sessionKey, url, cacheUrl, call)
    }
}
