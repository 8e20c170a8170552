package unnamed

import java.util.concurrent.ConcurrentHashMap

/**
 * The async bridge calls whose start was recorded and whose end has not come yet, by callId
 * (LaunchTaskCoroutine puts an entry at the start, LaunchBridgeCoroutine.endAsyncCall takes it
 * out at the end). Starts and ends arrive on different threads.
 */
object AsyncCallRegistry {
    val pendingCalls = ConcurrentHashMap<String, AsyncCallInfo>()
}
