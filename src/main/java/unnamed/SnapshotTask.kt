package unnamed

import kotlin.coroutines.Continuation
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.async
import kotlinx.coroutines.withContext
import org.json.JSONArray
import org.json.JSONObject

/**
 * Builds the storage page's listing: the scanned games beside the app's other cache sizes and the
 * auto-clean state. The scan and the two size walks run side by side; a size that cannot be
 * worked out is null.
 */
class SnapshotTask(
    private val manager: GameCacheManager,
    private val gamesBusy: Boolean,
    completion: Continuation<*>?,
) : suspend (CoroutineScope) -> JSONObject {
    override suspend fun invoke(scope: CoroutineScope): JSONObject {
        val scan = scope.async { manager.scanGroups() }
        val cacheSize = scope.async { withContext(manager.ioDispatcher) { manager.totalCacheSizeResult() } }
        val videoSize = scope.async { withContext(manager.ioDispatcher) { manager.videoCacheSizeResult() } }
        val result = scan.await()
        val storage = manager.storage
        return JSONObject()
            .put("games", JSONArray(result.items))
            .put("unmeasuredGroups", JSONArray(result.unmeasuredGroups))
            .put("scanFailed", result.failed)
            .put("cacheBytes", cacheSize.await().getOrNull() ?: JSONObject.NULL)
            .put("videoCacheBytes", videoSize.await().getOrNull() ?: JSONObject.NULL)
            .put("gamesBusy", gamesBusy)
            .put("autoEnabled", storage.isEnabled())
            .put("lastAutoAt", storage.getLastRunTime())
    }
}
