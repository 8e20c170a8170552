/*
 * Wraps another IObtainAuthorization and forwards each of its five string properties, re-reading
 * the delegate's value with blocking sleeps whenever it comes back empty. Every property getter
 * passes its own label string as the receiver of retryUntilNonEmpty, which uses the label only in
 * log messages. A read can therefore block the calling thread for up to about two seconds before
 * it yields "".
 */
package unnamed

import com.taptap.instantgame.net.handler.IObtainAuthorization
import com.taptap.instantgame.net.log.TapLogger

import java.util.concurrent.TimeUnit
import kotlin.math.max
import kotlin.math.min

/**
 * Re-poll obtainAuthorization getters for up to 2 seconds with exponential backoff
 * (2ms -> 20ms cap) when they momentarily return empty, then give up and return "".
 */
class AuthorizationRetryBridge(val delegate: IObtainAuthorization) : IObtainAuthorization {

    /**
     * A non-empty first read returns at once, with no logging and no sleep; otherwise each later
     * read is preceded by one sleep.
     */
    fun String.retryUntilNonEmpty(getter: () -> String): String {
        val first = getter()
        if (first.isNotEmpty()) return first

        // The deadline is measured with nanoTime, which is monotonic, so changes to the wall clock
        // do not stretch or cut the wait.
        val timeoutNs = TimeUnit.MILLISECONDS.toNanos(2000L)
        val t1 = System.nanoTime()
        val deadline = t1 + timeoutNs
        var firstRetry = true
        var sleepMs = 2L
        var result = first
        while (result.isEmpty()) {
            val remaining = deadline - System.nanoTime()
            if (remaining <= 0L) {
                TapLogger.loge(
                    TAG,
                    "$this still empty after 2000ms, stop waiting"
                )
                return ""
            }
            if (firstRetry) {
                TapLogger.loge(TAG, "$this is empty, waiting up to 2000ms")
                firstRetry = false
            }
            // The sleep is clamped to the time left but never below 1 ms; for example, with
            // sleepMs 20 and 7.4 ms remaining it sleeps 7 ms, and with 0.3 ms left it sleeps 1 ms.
            val sleep = min(sleepMs, max(1L, TimeUnit.NANOSECONDS.toMillis(remaining)))
            try {
                Thread.sleep(sleep)
            } catch (e: InterruptedException) {
                // The interrupt flag is restored so code up the stack can still see it, and the
                // getter gives up with "" instead of throwing.
                Thread.currentThread().interrupt()
                return ""
            }
            // Successive sleeps run 2, 4, 8, 16, then 20 ms for every later retry.
            sleepMs = min(sleepMs * 2L, 20L)
            result = getter()
        }
        return result
    }

    override val authKeyId: String
        get() = "getAuthKeyId".retryUntilNonEmpty { delegate.authKeyId }

    override val authMacKey: String
        get() = "getAuthMacKey".retryUntilNonEmpty { delegate.authMacKey }

    override val authXUA: String
        get() = "getAuthXUA".retryUntilNonEmpty { delegate.authXUA }

    override val instantGameVersion: String
        get() = "getInstantGameVersion".retryUntilNonEmpty { delegate.instantGameVersion }

    override val signSecretKey: String
        get() = "getSignSecretKey".retryUntilNonEmpty { delegate.signSecretKey }

    companion object {
        private const val TAG = "ObtainAuthorizationBridge"
    }
}
