package unnamed

import kotlin.coroutines.Continuation
import kotlin.coroutines.resume
import kotlin.coroutines.resumeWithException
import java.util.concurrent.CancellationException

/**
 * resumeMode values 1 and 2 are treated as cancellable in run.
 */
internal abstract class DispatchedTaskBase<in T>(@JvmField var resumeMode: Int) :
    Task(0L, false) {
    /**
     * Called when this task was cancelled while it was being dispatched.
     */
    internal open fun onCancellation(cause: CancellationException?) {}

    /**
     * Returns the cause when [state] is an exceptional completion, otherwise null.
     */
    open fun getExceptionalResult(state: Any?): Throwable? =
        (state as? CompletedExceptionally)?.cause

    /**
     * The cast is unchecked, so a wrong type fails where the value is used, not here.
     */
    @Suppress("UNCHECKED_CAST")
    internal open fun <T> getSuccessfulResult(state: Any?): T = state as T

    fun handleFatalException(exception: Throwable) {
        val reason = CoroutinesInternalError(
            "Fatal exception in coroutines machinery for " + this +
                ". Please read KDoc to 'handleFatalException' method and report this incident to maintainers",
            exception
        )
        handleCoroutineException(delegate.context, reason)
    }

    /**
     * Resumes the delegate continuation with the taken state, or with the cancellation cause
     * when its job is no longer active, inside the continuation's thread context.
     */
    @Suppress("UNCHECKED_CAST")
    final override fun run() {
        try {
            // The cast sits inside the outer try, so a wrong delegate type goes to
            // handleFatalException.
            val delegate = delegate as DispatchedContinuation<T>
            val continuation = delegate.continuation
            val context = continuation.context
            val oldValue = updateThreadContext(context, delegate.countOrElement)
            // NO_THREAD_ELEMENTS means the context installed nothing, so there is no undispatched
            // completion to track.
            val undispatchedCompletion = if (oldValue !== NO_THREAD_ELEMENTS) {
                continuation.updateUndispatchedCompletion(context, oldValue)
            } else {
                null
            }
            try {
                val state = takeState() // NOTE: Must take state in any case, even if cancelled
                val exception = getExceptionalResult(state)
                /*
                 * Check whether continuation was originally resumed with an exception.
                 * If so, it dominates cancellation, otherwise the original exception
                 * will be silently lost.
                 */
                // resume modes 1 and 2 are the cancellable ones
                val job = if (exception == null && (resumeMode == 1 || resumeMode == 2)
                ) continuation.context[Job] else null
                // An inactive job replaces a successful value with its cancellation exception;
                // onCancellation sees the same cause first.
                if (job != null && !job.isActive) {
                    val cause = job.getCancellationException()
                    onCancellation(cause)
                    continuation.resumeWithException(cause)
                } else {
                    if (exception != null) {
                        continuation.resumeWithException(exception)
                    } else {
                        continuation.resume(getSuccessfulResult(state))
                    }
                }
            } finally {
                // While an undispatched completion still holds the context, restoring it is left
                // to that completion.
                if (undispatchedCompletion == null || undispatchedCompletion.clearThreadContext()) {
                    restoreThreadContext(context, oldValue)
                }
            }
        } catch (e: Throwable) {
            // Forward the failure, otherwise the coroutine may get stuck or the exception be lost
            handleFatalException(e)
        }
    }

    internal abstract val delegate: Continuation<T>

    internal abstract fun takeState(): Any?
}
