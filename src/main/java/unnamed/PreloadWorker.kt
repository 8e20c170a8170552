package unnamed

import kotlinx.coroutines.CompletableDeferred
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock
import org.json.JSONObject

/**
 * Runs GameCacheManager's storage actions one at a time and keeps the last listing they produced.
 * Listings (executeShared) that overlap are one run whose answer every caller gets; deletions and
 * clears (executeExclusive) wait their turn; an automatic deletion (execute) does not wait and
 * answers with its fallback while another action holds the worker.
 */
class PreloadWorker {
    private val mutex = Mutex()
    private val lock = Any()
    private var snapshot: Any? = null
    private var sharedRun: CompletableDeferred<Any?>? = null
    // The listing action refresh() runs again when the games' state changes
    private var lastShared: (suspend () -> Any?)? = null
    private var exclusiveCount = 0
    private var autoRefreshes = 0

    fun latestSnapshot(): Any? = synchronized(lock) { snapshot }

    /** True while a manual deletion or clear is queued or running. */
    fun isBusy(): Boolean = synchronized(lock) { exclusiveCount > 0 }

    /** True while a listing started by a state change (refresh) is running. */
    fun isAutoRunning(): Boolean = synchronized(lock) { autoRefreshes > 0 }

    /**
     * Applies the new auto-clean setting to the held listing. Null when there is none yet, so that
     * the caller lists afresh.
     */
    fun resolve(update: AutoEnabledUpdate): Any? = synchronized(lock) {
        val held = snapshot as? JSONObject ?: return null
        // A copy, so that a caller still holding the old listing does not see it change
        val updated = JSONObject(held.toString()).put("autoEnabled", update.enabled)
        snapshot = updated
        updated
    }

    suspend fun executeShared(block: suspend () -> Any?): Any? {
        var owner = false
        val run = synchronized(lock) {
            lastShared = block
            sharedRun ?: CompletableDeferred<Any?>().also {
                sharedRun = it
                owner = true
            }
        }
        if (!owner) return run.await()
        try {
            val result = mutex.withLock { keep(block()) }
            run.complete(result)
            return result
        } catch (e: Throwable) {
            run.completeExceptionally(e)
            throw e
        } finally {
            synchronized(lock) { if (sharedRun === run) sharedRun = null }
        }
    }

    suspend fun executeExclusive(block: suspend () -> Any?): Any? {
        synchronized(lock) { exclusiveCount++ }
        try {
            return mutex.withLock { keep(block()) }
        } finally {
            synchronized(lock) { exclusiveCount-- }
        }
    }

    suspend fun execute(fallback: suspend () -> Any?, block: suspend () -> Any?): Any? {
        if (isBusy() || !mutex.tryLock()) return fallback()
        try {
            return keep(block())
        } finally {
            mutex.unlock()
        }
    }

    /** Lists again with the last listing action, if one ran already. */
    suspend fun refresh() {
        val block = synchronized(lock) {
            autoRefreshes++
            lastShared
        }
        try {
            if (block != null) executeShared(block)
        } finally {
            synchronized(lock) { autoRefreshes-- }
        }
    }

    private fun keep(result: Any?): Any? {
        // Only listings are kept; the actions' other answers are the caller's alone
        if (result is JSONObject) synchronized(lock) { snapshot = result }
        return result
    }
}
