package unnamed

import kotlin.coroutines.Continuation
import kotlin.coroutines.resume
import kotlinx.coroutines.flow.FlowCollector

/**
 * Follows one package download's states for a preload waiting on it: progress goes to the offline
 * download's tracker under the package url; the first finished or failed state answers the waiting
 * continuation (true or false), once only, guarded by [resumed]. kind is the caller's case (1).
 */
class DownloadStateCollector(
    private val tracker: ProgressTracker,
    private val url: String,
    private val resumed: BooleanHolder,
    private val continuation: Continuation<Boolean>,
    private val kind: Int,
) : FlowCollector<BaseErrorState?> {
    override suspend fun emit(value: BaseErrorState?) {
        when (value) {
            is DownloadProgress -> tracker.notifyProgress(value.current, url)
            is DownloadFinishedEvent -> answer(true)
            is ExceptionResult, is FailedState -> answer(false)
            else -> {}
        }
    }

    private fun answer(ok: Boolean) {
        if (resumed.value) return
        resumed.value = true
        continuation.resume(ok)
    }
}
