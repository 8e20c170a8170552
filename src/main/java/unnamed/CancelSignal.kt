package unnamed

import java.util.concurrent.CopyOnWriteArrayList
import java.util.concurrent.atomic.AtomicBoolean

/**
 * Cancels one launch request. Callbacks registered with onCancel run once, on the thread that
 * cancels; one registered after the cancel runs at once.
 */
class CancelSignal {
    private val cancelled = AtomicBoolean(false)
    private val callbacks = CopyOnWriteArrayList<() -> Unit>()

    fun isCancelled(): Boolean = cancelled.get()

    fun cancel() {
        if (cancelled.compareAndSet(false, true)) {
            for (callback in callbacks) {
                if (callbacks.remove(callback)) callback()
            }
        }
    }

    /** Returns the unregistration. */
    fun onCancel(callback: () -> Unit): () -> Unit {
        callbacks += callback
        if (cancelled.get() && callbacks.remove(callback)) callback()
        return { callbacks.remove(callback) }
    }
}
