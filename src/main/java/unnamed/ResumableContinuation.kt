package unnamed

import kotlinx.coroutines.CancellableContinuation

/**
 * A launch's wait for its package download (RemoteGameLauncher.downloadGame) as
 * DownloadProgressCollector resumes it: the Java side hands the path or the failure as a
 * ResultWrapper, and the waiting coroutine gets it back as a Kotlin Result.
 */
class ResumableContinuation(private val continuation: CancellableContinuation<Result<String>>) {
    val isCompleted: Boolean
        get() = continuation.isCompleted

    fun resume(value: ResultWrapper, onCancellation: (Throwable) -> Unit) {
        val error = value.exceptionOrNull()
        val result = if (error != null) Result.failure(error) else Result.success(value.value as String)
        continuation.resume(result, onCancellation)
    }
}
