/*
 * Empties two video caches on demand: the main cache, reached through a reflective handle in
 * VideoCacheLoader, and a "lite" cache held by the VideoCacheSingleton.
 */
package unnamed

import android.content.Context
import androidx.media3.datasource.cache.Cache
import java.io.File
import java.io.IOException

class VideoCacheCleaner(val context: Context) {
    suspend fun clearVideoCache() {
        val current = try {
            // Calls a static method reflectively; reflection failures are rethrown as IOException.
            VideoCacheLoader.cacheHandles().cacheMethod.invoke(null) as Cache?
        } catch (e: ReflectiveOperationException) {
            throw IOException("无法访问视频缓存，请重试", e)
        }
        // The main cache is loaded and emptied only if an instance already exists or its directory
        // is present.
        if (current != null || File(context.cacheDir, "nsh-video").isDirectory) {
            val cache = VideoCacheLoader.load(context)
            cache.keys.forEach {
                cache.removeResource(it)
            }
        }
        var liteCache: VideoCacheSingleton? = null
        if (File(context.cacheDir, "lite-video-v1").isDirectory) {
            // The singleton is created under a class lock, so concurrent callers share one
            // instance.
            synchronized(VideoCacheSingleton::class.java) {
                if (VideoCacheSingleton.instance == null) {
                    VideoCacheSingleton.instance = VideoCacheSingleton(context)
                }
                liteCache = VideoCacheSingleton.instance
            }
        }
        val first = liteCache
        if (first != null) {
            synchronized(first) {
                // A null resolution throws only after the main cache has already been cleared.
                val dh = first.resolveCache() ?: throw IOException("视频缓存暂不可用，请重试")
                dh.keys.forEach {
                    dh.removeResource(it)
                }
                dh.cacheSpace
            }
        }
    }

}
