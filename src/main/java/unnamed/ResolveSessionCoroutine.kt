/*
 * Wraps a GameCacheManager.deleteGame call as a suspend lambda, turning kind into the boolean
 * passed with the session key, URL and call.
 */
package unnamed

import kotlin.coroutines.Continuation

class ResolveSessionCoroutine(
    private val service: GameCacheManager,
    private val sessionKey: String,
    private val url: String,
    private val call: Long?,
    completion: Continuation<*>?,
    private val kind: Int,
) : suspend () -> Any? {
    // GameCacheManager's deletion action: kind 0 is an automatic deletion, 1 a manual one
    override suspend fun invoke(): Any? = resolve(service, sessionKey, url, call, kind == 0)

    /**
     * Kind 0 gives true and any other kind false; deleteGame's result is returned unchanged.
     */
    suspend fun resolve(service: GameCacheManager, sessionKey: String, url: String, call: Long?, cacheUrl: Boolean): Any? {
        return service.deleteGame(sessionKey, url, cacheUrl, call)
    }
}
