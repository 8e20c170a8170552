package unnamed

import java.util.concurrent.CopyOnWriteArrayList

/**
 * The main process's listeners of mini-app lifecycle statuses (LaunchBridgeCoroutine.notifyStatus
 * reads them on its own coroutine, so the list is safe to read while it changes).
 */
object MiniAppLifecycleListeners {
    @JvmField
    val listeners = CopyOnWriteArrayList<Any>()
}

object ListenerErrors {
    /** A status reached a registered listener that has no callback for it. */
    @JvmStatic
    fun unexpectedListener(iterator: Iterator<*>): Throwable =
        IllegalStateException("No lifecycle callback for listener ${iterator.next()}")
}
