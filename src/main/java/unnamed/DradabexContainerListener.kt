package unnamed

import java.util.concurrent.atomic.AtomicBoolean

/**
 * Hands the container's session events to one launch while its flag is set; clearing the flag
 * stops the events before the listener is unregistered.
 */
class DradabexContainerListener(
    private val active: AtomicBoolean,
    private val onEvent: (sessionId: String, kind: String, payload: String?) -> Unit,
) : SessionEventListener {
    override fun onEvent(event: SanitizedRecord) {
        if (active.get()) {
            onEvent(event.sessionId, event.kind, event.errorCode)
        }
    }
}
