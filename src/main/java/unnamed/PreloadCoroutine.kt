/*
 * Wraps one GameCacheManager operation as a suspend function chosen by kind. The operations are a
 * cache refresh, a record load, a guarded storage clear that then reloads records, or the latest
 * cached snapshot, falling back to loading records.
 */
package unnamed

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import org.json.JSONObject

class PreloadCoroutine(private val session: GameCacheManager, private val kind: Int) : suspend () -> Any? {
    override suspend fun invoke(): Any? = when (kind) {
        0 -> {
            session.cache.refresh()
            Unit
        }
        1 -> session.loadRecords()
        2 -> session.loadRecords()
        3 -> {
            // Only allowed while the game is closed
            if (session.storage.isBusy() || session.isBusy()) {
                // The busy check runs before beginOperation, so a rejected call never needs the
                // matching finishOperation.
                throw IllegalStateException("\u6e38\u620f\u5c1a\u672a\u5173\u95ed\uff0c\u8bf7\u5173\u95ed\u540e\u91cd\u8bd5")
            }
            // The finally block always pairs finishOperation with this call, even if clearing throws.
            session.beginOperation()
            try {
                val storage = session.storage
                storage.beforeClear.invoke()
                // The IO work starts only after beforeClear returns, and records are reloaded only
                // after it completes.
                withContext(Dispatchers.IO, StartupTasksCoroutine(storage, null, 2))
                session.loadRecords() as JSONObject
            } finally {
                session.finishOperation()
            }
        }
        else -> (session.cache.latestSnapshot() as JSONObject?) ?: (session.loadRecords() as JSONObject)
    }
}
