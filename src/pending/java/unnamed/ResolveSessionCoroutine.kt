package unnamed

class ResolveSessionCoroutine {
    suspend fun resolve(service: GameCacheManager, sessionKey: String, url: String, call: Long?, cacheUrl: Boolean): Any? {
        // Arguments are reordered: cacheUrl is passed before call.
        return GameCacheManager.deleteCache(service, sessionKey, url, cacheUrl, call)
    }
}
