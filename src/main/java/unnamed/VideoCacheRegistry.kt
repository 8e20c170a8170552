package unnamed

import androidx.media3.datasource.cache.Cache
import kotlinx.coroutines.delay

/**
 * Waits for the page's video cache that VideoMedia.ensureCache opens on its cache thread.
 */
internal object VideoCacheRegistry {
    /**
     * Polls VideoMedia.cache() until it is open; null once VideoMedia records that opening failed
     * (it never retries). The caller bounds the wait.
     */
    suspend fun awaitInstance(): Cache? {
        val handles = VideoCacheLoader.cacheHandles()
        while (true) {
            val cache = handles.cacheMethod.invoke(null) as Cache?
            if (cache != null) {
                return cache
            }
            val status = handles.cacheStatusMethod.invoke(null) as String?
            if (status != null && status.startsWith("failed")) {
                return null
            }
            delay(50L)
        }
    }
}
