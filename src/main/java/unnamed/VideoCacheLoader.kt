/*
 * Gets the media cache by invoking a reflected static method with the context, then waiting up to
 * five seconds for the registry to publish an instance.
 */
package unnamed

import android.content.Context
import androidx.media3.datasource.cache.Cache

import java.io.IOException

import kotlinx.coroutines.withTimeoutOrNull

internal object VideoCacheLoader {
    /**
     * Built on first use and reused afterwards.
     */
    private val loader: Lazy<VideoMediaReflector> = lazy { LazyValueFactory(17).invoke() as VideoMediaReflector }

    fun cacheHandles(): VideoMediaReflector = loader.value

    /**
     * A wait timeout and any reflection failure both surface as IOException, the latter keeping
     * its cause.
     */
    @Throws(IOException::class)
    suspend fun load(context: Context): Cache =
        try {
            cacheHandles().ensureCacheMethod.invoke(null, context)
            withTimeoutOrNull(5_000L) {
                VideoCacheRegistry.awaitInstance()
            }
                ?: throw IOException("视频缓存暂不可用，请重试")
        } catch (error: ReflectiveOperationException) {
            throw IOException("无法访问视频缓存，请重试", error)
        }
}
