package unnamed

import com.melritec.nsh.NshHostReply
import kotlin.coroutines.Continuation
import kotlin.coroutines.intrinsics.startCoroutineUninterceptedOrReturn
import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.CoroutineScope

/**
 * One lite.storage call as a coroutine body (kind 4): the storage service answers the action, and
 * the page's reply is resolved with the answer or rejected with the service's message.
 */
class StorageTask(
    private val reply: NshHostReply,
    private val storage: StorageBridge,
    private val payload: Any?,
    @Suppress("UNUSED_PARAMETER") completion: Continuation<*>?,
    @Suppress("UNUSED_PARAMETER") kind: Int,
) : Function2<CoroutineScope, Continuation<Unit>, Any?> {
    override fun invoke(scope: CoroutineScope, continuation: Continuation<Unit>): Any? {
        val body: suspend () -> Unit = { run() }
        return body.startCoroutineUninterceptedOrReturn(continuation)
    }

    private suspend fun run() {
        val answer = try {
            storage.cacheManager.handleAction(payload)
        } catch (e: CancellationException) {
            throw e
        } catch (e: Exception) {
            if (!storage.requests.isCancelled) {
                reply.reject(e.message ?: "存储操作失败")
            }
            return
        }
        if (!storage.requests.isCancelled) {
            reply.resolve(answer)
        }
    }
}
