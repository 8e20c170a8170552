/*
 * Awaits the wrapped Deferred and returns its result; token is not read.
 */
package unnamed

import kotlinx.coroutines.Deferred

class SuspendInvoker(
    private val token: Int,
    private val deferred: Deferred<Any?>
) {
    suspend fun awaitResult(): Any? {
        val d = deferred
        return d.await()
    }
}
