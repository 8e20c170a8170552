package unnamed

import kotlinx.coroutines.Job

/**
 * Contract for opening, checking, reading and releasing records tied to a HandleRequest.
 */
interface RecordSource {
    fun openCursor(request: HandleRequest, reason: ExitReason): Job?

    fun isReady(request: HandleRequest): Boolean

    suspend fun fetchValue(key: LaunchKey): Any?

    fun release(request: HandleRequest)

    suspend fun loadById(id: Long, request: HandleRequest): Boolean?
}
