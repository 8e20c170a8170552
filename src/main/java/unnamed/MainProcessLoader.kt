package unnamed

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.delay
import kotlinx.coroutines.runInterruptible
import kotlinx.coroutines.withTimeout

// Gets the main process under the holder's lock, trying up to three times with a 5 s timeout per attempt.

object MainProcessLoader {

    /**
     * Returns null after three failed attempts. The lock stays held through the retries and their
     * delays, and finally always releases it.
     */
    suspend fun load(): IMainProcess? {
        AppLog.d("InstantGameLaunch", "getMainProcess invoked")
        val lock = MainProcessHolder.holder
        lock.lock()
        try {
            var retryCount = 0
            var error: Exception? = null
            while (true) {
                if (error != null) {
                    AppLog.e("InstantGameLaunch", "Failed to get MainProcess, retry count: $retryCount", error)
                    retryCount++
                    if (retryCount < 3) {
                        delay(1000L)
                    }
                    if (retryCount >= 3) return null
                }
                AppLog.d("InstantGameLaunch", "getMainProcess retryCount: Int ->$retryCount")
                try {
                    // A cached process returns at once without calling instance().
                    MainProcessHolder.mainProcess?.let { return it }
                    // A timeout throws TimeoutCancellationException, an Exception, so it counts as
                    // a failed attempt.
                    // The bind waits on a latch, which the timeout interrupts.
                    val result = withTimeout<Any?>(5000L) { runInterruptible(Dispatchers.IO) { MainProcessHolder.connectDbSync() } }
                    MainProcessHolder.mainProcess = result as IMainProcess?
                    return result
                } catch (e: Exception) {
                    error = e
                }
            }
        } finally {
            lock.unlock(null)
        }
    }
}
