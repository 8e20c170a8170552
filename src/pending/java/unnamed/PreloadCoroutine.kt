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
        1 -> session.clearAll()
        2 -> session.clearAll()
        3 -> {
            // Only allowed while the game is closed
            if (session.storage.isBusy() || session.isBusy()) {
                throw IllegalStateException("\u6e38\u620f\u5c1a\u672a\u5173\u95ed\uff0c\u8bf7\u5173\u95ed\u540e\u91cd\u8bd5")
            }
            // The finally block always pairs endOperation with this call, even if clearing throws.
            session.beginOperation()
            try {
                val storage = session.storage
                storage.beforeClear.invoke()
                withContext(Dispatchers.IO, StartupTasksCoroutine(storage, null, 2))
                session.clearAll() as JSONObject
            } finally {
                session.endOperation()
            }
        }
        else -> (session.cache.get() as JSONObject?) ?: (session.clearAll() as JSONObject)
    }
}
