package unnamed

import com.taptap.game.launcher.bean.DeleteMiniAppStatus

class DeleteMiniAppCoroutine(
    private val variant: Int,
    private val store: GameCacheManager,
    private val instantGameId: String,
    private val query: String,
) {
    suspend fun run(): Any? {
        // Variant 0 only deletes; it keeps the record and does not call endBackgroundOperation.
        if (variant == 0) return store.storage.deleteMiniApp(instantGameId, query)
        return try {
            val result = store.storage.deleteMiniApp(instantGameId, query)
            // The record is removed only after a successful delete. endBackgroundOperation runs even when
            // the delete throws.
            if (result.status == DeleteMiniAppStatus.SUCCESS) store.storage.removeRecord(instantGameId)
            result
        } finally {
            store.endBackgroundOperation()
        }
    }
}
